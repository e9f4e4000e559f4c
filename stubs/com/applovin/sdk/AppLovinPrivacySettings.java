/*
 * Stand-in for AppLovin MAX's privacy flags: no ads are personalised here, so they change nothing.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean value, Context context) {
    }

    public static void setHasUserConsent(boolean value, Context context) {
    }

    public static void setDoNotSell(boolean value, Context context) {
    }
}
