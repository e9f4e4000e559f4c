/*
 * Stores strings and floats in one private preferences file, which is looked up by its fixed name
 * on every call.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences. A missing string reads as "", a missing float as 0.
 */
public class SPUtil {
    private static final String SP_NAME = "leyo_game_sdk";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSP(Context context, String key) {
        return getSP(context).getString(key, "");
    }

    public static void setStringSP(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // afterwards already sees the new value.
        getSP(context).edit().putString(key, value).apply();
    }

    public static float getFloatSP(Context context, String key) {
        return getSP(context).getFloat(key, 0f);
    }

    public static void setFloatSP(Context context, String key, float value) {
        getSP(context).edit().putFloat(key, value).apply();
    }
}
