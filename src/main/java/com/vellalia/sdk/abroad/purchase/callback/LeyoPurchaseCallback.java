/*
 * Final purchase outcome for the game: product and order ids, an error message, or a cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseCallback {
    void onPurchaseSuccess(String productID, String orderID);

    void onPurchaseFailed(String errMsg);

    void onPurchaseCancel();
}
