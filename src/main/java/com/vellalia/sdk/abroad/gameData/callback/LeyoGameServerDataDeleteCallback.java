/*
 * Answer to a cloud-save delete: success, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();

    void onFailed(String message);
}
