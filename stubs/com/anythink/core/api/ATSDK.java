/*
 * Stand-in for the TopOn SDK (an ad service, not here): init, channel and log flag are only kept.
 */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    private static String appId;
    private static String channel;
    private static boolean networkLogDebug;

    public static void init(Context context, String topOnAppId, String topOnAppKey) {
        appId = topOnAppId;
    }

    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static void setChannel(String value) {
        channel = value;
    }
}
