/*
 * Result of createOrder: the server's new order id, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoCreateOrderCallback {
    void onSuccess(String orderID);

    void onFailed(String errMsg);
}
