/*
 * Outcome of LeyoGooglePay's purchase screen: a purchased item, a billing error code, or a user
 * cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);

    void onFailed(int errorCode, String errMsg);

    void onCancel();
}
