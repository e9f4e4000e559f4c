/*
 * Stand-in for TopOn's reward video (an ad service, not here). A load fills with an ad worth
 * REVENUE; a show plays it on the main thread: play start, play end, reward, closed. A test's
 * own call can make the next load fail or the next ad be closed before its reward.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    public static final double REVENUE = 0.02;
    private static AdError nextLoadError;
    private static boolean closeNextBeforeReward;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private ATAdInfo loaded;

    /**
     * The context and placement id are ignored; every placement gets the same fill worth REVENUE.
     */
    public ATRewardVideoAd(Context context, String placementId) {
    }

    /** For tests only. */
    public static void failNextLoad(String code, String desc) {
        nextLoadError = new AdError(code, desc);
    }

    /** For tests only. */
    public static void closeNextBeforeReward() {
        closeNextBeforeReward = true;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdError error = nextLoadError;
        nextLoadError = null;
        handler.post(() -> {
            if (error != null) {
                listener.onRewardedVideoAdFailed(error);
            } else {
                loaded = new ATAdInfo(REVENUE);
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void show(Activity activity) {
        ATAdInfo info = loaded;
        loaded = null;
        boolean early = closeNextBeforeReward;
        closeNextBeforeReward = false;
        // onRewardedVideoAdPlayClicked is never called here, where TopOn calls it when the user
        // taps the ad.
        handler.post(() -> {
            if (info == null) {
                listener.onRewardedVideoAdPlayFailed(new AdError("4001", "No fill"), null);
                return;
            }
            listener.onRewardedVideoAdPlayStart(info);
            if (!early) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
