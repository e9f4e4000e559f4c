/*
 * Result of verifyOrder: the echoed product and order ids, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoVerifyOrderCallback {
    void onVerifySuccess(String productID, String orderID);

    void onVerifyFailed(String errMsg);
}
