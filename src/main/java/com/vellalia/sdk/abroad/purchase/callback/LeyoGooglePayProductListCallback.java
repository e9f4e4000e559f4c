/*
 * Receives Play product details from pullProductInfoList, or the billing debug message on failure.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface LeyoGooglePayProductListCallback {
    void onSuccess(List<SkuDetails> productList);

    void onFailed(String errMsg);
}
