/*
 * Wraps the AppsFlyer library as a process-wide singleton that starts attribution and reports
 * login, purchase and rewarded-ad events. initSDK must first run with a non-null activity and a
 * non-empty dev key, because it stores the activity that loginEvent, purchaseEvent and rewardEvent
 * check before doing anything. Until then those three calls do nothing. Each of them sends two
 * independent events: one with an AppsFlyer standard name, then one with a custom name that
 * repeats the value and adds the game uid, app id, login user id and AppsFlyer id. logEvent and
 * getAppsFlyerId take their own activity and do not depend on initSDK.
 */
package com.vellalia.sdk.abroad.appsflyer;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * appsFlyer的封装
 */
public class LeyoAppsFlyer {
    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed object.
     */
    private static volatile LeyoAppsFlyer instance;

    /**
     * Assigned only once initSDK's argument checks pass, and null before that. Its application
     * context is what goes to AppsFlyer, while the activity itself is used for the login user id
     * lookup.
     */
    private Activity mActivity;

    /**
     * Lazy double-checked singleton: the outer check avoids locking once the instance exists, and
     * the inner check stops two threads that both passed the first check from each constructing
     * one.
     */
    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                if (instance == null) {
                    instance = new LeyoAppsFlyer();
                }
            }
        }
        return instance;
    }

    /**
     * init registers the dev key and a conversion listener, then start begins tracking with the
     * same key. Only the outcome of start reaches callback, and callback may be null.
     */
    public void initSDK(Activity activity, String af_dev_key, LeyoAppsFlyerInitCallback callback) {
        if (activity == null) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: activity is null");
            return;
        }
        // Both validation failures return before mActivity is assigned and without calling
        // callback, so the caller hears nothing beyond the log line.
        if (TextUtils.isEmpty(af_dev_key)) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: af_dev_key is null");
            return;
        }
        mActivity = activity;
        LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer initSDK...........");
        // Conversion and app-open attribution data are ignored here; only the two failure
        // callbacks are logged.
        AppsFlyerLib.getInstance().init(af_dev_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onConversionDataFail........... " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onAttributionFailure........... " + errorMessage);
            }
        }, activity.getApplicationContext());
        // onSuccess and onError here decide which callback method fires, and onError passes the
        // AppsFlyer code and message through unchanged.
        AppsFlyerLib.getInstance().start(activity.getApplicationContext(), af_dev_key,
                new AppsFlyerRequestListener() {
                    @Override
                    public void onSuccess() {
                        LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer start onSuccess........... ");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer start onError...........code: " + code + " ,msg: " + msg);
                        if (callback != null) {
                            callback.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Sends af_login with no values, then a custom login event with identifiers. The two requests
     * are separate, so one can succeed while the other fails.
     */
    public void loginEvent() {
        if (mActivity != null) {
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "af_login", null, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_login onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_login onError...........code: " + code + " ,msg: " + msg);
                }
            });

            // Identity fields are read from the login singleton at call time, so they reflect
            // whatever login state exists when this runs.
            Map<String, Object> params = new HashMap<>();
            params.put("uid", LeyoGameServerLogin.getInstance().getUid());
            params.put("appid", LeyoGameSDK.getInstance().getAppId());
            params.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            params.put("afid", getAppsFlyerId(mActivity));
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "login", params, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer loginEvent onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer loginEvent onError...........code: " + code + " ,msg: " + msg);
                }
            });
        }
    }


    /**
     * The revenue string is passed unchanged to both events. For example, "4.99" appears as
     * af_revenue in af_purchase and as price in purchase_success, each tagged with the currency
     * code from BasicInfoUtil.
     */
    public void purchaseEvent(String revenue) {
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("af_currency", BasicInfoUtil.getCurrencyCode());
            params.put("af_revenue", revenue);
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "af_purchase", params, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_purchase onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_purchase onError...........code: " + code + " ,msg: " + msg);
                }
            });


            Map<String, Object> customParams = new HashMap<>();
            customParams.put("price", revenue);
            customParams.put("currency", BasicInfoUtil.getCurrencyCode());
            customParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            customParams.put("appid", LeyoGameSDK.getInstance().getAppId());
            customParams.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            customParams.put("afid", getAppsFlyerId(mActivity));
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "purchase_success", customParams, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer purchaseEvent onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer purchaseEvent onError...........code: " + code + " ,msg: " + msg);
                }
            });
        }
    }

    /**
     * Follows the same two-event pattern as purchaseEvent, but the standard event is af_rv_ad_view
     * and revenue is reported as ecpm in ads_success, together with the ad and source ids.
     */
    public void rewardEvent(String revenue, String ad_id, String source_id) {
        if (mActivity != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("af_currency", BasicInfoUtil.getCurrencyCode());
            params.put("af_revenue", revenue);
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "af_rv_ad_view", params, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer af_ad_view onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer af_ad_view onError...........code: " + code + " ,msg: " + msg);
                }
            });


            Map<String, Object> customParams = new HashMap<>();
            customParams.put("ecpm", revenue);
            customParams.put("ad_id", ad_id);
            customParams.put("source_id", source_id);
            customParams.put("currency", BasicInfoUtil.getCurrencyCode());
            customParams.put("uid", LeyoGameServerLogin.getInstance().getUid());
            customParams.put("appid", LeyoGameSDK.getInstance().getAppId());
            customParams.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            customParams.put("afid", getAppsFlyerId(mActivity));
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "ads_success", customParams, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer rewardEvent onSuccess........... ");
                }

                @Override
                public void onError(int code, String msg) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer rewardEvent onError...........code: " + code + " ,msg: " + msg);
                }
            });
        }
    }

    /**
     * Turns a flat JSON object string into event values, with every value made a string by
     * optString. So {"level":5,"vip":true} is sent as level "5" and vip "true". A null or empty
     * string sends the event with an empty map, and malformed JSON is caught and printed with no
     * event sent.
     */
    public void logEvent(Activity activity, String eventName, String eventValues) {
        try {
            Map<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(eventValues)) {
                JSONObject jsonObject = new JSONObject(eventValues);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.put(key, jsonObject.optString(key));
                }
            }
            // Uses the overload without a listener, so unlike the other event methods the outcome
            // is not logged.
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * activity must be non-null, since its application context is read to fetch the AppsFlyer
     * device id.
     */
    public String getAppsFlyerId(Activity activity) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity.getApplicationContext());
    }
}
