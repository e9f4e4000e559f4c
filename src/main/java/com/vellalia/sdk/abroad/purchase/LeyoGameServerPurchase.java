/*
 * Sends order requests to the game server through LeyoGameServerLogin.postToServer. Each request
 * has a JSON body and an adapter that turns the server reply into the caller's result. createOrder
 * yields the server's order id, and verifyOrder later sends that id back with the Play purchase
 * JSON and signature. failOrderEvent and consume take no callback and only log their outcome
 * through logOnly. All replies arrive asynchronously, so every result reaches the caller only
 * through its callback.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders on the game's server: create, verify a Google Play purchase, report a failed payment,
 * query the verified orders not yet consumed, and consume.
 */
public class LeyoGameServerPurchase {
    private static volatile LeyoGameServerPurchase instance;
    /**
     * The five endpoints share one host and differ only in the last path segment, so they must be
     * changed together.
     */
    private static final String CREATE_URL = "https://api.game.example/api/v1.order/create";
    private static final String VERIFY_URL = "https://api.game.example/api/v1.order/verify";
    private static final String FAIL_URL = "https://api.game.example/api/v1.order/fail";
    private static final String QUERY_URL = "https://api.game.example/api/v1.order/query";
    private static final String CONSUME_URL = "https://api.game.example/api/v1.order/consume";

    public static LeyoGameServerPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerPurchase.class) {
                if (instance == null) {
                    instance = new LeyoGameServerPurchase();
                }
            }
        }
        return instance;
    }

    /**
     * Only the product, the price and the logged-in user id are sent; the order id itself comes
     * from the server reply.
     */
    public void createOrder(Activity activity, String productID, double price, LeyoCreateOrderCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("product_id", productID);
            params.put("price", price);
            // The user id is read from the login singleton when the order is created, not when the
            // request is answered.
            params.put("user_id", LeyoGameServerLogin.getInstance().getLoginUserId(activity));
            LeyoGameServerLogin.postToServer(activity, CREATE_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject data) {
                    // optString gives an empty string when the reply has no order_id, so onSuccess
                    // can carry an empty id.
                    callback.onSuccess(data.optString("order_id"));
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase createOrder: " + errorMsg);
                    callback.onFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            callback.onFailed(e.getMessage());
        }
    }

    /**
     * The reply body is never read on success. The product and order ids the caller passed in are
     * echoed back to onVerifySuccess.
     */
    public void verifyOrder(Activity activity, String productID, String orderId, String originalJson, String signature, LeyoVerifyOrderCallback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("product_id", productID);
            params.put("order_id", orderId);
            params.put("original_json", originalJson);
            params.put("signature", signature);
            LeyoGameServerLogin.postToServer(activity, VERIFY_URL, params, new NetManager.ReqCallBack<JSONObject>() {
                @Override
                public void onReqSuccess(JSONObject data) {
                    callback.onVerifySuccess(productID, orderId);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder: " + errorMsg);
                    callback.onVerifyFailed(errorMsg);
                }
            });
        } catch (JSONException e) {
            callback.onVerifyFailed(e.getMessage());
        }
    }

    /**
     * @param type "4" Google Pay failed, "5" cancelled, "7" paid but not verified
     */
    public void failOrderEvent(Activity activity, String type, String orderId, String message) {
        // Nothing is reported to the caller: the server outcome only goes to the log, and a JSON
        // error is only printed.
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("order_id", orderId);
            params.put("message", message);
            LeyoGameServerLogin.postToServer(activity, FAIL_URL, params, logOnly("failOrderEvent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryOrder(Activity activity, LeyoQueryOrderCallback callback) {
        // Sends an empty JSON body. The orders array is passed on as is, and it is null when the
        // reply has no orders array.
        LeyoGameServerLogin.postToServer(activity, QUERY_URL, new JSONObject(), new NetManager.ReqCallBack<JSONObject>() {
            @Override
            public void onReqSuccess(JSONObject data) {
                callback.onSuccess(data.optJSONArray("orders"));
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder: " + errorMsg);
                callback.onFailed(errorMsg);
            }
        });
    }

    /**
     * As with failOrderEvent, the caller learns nothing back, because success and failure only
     * reach the log.
     */
    public void consume(Activity activity, String orderId) {
        try {
            JSONObject params = new JSONObject();
            params.put("order_id", orderId);
            LeyoGameServerLogin.postToServer(activity, CONSUME_URL, params, logOnly("consume"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a callback that logs success at info level and failure at error level under the given
     * name, for calls whose result is not needed.
     */
    private NetManager.ReqCallBack<JSONObject> logOnly(String name) {
        return new NetManager.ReqCallBack<JSONObject>() {
            @Override
            public void onReqSuccess(JSONObject data) {
                LeyoLogUtil.logI("LeyoGameServerPurchase " + name + " onReqSuccess");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase " + name + " onReqFailed: " + errorMsg);
            }
        };
    }
}
