/*
 * Gives game code a single entry point for login, in-app purchases, remote configs, cloud saves,
 * redeem codes, rating prompts, reward ads and analytics, mostly by forwarding to helper
 * singletons. init(Activity) stores the Activity that every later forwarding call passes along, so
 * it has to run before login, purchase or data calls. The purchase helper is initialised only
 * after a successful login. Order queries are deferred through a main-looper Handler, and the
 * create-order callback is re-registered on the shared purchase helper for each purchase.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.LeyoGameServerData;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.rating.LeyoRating;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.LeyoGameServerRedeemCode;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.applovin.ApplovinMaxAd;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QdSdk {
    private static volatile QdSdk instance;
    public QdSdk() {
    }

    /**
     * Double-checked locking on the volatile field, so at most one instance is created even when
     * several threads call this at once.
     */
    public static QdSdk getInstance() {
        if (instance == null) {
            synchronized (QdSdk.class) {
                if (instance == null) {
                    instance = new QdSdk();
                }
                return instance;
            }
        }
        return instance;
    }

    private String TAG = LeyoGameSDK.class.getSimpleName();

    /**
     * Assigned only by init(Activity) and null before it; every forwarding method below hands this
     * Activity to the helpers.
     */
    private Activity mActivity;

    /**
     * Application-level setup: it enables LeyoLogUtil debug output and starts analytics, without
     * touching mActivity.
     */
    public void init(Application application) {
        LeyoGameSDK.getInstance().setDebug(true);
        ThinkingAnalyticsSDKUtil.initSDK(application);
    }

    public void init(Activity activity) {
        mActivity = activity;
        // The init result only reaches the log; callers of this method get no success or failure
        // signal.
        LeyoGameSDK.getInstance().initSDK(mActivity, Contants.LEYO_GAME_ABROAD_APPID, new LeyoGameInitCallback() {
            @Override
            public void onInitialized(boolean isSuccess) {
                LeyoLogUtil.logI("QdSdk init isSuccess: " + isSuccess);
            }
        });
        FirebaseUtil.initSDK(mActivity);
        ApplovinMaxAd.getInstance().initSDK(mActivity);
        AFUtil.initSDK(mActivity);
    }

    public void login(String type, LeyoLoginCallback callback) {
        // The type string is parsed with Integer.parseInt, so a non-numeric value throws
        // NumberFormatException before any login begins.
        LeyoLogin.getInstance().login(mActivity, Integer.parseInt(type), new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                // The caller is told of success first, and then purchase setup starts on every
                // successful login, with its outcome ignored.
                callback.onLoginSuccess(result);
                //登录成功后初始化内购sdk
                LeyoPurchase.getInstance().initSDK(mActivity, new LeyoPurchaseInitCallback() {
                    @Override
                    public void onSuccess() {
                        //内购sdk初始化成功
                    }

                    @Override
                    public void onFailed(String msg) {
                        //内购sdk初始化失败
                    }
                });
            }

            @Override
            public void onLoginFailed(String msg) {
                callback.onLoginFailed(msg);
            }
        });
    }

    public void getCofing(String key, LeyoConfigsCallback callback) {
         // Passes the fixed Contants.CHANNEL together with the requested key.
         LeyoGameServerData.getInstance().getConfigs(mActivity, Contants.CHANNEL, key, callback);
    }

    public void trackEvent(String eventKey, JSONObject jsonObject) {
        ThinkingAnalyticsSDKUtil.track(eventKey, jsonObject);
    }

    public void pullProductInfoList(List<String> list, LeyoGooglePayProductListCallback callback) {
        LeyoPurchase.getInstance().pullProductInfoList(list, callback);
    }

    public void purchase(String productId, Double productPrice, LeyoPurchaseCallback callback) {
        // The create-order callback sits on the shared LeyoPurchase singleton and is replaced on
        // each call, so the order_init event carries the productId and price of the latest
        // purchase call.
        LeyoPurchase.getInstance().setCreateOrderCallback(new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String orderId) {
                try {
                    // Example: productId "gem_100", price 0.99 and order id "A1" give
                    // {"order_id":"A1","pay_amount":0.99,"pay_reason":"gem_100"}.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("order_id", orderId);
                    jsonObject.put("pay_amount", productPrice);
                    jsonObject.put("pay_reason", productId);
                    LeyoLogUtil.logI("order_init: " + jsonObject);
                    ThinkingAnalyticsSDKUtil.track("order_init", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
        LeyoPurchase.getInstance().pay(productId, productPrice, callback);
    }

    private final int QUERY_ORDERS = 0;
    /**
     * Bound to the main looper, so the delayed order query runs on the UI thread whichever thread
     * called queryOrder.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == QUERY_ORDERS) {
                LeyoPurchase.getInstance().queryOrder(mLeyoQueryOrderCallback);
            }
        }
    };

    private LeyoQueryOrderCallback mLeyoQueryOrderCallback;
    public void queryOrder(LeyoQueryOrderCallback callback) {
        // The callback lives in a single field, so a second call within the 3-second delay
        // replaces it, and both pending messages then report to the newer callback.
        mLeyoQueryOrderCallback = callback;
        mHandler.sendEmptyMessageDelayed(QUERY_ORDERS, 3 * 1000);
    }

    public void consume(String orderId) {
        LeyoPurchase.getInstance().consume(orderId);
    }

    public void showRewardVideo(RewardVideoCallback callback, String adUnitId)  {
        ApplovinMaxAd.getInstance().showReward(callback, adUnitId);
    }

    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        LeyoGameServerRedeemCode.getInstance().redeemCodeSwitch(mActivity, callback);
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        LeyoGameServerRedeemCode.getInstance().useRedeemCode(mActivity, code, callback);
    }

    public void uploadGameData(String md5ver, String resultData, LeyoGameServerDataUploadCallback callback) {
        // md5ver is passed as the version argument of uploadGameDataByVer.
        LeyoGameServerData.getInstance().uploadGameDataByVer(mActivity, md5ver, resultData, callback);
    }

    public void requestGameData( LeyoGameServerDataRequestCallback callback) {
        LeyoGameServerData.getInstance().requestGameData(mActivity, callback);
    }

    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        LeyoGameServerData.getInstance().deleteGameData(mActivity, callback);
    }

    public void review(String title, String message) {
        // The built-in rating view is turned off and the stars are drawn in the colour #FFC107;
        // both the star result and the Google Play review outcome go to empty listeners.
        RatingParam param = new RatingParam.Builder()
                .isShowRealRatingView(false)
                .setTitle(title)
                .setMessage(message)
                .setStarColor(Color.parseColor("#FFC107"))
                .build();

        LeyoRating.getInstance().show(mActivity, param, new LeyoRatingCallback() {
            @Override
            public void onRatingResult(float star) {
            }
        }, new LeyoGooglePlayReviewListener() {
            @Override
            public void OnErrorListener(String errorMsg) {

            }

            @Override
            public void OnCompleteListener() {

            }
        });
    }

    /**
     * The host Activity must forward its onActivityResult here, or login results never reach
     * LeyoGameSDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The onPause, onResume and onDestroy hooks are empty, so forwarding them has no effect.
     */
    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onExit() {
        // Finishing the stored Activity is skipped when init(Activity) never ran.
        if (mActivity != null) {
            mActivity.finish();
        }
        // System.exit(0) ends the whole process, because finishing the Activity alone would leave
        // it running.
        System.exit(0);
    }

    public void onDestroy(Activity activity) {
    }


}
