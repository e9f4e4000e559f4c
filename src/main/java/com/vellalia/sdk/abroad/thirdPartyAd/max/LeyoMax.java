/*
 * Wraps the AppLovin MAX SDK to load and show one rewarded video ad through a lazily created
 * singleton. initSDK stores the activity and initializes AppLovin, and loadRewardVideoAd must
 * follow it because it creates the ad with that activity. The two listeners share state: the
 * revenue listener records the latest revenue in mPrice, and the rewarded listener passes that
 * value to the caller's callback. onUserRewarded sets isReward, and onAdHidden reads and clears it
 * to choose between a completed report and a failed one.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.math.BigDecimal;

public class LeyoMax {

    /**
     * This field is volatile so that the double-checked locking in getInstance cannot hand out a
     * partly constructed instance.
     */
    private static volatile LeyoMax instance;
    private Activity mActivity;

    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Holds the latest revenue from onAdRevenuePaid. It is 0.0 until the first report arrives, and
     * it is then passed unchanged to the started, clicked and completed callbacks.
     */
    private double mPrice;
    /**
     * Set when the user earns the reward and cleared in onAdHidden, so each reward produces at
     * most one completion report.
     */
    private boolean isReward = false;

    public static LeyoMax getInstance() {
        if(instance == null) {
            synchronized (LeyoMax.class) {
                if(instance == null) {
                    instance = new LeyoMax();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before loadRewardVideoAd, which creates the ad from mActivity. When requested, the
     * debugger opens before initialization starts. The callback fires only from AppLovin's
     * initialized notice, and a null callback is skipped.
     */
    public void initSDK(Activity activity, boolean showDebugger, LeyoAdInitCallback callback) {
        this.mActivity = activity;

        if(showDebugger) {
            AppLovinSdk.getInstance(activity.getApplicationContext()).showMediationDebugger();
        }
        AppLovinSdk.getInstance(this.mActivity.getApplicationContext()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this.mActivity.getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                LeyoLogUtil.logI("LeyoMax initSDK: onSdkInitialized");
                if(callback != null) {
                    callback.onInitialized();
                }
            }
        });
    }

    /**
     * Each load call replaces this callback, so ad events go to the callback given most recently.
     */
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    public void loadRewardVideoAd(String adId, LeyoRewardVideoAdCallback callback) {
        this.mRewardVideoAdCallback = callback;
        // The ad is created only on the first load, and later calls reuse it. A different adId
        // passed afterwards therefore appears only in the log.
        if(mMaxRewardedAd == null) {
            mMaxRewardedAd = MaxRewardedAd.getInstance(adId, mActivity);
        }
        LeyoLogUtil.logI("LeyoMax initSDK: loadRewardVideoAd adId: " + adId);
        mMaxRewardedAd.setListener(mMaxRewardedAdListener);
        mMaxRewardedAd.setRevenueListener(mMaxAdRevenueListener);
        mMaxRewardedAd.loadAd();
    }

    private double priceFormat(double price) {
        BigDecimal bigDecimal = new BigDecimal(price).setScale(6, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    private MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            mPrice = maxAd.getRevenue();
            LeyoLogUtil.logV("LeyoMax rewardVideo: onAdRevenuePaid: mPrice: " + mPrice);
        }
    };

    private MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onRewardedVideoStarted");
            if(mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdStarted(mPrice);
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onUserRewarded");
            // Also records a reward event with the current mPrice. The caller learns of the
            // success only later, in onAdHidden.
            isReward = true;
            LeyoEvent.getInstance().rewardEvent(mActivity,mPrice);
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdLoaded");
            if(mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdLoaded();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdHidden");
            // If the ad closes after a reward, completion is reported with mPrice. If it closes
            // while isReward is false, failure is reported with code "-1" and a fixed message.
            if(isReward) {
                isReward = false;
                if(mRewardVideoAdCallback != null) {
                    mRewardVideoAdCallback.onRewardVideoAdCompleted(mPrice);
                }
            } else {
                if(mRewardVideoAdCallback != null) {
                    mRewardVideoAdCallback.onRewardVideoAdFailed("-1", "广告未播放完成");
                }
            }
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdClicked");
            if(mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdClicked(mPrice);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdLoadFailed: code: " + maxError.getCode() + " ,msg: " + maxError.getMessage());
            if(mRewardVideoAdCallback != null) {
                // The int error code becomes a String through concatenation; for example, 204
                // becomes "204".
                mRewardVideoAdCallback.onRewardVideoAdFailed(maxError.getCode() + "", maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdDisplayFailed: code: " + maxError.getCode() + " ,msg: " + maxError.getMessage());
            if(mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdFailed(maxError.getCode() + "", maxError.getMessage());
            }
        }
    };

    public void showRewardVideoAd() {
        // Does nothing if no load has created the ad yet. Readiness is not checked here;
        // isRewardVideoAdReady does that.
        if(mMaxRewardedAd != null) {
            mMaxRewardedAd.showAd();
        }
    }

    public boolean isRewardVideoAdReady() {
        // Returns false before the first load call; otherwise it returns whatever the ad reports.
        return mMaxRewardedAd != null && mMaxRewardedAd.isReady();
    }
}
