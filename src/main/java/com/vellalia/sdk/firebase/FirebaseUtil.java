/*
 * Static entry points that forward initialisation, ad revenue and named events to the LeyoFirebase
 * singleton. The activity is kept between calls so revenue events can pass it on.
 */
package com.vellalia.sdk.firebase;

import android.app.Activity;

import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

import org.json.JSONObject;

/**
 * Static facade over LeyoFirebase. totalAdsRevenueEvent passes the activity stored by initSDK.
 */
public class FirebaseUtil {
    private static Activity mActivity;

    public static void initSDK(Activity activity) {
        mActivity = activity;
        LeyoFirebase.getInstance().initSDK(mActivity);
    }

    public static void totalAdsRevenueEvent(double revenue) {
        // Before initSDK has run, the stored activity is still null and is passed on as null.
        LeyoFirebase.getInstance().adsRevenueEvent(mActivity, revenue);
    }

    public static void logEvent(String eventName, JSONObject data) {
        // Null data is sent as an empty string; any other data is sent as its JSON text.
        LeyoFirebase.getInstance().logEvent(eventName, data == null ? "" : data.toString());
    }
}
