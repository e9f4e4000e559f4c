/*
 * Static facade over the LeyoAppsFlyer singleton. initSDK stores the activity and starts AppsFlyer
 * with the configured dev key, and the event methods forward to that singleton, passing the stored
 * activity where the call needs it. Call initSDK first, because afLogEvent sends the stored
 * activity, which stays null until then.
 */
package com.vellalia.sdk.af;

import android.app.Activity;
import android.util.Log;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;

import org.json.JSONObject;

public class AFUtil {
    private static Activity mActivity;
    private static String TAG = "system.out";
    private static String currencyCode;

    public static void initSDK(Activity activity) {
        mActivity = activity;

        Log.v(TAG, "------->>>>>>>>AFUtil initSDK........... ");

        // Both init results are ignored, so a failed start is never reported to the caller.
        LeyoAppsFlyer.getInstance().initSDK(mActivity, Contants.AF_DEV_KEY, new LeyoAppsFlyerInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    public static void afLogEvent(String eventName, JSONObject data) {
        // A null payload is sent as an empty string, and any other payload as its JSON text.
        if (data == null) {
            LeyoAppsFlyer.getInstance().logEvent(mActivity, eventName, "");
        } else {
            LeyoAppsFlyer.getInstance().logEvent(mActivity, eventName, data.toString());
        }
    }

    public static void loginEvent(){
        LeyoAppsFlyer.getInstance().loginEvent();
    }

    public static void purchaseEvent(String revenue){
        LeyoAppsFlyer.getInstance().purchaseEvent(revenue);
    }

    public static void rewardEvent(String revenue, String adId, String sourceId) {
        LeyoAppsFlyer.getInstance().rewardEvent(revenue,adId,sourceId);
    }
}
