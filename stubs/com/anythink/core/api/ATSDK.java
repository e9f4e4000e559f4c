/*
 * Stand-in for the TopOn SDK (an ad service, not here): init, channel and log flag change nothing.
 */
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    public static void init(Context context, String topOnAppId, String topOnAppKey) {
    }

    /**
     * A fixed text, not the SDK's version number.
     */
    public static String getSDKVersionName() {
        return "stand-in";
    }

    public static void setNetworkLogDebug(boolean debug) {
    }

    public static void setChannel(String value) {
    }
}
