/*
 * Tells whether LeyoGooglePay.init connected to Play billing, with a debug message on failure.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseInitCallback {
    void onSuccess();

    void onFailed(String msg);
}
