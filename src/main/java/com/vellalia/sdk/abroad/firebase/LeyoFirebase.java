/*
 * Sends Firebase Analytics events for ad revenue and for custom game events, using one shared
 * instance. initSDK must run first, because until it sets mFirebaseAnalytics every event is
 * dropped and an error is logged. adsRevenueEvent logs each impression's revenue at once. It also
 * adds that revenue to a running total kept in SharedPreferences, and reports the total as a
 * separate event once it reaches one cent. logEvent turns a flat JSON object string into string
 * parameters on the event Bundle.
 */
package com.vellalia.sdk.abroad.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoFirebase {

    /**
     * volatile makes the instance built inside the synchronized block visible to other threads
     * that read it without the lock in getInstance.
     */
    private static volatile LeyoFirebase instance;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Activity mActivity;

    /**
     * Double-checked locking means the lock is taken only while no instance exists yet, so at most
     * one instance is ever created.
     */
    public static LeyoFirebase getInstance() {
        if (instance == null) {
            synchronized (LeyoFirebase.class) {
                if (instance == null) {
                    instance = new LeyoFirebase();
                }
            }
        }
        return instance;
    }

    /**
     * A later call replaces the stored activity and analytics handle, so the most recent
     * initialisation is the one used.
     */
    public void initSDK(Activity activity) {
        mActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    /**
     * Firebase revenue 事件触发
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(String event, double adRevenue) {
        // Before initSDK nothing is sent and nothing is queued, so revenue passed in during that
        // time never reaches Firebase.
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // Every revenue event carries the same two parameters, with the currency fixed to USD
            // whatever the ad network reported.
            bundle.putDouble("value", adRevenue);
            bundle.putString("currency", "USD"); // 变量值，ISO 4217 规定的货币代码
            LeyoLogUtil.logI("------->>>>>>>>Firebase adRevenueEvent...........event: " + event + " ,bundle: " + bundle.toString());
            mFirebaseAnalytics.logEvent(event, bundle);
        } else {
            LeyoLogUtil.logE("Firebase SDK 未初始化");
        }
    }

    /**
     * ads revenue 收益上报
     */
    public void adsRevenueEvent(Activity context, double adRevenue) {
        //原始事件
        LogTaichiTroasFirebaseAdRevenueEvent("Ad_Impression_Revenue", adRevenue);

        //累计值自定义事件
        float TaichiTroasTotalUsd = (float) (SPUtil.getFloatSP(context, "TaichiTroasCache") + adRevenue);
        // Example: a cached 0.004 plus 0.003 gives 0.007, which is stored. A further 0.005 makes
        // 0.012, so Total_Ads_Revenue_001 is sent with 0.012 and the cache goes back to zero.
        if (TaichiTroasTotalUsd >= 0.01) {
            LogTaichiTroasFirebaseAdRevenueEvent("Total_Ads_Revenue_001", TaichiTroasTotalUsd);
            //广告收益超过阈值后，重新累计缓存
            SPUtil.setFloatSP(context, "TaichiTroasCache", 0.0f);
        } else {
            // The total is stored as a float, so sub-cent amounts keep building up across app
            // restarts until the threshold is met.
            SPUtil.setFloatSP(context, "TaichiTroasCache", TaichiTroasTotalUsd);
        }
    }

    /**
     * 日志上报
     *
     * @param event  事件
     * @param values 参数，请以以下格式组出 {"key0":"value0","key1":"value1","key2":"value2" ...}
     */
    public void logEvent(String event, String values) {
        if (mFirebaseAnalytics != null) {
            try {
                Bundle bundle = new Bundle();
                // If values is null or empty, the event is still logged, with an empty Bundle.
                if (!TextUtils.isEmpty(values)) {
                    JSONObject jsonObject = new JSONObject(values);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns numbers, booleans and nested objects into their string
                        // form, so every parameter reaches Firebase as a string.
                        bundle.putString(key, jsonObject.optString(key));
                    }
                }
                mFirebaseAnalytics.logEvent(event, bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LeyoLogUtil.logE("Firebase SDK 未初始化");
        }
    }
}
