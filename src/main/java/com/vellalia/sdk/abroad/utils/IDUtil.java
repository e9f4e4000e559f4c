/*
 * Reads the device's ANDROID_ID string from Settings.Secure through the context's content
 * resolver.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.provider.Settings;

public class IDUtil {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
