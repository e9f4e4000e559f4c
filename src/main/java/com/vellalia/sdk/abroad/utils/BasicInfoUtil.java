/*
 * Static helpers that read the app version, the system WebView user agent and the locale's
 * currency code afresh on every call, with nothing cached.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

/**
 * App and device facts sent along with logins and events.
 */
public class BasicInfoUtil {

    /**
     * The app's versionName, or an empty string when the package is not found.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LeyoLogUtil.logE("BasicInfoUtil getVersion: " + e.getMessage());
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * ISO 4217 code of the currency of the device's locale.
     */
    public static String getCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country, for example a locale of plain "en" with no region.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }
}
