/*
 * Wraps a Play Billing client for in-app products. init builds the client and connects,
 * pullProductInfoList looks up product details, and pay looks up one product and then opens the
 * purchase screen. The outcome of that screen arrives later in mPurchasesUpdatedListener, which
 * reports to the callback stored by the latest pay call and consumes each purchased item. init
 * must run before any other method, since all of them use mBillingClient, and pay also uses
 * mActivity.
 */
package com.vellalia.sdk.abroad.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.Collections;
import java.util.List;

/**
 * Google Play billing for one-time products. A bought purchase is handed on, then consumed on
 * Google Play so that it can be bought again.
 */
public class LeyoGooglePay {
    private static volatile LeyoGooglePay instance;
    /**
     * Set by init and used by pay to launch the billing flow; a later init replaces it.
     */
    private Activity mActivity;
    private BillingClient mBillingClient;
    /**
     * Only the latest pay call's callback is kept. A second pay before the first purchase returns
     * makes the first purchase's outcome go to the second callback.
     */
    private LeyoGooglePayPurchaseCallback mPurchaseCallback;

    public static LeyoGooglePay getInstance() {
        if (instance == null) {
            synchronized (LeyoGooglePay.class) {
                if (instance == null) {
                    instance = new LeyoGooglePay();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, LeyoPurchaseInitCallback callback) {
        mActivity = activity;
        // Every purchase update from this client goes to mPurchasesUpdatedListener. Pending
        // purchases are allowed, but the listener treats only the PURCHASED state as success.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(mPurchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LeyoLogUtil.logI("LeyoGooglePay onBillingSetupFinished: " + billingResult.getResponseCode());
                // A null callback is allowed; the setup result is then only logged.
                if (callback == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailed(billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; this code starts no reconnection.
                LeyoLogUtil.logE("LeyoGooglePay onBillingServiceDisconnected");
            }
        });
    }

    public void pullProductInfoList(List<String> productID, LeyoGooglePayProductListCallback callback) {
        querySkuDetails(productID, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On OK the details list goes to the caller as returned, which can be shorter than
                // the requested ids.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess(list);
                } else {
                    callback.onFailed(billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * The user id and the server's order id go to Google Play as the obfuscated account and
     * profile ids, and come back in the purchase.
     */
    public void pay(String productID, double price, String orderId, String userId, LeyoGooglePayPurchaseCallback callback) {
        // Stored before the lookup so the purchase listener can reach it once the billing screen
        // closes.
        mPurchaseCallback = callback;
        querySkuDetails(Collections.singletonList(productID), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Fails with the lookup's own code. An unknown product id typically comes back as
                // OK (0) with an empty list, so it fails with code 0.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    callback.onFailed(billingResult.getResponseCode(), "product not found: " + productID);
                    return;
                }
                // Only the first details entry is used, which is the single product requested.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(list.get(0))
                        .setObfuscatedAccountId(userId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                // launchBillingFlow only reports whether the screen could start; the purchase
                // outcome comes later through mPurchasesUpdatedListener.
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }
        });
    }

    /**
     * Always queries the INAPP type, so subscription ids are never found here.
     */
    private void querySkuDetails(List<String> productID, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productID)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Initialised when the object is built, before init passes it to the client builder. It is the
     * only place purchase outcomes are received.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            LeyoLogUtil.logI("LeyoGooglePay onPurchasesUpdated: " + billingResult.getResponseCode());
            // Updates that arrive before any pay call set a callback are only logged.
            if (mPurchaseCallback == null) {
                return;
            }
            int code = billingResult.getResponseCode();
            // Each purchased item gets its own onSuccess and then a consume. Items in other
            // states, such as pending, get no callback at all.
            if (code == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        mPurchaseCallback.onSuccess(purchase);
                        // Consumption starts right after onSuccess returns and does not wait for
                        // anything the callback starts.
                        consume(purchase);
                    }
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                mPurchaseCallback.onCancel();
            } else {
                mPurchaseCallback.onFailed(code, billingResult.getDebugMessage());
            }
        }
    };

    private void consume(Purchase purchase) {
        // The consume result is only logged; a failed consume is neither retried nor reported.
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LeyoLogUtil.logI("LeyoGooglePay consume: " + billingResult.getResponseCode() + " " + purchaseToken);
            }
        });
    }
}
