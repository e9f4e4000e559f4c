/*
 * Runs in-app purchases: the game server creates an order, Google Pay charges it, and the server
 * then verifies the receipt. The user must be logged in and initSDK must have run before pay,
 * pullProductInfoList, queryOrder or consume will act. Each successful Google purchase is saved to
 * a JSON array in SharedPreferences before verification starts. It is removed only after the
 * server accepts it, and initSDK re-sends any entries still stored. Failures go to the caller's
 * callback and are also reported to the server as fail events.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.purchase.googlepay.LeyoGooglePay;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoPurchase {

    /**
     * The single shared instance, created lazily by getInstance with double-checked locking.
     */
    private static volatile LeyoPurchase instance;
    private Activity mActivity;
    /**
     * This flag is set before the login check, so any second initSDK call is refused, even if the
     * first one failed because the user was logged out.
     */
    private boolean isInit = false;
    /**
     * An optional listener, told about the server order ID before Google Pay is launched.
     */
    private LeyoCreateOrderCallback mLeyoCreateOrderCallback;

    public static LeyoPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoPurchase.class) {
                if (instance == null) {
                    instance = new LeyoPurchase();
                }
            }
        }
        return instance;
    }

    /**
     * 支付 sdk 初始化
     */
    public void initSDK(Activity activity, LeyoPurchaseInitCallback callback) {
        if (isInit) {
            LeyoLogUtil.logE("LeyoPurchase initSDK: 重复初始化");
        } else {
            isInit = true;
            mActivity = activity;
            // Stored receipts are sent for verification before the Google Pay client is
            // initialised, so purchases left unverified by an earlier session are retried first.
            if (LeyoGameServerLogin.getInstance().isLogin()) {
                //进行本地订单校验
                checkLocalOrders();
                LeyoGooglePay.getInstance().init(activity, callback);
            } else {
                LeyoLogUtil.logE("LeyoPurchase initSDK: user do not login");
                if (callback != null) {
                    callback.onFailed("LeyoPurchase initSDK: user do not login");
                }
            }
        }
    }

    /**
     * 拉取商品信息的列表
     */
    public void pullProductInfoList(List<String> productID, LeyoGooglePayProductListCallback callback) {
        // Before initSDK the callback gets a failure, and no request reaches Google Pay.
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase pullProductInfoList: sdk do not init");
            if (callback != null) {
                callback.onFailed("LeyoPurchase sdk not init");
            }
            return;
        }
        LeyoGooglePay.getInstance().pullProductInfoList(productID, callback);
    }

    /**
     * 创建订单监听
     */
    public void setCreateOrderCallback(LeyoCreateOrderCallback callback) {
        mLeyoCreateOrderCallback = callback;
    }

    /**
     * The price from the latest pay call, read later by handlePurchase. A second pay call before
     * the first order returns will overwrite it.
     */
    private double mPrice = 0.0;

    /**
     * 支付下单
     */
    public void pay(String productID, double price, LeyoPurchaseCallback callback) {
        // Login is checked before init, so a logged-out user gets this message even when the SDK
        // is initialised. No server order is created.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase pay: user do not login");
            if (callback != null) {
                callback.onPurchaseFailed("user do not login");
            }
            return;
        }
        if (!isInit) {
            if (callback != null) {
                callback.onPurchaseFailed("LeyoPurchase sdk not init");
            }
            return;
        }
        mPrice = price;
        // Google Pay starts only after the server has returned an order ID. A failed order
        // creation goes straight to the caller and starts no payment.
        LeyoGameServerPurchase.getInstance().createOrder(mActivity, productID, price, new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderID) {
                //订单创建成功
                if (mLeyoCreateOrderCallback != null) {
                    mLeyoCreateOrderCallback.onSuccess(orderID);
                }
                //拉起 googlepay 支付
                handlePurchase(productID, orderID, callback);
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onPurchaseFailed(errMsg);
                }
            }
        });
    }

    //订单数据
    private static final String PRODUCT_ID = "product_id";
    /**
     * These keys shape each stored order object. deleteLocalOrders rebuilds an object with the
     * same keys to find the match.
     */
    private static final String ORDER_ID = "order_id";
    private static final String ORIGINAL_JSON = "original_json";
    private static final String SIGNATURE = "signature";
    //google pay支付信息
    private String mOriginalJson = "";
    private String mSignature = "";

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /**
     * GooglePay支付下单操作
     */
    private void handlePurchase(String productID, String _orderId, LeyoPurchaseCallback callback) {
        // The server order ID and the logged-in user ID travel with the Google Pay request, so
        // they are tied to the purchase.
        LeyoGooglePay.getInstance().pay(productID, mPrice, _orderId, LeyoGameServerLogin.getInstance().getLoginUserId(mActivity), new LeyoGooglePayPurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Only the first SKU on the purchase is used.
                String _productId = purchase.getSkus().get(0);
                // The order ID used from here on is read back from the purchase's account
                // identifiers, not taken from _orderId.
                String purchaseOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                LeyoLogUtil.logI("handlePurchase _productId: " + _productId + " ,_orderId: " + purchaseOrderId);
                String originalJson = purchase.getOriginalJson();
                mOriginalJson = originalJson;
                String signature = purchase.getSignature();
                mSignature = signature;
                //保存本地，发起订单验证
                saveLocalOrders(_productId, purchaseOrderId, originalJson, signature);
                LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, _productId, purchaseOrderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                    @Override
                    public void onVerifySuccess(String _productID, String _orderId) {
                        //订单校验成功后消耗商品
                        consume(_orderId);
                        //订单校验成功后删除本地订单
                        deleteLocalOrders(_productID, _orderId, originalJson, signature);
                        if (callback != null) {
                            callback.onPurchaseSuccess(_productID, _orderId);
                        }
                    }

                    @Override
                    public void onVerifyFailed(String errMsg) {
                        //订单校验失败
                        if (callback != null) {
                            // The local record is kept here, so the receipt is verified again on
                            // the next initSDK.
                            callback.onPurchaseFailed(errMsg);
                        }
                        //上报google支付成功，订单校验失败事件
                        LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "7", _orderId, errMsg);
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                //google 支付失败
                if (callback != null) {
                    callback.onPurchaseFailed(errMsg);
                }
                //上报google支付失败事件
                LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "4", _orderId, errMsg);
            }

            @Override
            public void onCancel() {
                //订单支付取消
                if (callback != null) {
                    callback.onPurchaseCancel();
                }
                //上报google支付取消事件
                LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "5", _orderId, "user cacel pay!");
            }
        });
    }

    /**
     * 查询订单
     */
    public void queryOrder(LeyoQueryOrderCallback callback) {
        // Unlike pay, these early returns never call the callback, so the caller hears nothing
        // while logged out or before init.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase queryOrder: user do not login");
            return;
        }
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase sdk not init");
            return;
        }
        LeyoGameServerPurchase.getInstance().queryOrder(mActivity, callback);
    }

    /**
     * 商品消耗函数
     */
    public void consume(String orderId) {
        // Consume is skipped silently under the same login and init conditions, so a verified
        // purchase can be left unconsumed.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase consume: user do not login");
            return;
        }
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase sdk not init");
            return;
        }
        LeyoGameServerPurchase.getInstance().consume(mActivity, orderId);
    }

    //本地订单存储键
    private static final String LEYO_AND_LOCAL_ORDERS = "leyo_and_local_orders";

    /**
     * 检查本地订单，订单进行服务器校验
     */
    private void checkLocalOrders() {
        try {
            String strLocal = SPUtil.getStringSP(mActivity, LEYO_AND_LOCAL_ORDERS);
            if (!TextUtils.isEmpty(strLocal)) {
                // An unreadable stored string throws here, and no order is checked.
                JSONArray jsonArr = new JSONArray(strLocal);
                if (jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        // getString throws if a key is missing. The shared catch then ends the
                        // loop, so later entries are not verified on this pass.
                        String productID = jsonObject.getString(PRODUCT_ID);
                        String orderId = jsonObject.getString(ORDER_ID);
                        String dataJson = jsonObject.getString(ORIGINAL_JSON);
                        String signature = jsonObject.getString(SIGNATURE);
                        // Each entry is verified on its own. A failure only logs and leaves the
                        // entry stored for the next initSDK.
                        LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, productID, orderId, dataJson, signature, new LeyoVerifyOrderCallback() {
                            @Override
                            public void onVerifySuccess(String productID, String orderID) {
                                //订单校验成功后删除本地订单
                                LeyoLogUtil.logI("checkLocalOrders onVerifySuccess");
                                // The IDs come from the callback, while the receipt and signature
                                // come from the stored entry, so the rebuilt object matches what
                                // was saved.
                                deleteLocalOrders(productID, orderID, dataJson, signature);
                            }

                            @Override
                            public void onVerifyFailed(String message) {
                                LeyoLogUtil.logE("checkLocalOrders onVerifyFailed: " + message);
                            }
                        });
                    }
                } else {
                    LeyoLogUtil.logE("checkLocalOrders: no local orders");
                }
            } else {
                LeyoLogUtil.logE("checkLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("checkLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * 订单本地存储
     */
    public void saveLocalOrders(String productID, String orderId, String originalJson, String signature) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PRODUCT_ID, productID);
            jsonObject.put(ORDER_ID, orderId);
            jsonObject.put(ORIGINAL_JSON, originalJson);
            jsonObject.put(SIGNATURE, signature);
            // Read, append and write back. Nothing removes duplicates, so saving the same purchase
            // twice leaves two entries.
            String localOrders = SPUtil.getStringSP(mActivity, LEYO_AND_LOCAL_ORDERS);
            JSONArray jsonArr;
            if (!TextUtils.isEmpty(localOrders)) {
                jsonArr = new JSONArray(localOrders);
            } else {
                jsonArr = new JSONArray();
            }
            // New orders go at the end of the array, keeping the order in which they were saved.
            jsonArr.put(jsonObject);
            SPUtil.setStringSP(mActivity, LEYO_AND_LOCAL_ORDERS, jsonArr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("saveLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * 订单本地删除
     */
    public void deleteLocalOrders(String productID, String orderId, String originalJson, String signature) {
        try {
            String strLocal = SPUtil.getStringSP(mActivity, LEYO_AND_LOCAL_ORDERS);
            LeyoLogUtil.logI("deleteLocalOrders: local orders before: " + strLocal);
            JSONArray jsonArr = new JSONArray(strLocal);
            if (jsonArr.length() > 0) {
                // The key order here matches saveLocalOrders, so the JSON text of the two objects
                // can be equal.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PRODUCT_ID, productID);
                jsonObj.put(ORDER_ID, orderId);
                jsonObj.put(ORIGINAL_JSON, originalJson);
                jsonObj.put(SIGNATURE, signature);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.getJSONObject(i);
                    // Two orders match only if all four values are equal, because the whole
                    // serialised text is compared.
                    if (jsonObject.toString().equals(jsonObj.toString())) {
                        jsonArr.remove(i);
                        // The array is written back as soon as each match is removed, so the
                        // stored list changes during the loop.
                        SPUtil.setStringSP(mActivity, LEYO_AND_LOCAL_ORDERS, jsonArr.toString());
                        LeyoLogUtil.logI("deleteLocalOrders: local orders delete after: " + SPUtil.getStringSP(mActivity, LEYO_AND_LOCAL_ORDERS));
                    }
                }
            } else {
                LeyoLogUtil.logE("deleteLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE("deleteLocalOrders Exception:" + e.getMessage());
        }
    }

}
