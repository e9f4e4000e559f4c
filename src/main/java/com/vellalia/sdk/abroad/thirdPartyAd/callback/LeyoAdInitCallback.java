/*
 * Signals that an ad SDK finished initialising; it carries no result or error.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoAdInitCallback {
    void onInitialized();
}
