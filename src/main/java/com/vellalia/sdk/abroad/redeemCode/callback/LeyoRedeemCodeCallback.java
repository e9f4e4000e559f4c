/*
 * Result of useRedeemCode: the server's reward string, or an error message.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {
    void onSuccess(String reward);

    void onFailed(String message);
}
