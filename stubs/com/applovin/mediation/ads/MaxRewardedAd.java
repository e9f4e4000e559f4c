/*
 * Stand-in for AppLovin MAX's rewarded ad (an ad service, not here). A load fills with an ad
 * worth REVENUE; a show plays it to its end on the main thread: displayed, revenue, started,
 * completed, rewarded, hidden. A test's own call can make the next load fail or the next ad be
 * closed before its reward.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    public static final double REVENUE = 0.0125;
    private static MaxError nextLoadError;
    private static boolean closeNextBeforeReward;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Makes a new ad on every call, where MAX returns the same instance for the same ad unit id;
     * the activity is ignored.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    /** For tests only. */
    public static void failNextLoad(int code, String message) {
        nextLoadError = new MaxError(code, message);
    }

    /** For tests only. */
    public static void closeNextBeforeReward() {
        closeNextBeforeReward = true;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        MaxError error = nextLoadError;
        nextLoadError = null;
        handler.post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
            } else {
                loaded = new MaxAd(adUnitId, REVENUE);
                listener.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        MaxAd ad = loaded;
        loaded = null;
        boolean early = closeNextBeforeReward;
        closeNextBeforeReward = false;
        // onAdClicked is never called here, where MAX calls it when the user taps the ad.
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            listener.onRewardedVideoStarted(ad);
            if (!early) {
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                });
            }
            listener.onAdHidden(ad);
        });
    }
}
