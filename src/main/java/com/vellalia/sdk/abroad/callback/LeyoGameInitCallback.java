/*
 * Receives one flag telling whether game initialisation succeeded.
 */
package com.vellalia.sdk.abroad.callback;

public interface LeyoGameInitCallback {
    void onInitialized(boolean isSuccess);
}
