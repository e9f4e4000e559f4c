/*
 * Receives queryOrder's orders array, which is null when the reply has none, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import org.json.JSONArray;

public interface LeyoQueryOrderCallback {
    /**
     * Each order is {"order_id": ..., "product_id": ...}.
     */
    void onSuccess(JSONArray orders);

    void onFailed(String errMsg);
}
