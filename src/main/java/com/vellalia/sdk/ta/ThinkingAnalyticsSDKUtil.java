package com.vellalia.sdk.ta;

import android.app.Application;

import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * Static facade over ThinkingAnalytics. Events tracked before initSDK are dropped with an error log.
 */
public class ThinkingAnalyticsSDKUtil {
    private static final String TA_APP_ID = "ta_app_id";
    private static final String TA_SERVER_URL = "https://receiver.ta.example";
    private static ThinkingAnalyticsSDK mInstance;

    public static void initSDK(Application application) {
        // The URL goes through NetManager.resolveUrl before use. Calling initSDK again replaces
        // the stored instance with whatever sharedInstance returns.
        mInstance = ThinkingAnalyticsSDK.sharedInstance(application, TA_APP_ID, NetManager.resolveUrl(TA_SERVER_URL));
    }

    public static void track(String eventName, JSONObject properties) {
        if (mInstance == null) {
            LeyoLogUtil.logE("ThinkingAnalytics SDK not init");
            return;
        }
        // properties are passed through unchanged, so a null or empty object reaches
        // ThinkingAnalytics as is.
        mInstance.track(eventName, properties);
    }
}
