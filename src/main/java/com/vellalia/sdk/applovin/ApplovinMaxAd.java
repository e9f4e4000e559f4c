/*
 * Drives a single rewarded-video slot through the LeyoMax wrapper and reports each step to
 * analytics. initSDK sets the AppLovin privacy flags and starts LeyoMax, and once LeyoMax is ready
 * a load is queued on the handler. showReward records the caller's callback and reason, then shows
 * at once if an ad is ready, or else queues a load and marks the show as pending so the load
 * callback shows it. Starts and completions are logged to ThinkingAnalytics, Firebase and
 * AppsFlyer, and each completion queues the next load.
 */
package com.vellalia.sdk.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinMaxAd {
    private String TAG = "LeyoGameSDK";
    private Activity mActivity;
    /**
     * Message codes for mHandler. INIT_SDK is handled as a no-op.
     */
    private final int INIT_SDK = 0, LOAD_REWARD = 1, SHOW_REWARD = 2;
    public static volatile ApplovinMaxAd instance;

    private RewardVideoCallback mRewardVideoCallback;
    /**
     * Pending-show flag. showReward sets it when no ad is ready, and only onRewardVideoAdLoaded
     * clears it, then posts SHOW_REWARD.
     */
    private boolean isShowReward;
    /**
     * The reason given to showReward, sent as view_reason in the ad start and ad end events.
     */
    private String mReason="";


    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that first calls getInstance. All loads and shows go through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SDK:
                    break;
                case LOAD_REWARD:
                    loadReward();
                    break;
                case SHOW_REWARD:
                    LeyoMax.getInstance().showRewardVideoAd();
                    break;
            }
        }
    };

    public static ApplovinMaxAd getInstance() {
        if (instance == null) {
            synchronized (ApplovinMaxAd.class) {
                if (instance == null) {
                    instance = new ApplovinMaxAd();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
    }

    /**
     * 广告sdk初始化
     *
     * @param mainActivity
     */
    public void initSDK(Activity mainActivity) {
        mActivity = mainActivity;
        // These privacy flags are set before LeyoMax starts: not age-restricted, consent given,
        // do-not-sell off.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false,mActivity);
        AppLovinPrivacySettings.setHasUserConsent(true,mActivity);
        AppLovinPrivacySettings.setDoNotSell(false,mActivity);

        //初始化
        LeyoMax.getInstance().initSDK(mActivity, Contants.isDebug, new LeyoAdInitCallback() {
            @Override
            public void onInitialized() {
                // The first load is queued as soon as initialization reports back.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }
        });
    }

    private void loadReward() {
        LeyoMax.getInstance().loadRewardVideoAd(Contants.APPLOVIN_REWARD_ID, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                if (isShowReward) {
                    isShowReward = false;
                    // Posted rather than called directly, so the show runs on the handler's thread
                    // after this callback returns.
                    mHandler.sendEmptyMessage(SHOW_REWARD);
                }
            }

            @Override
            public void onRewardVideoAdStarted(double revenue) {
                if (mRewardVideoCallback != null) {
                    // Revenue is passed on as text; for example, 0.05 becomes "0.05".
                    mRewardVideoCallback.videoStart(String.valueOf(revenue));
                }

                //广告开始
                try {
                    JSONObject json_props = new JSONObject();
                    json_props.put("view_reason", mReason);
                    LeyoLogUtil.logI("ad_start: "+json_props);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_START, json_props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The revenue is reported to Firebase through totalAdsRevenueEvent when the ad
                // starts, before the start events go to AppsFlyer and Firebase.
                FirebaseUtil.totalAdsRevenueEvent(revenue);
                AFUtil.afLogEvent(Contants.AD_START, null);
                FirebaseUtil.logEvent(Contants.AD_START, null);
            }

            @Override
            public void onRewardVideoAdClicked(double revenue) {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClick(String.valueOf(revenue));
                }
            }

            @Override
            public void onRewardVideoAdCompleted(double revenue) {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoComplete(String.valueOf(revenue));
                }

                // Reloads right away so an ad can be ready for the next showReward.
                mHandler.sendEmptyMessage(LOAD_REWARD);

                try {
                    //广告价格
                    JSONObject json_ecpm = new JSONObject();
                    json_ecpm.put("view_ecpm", revenue);
                    LeyoLogUtil.logI("ad_ecpm: "+json_ecpm);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_ECPM, json_ecpm);

                    //广告完成
                    JSONObject json_props = new JSONObject();
                    json_props.put("view_reason", mReason);
                    json_props.put("view_complete", true);
                    LeyoLogUtil.logI("ad_end: "+json_props);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_END, json_props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                AFUtil.afLogEvent(Contants.AD_END, null);
                FirebaseUtil.logEvent(Contants.AD_END, null);
            }

            @Override
            public void onRewardVideoAdFailed(String code, String msg) {
                if (mRewardVideoCallback != null) {
                    // Load and play failures both end here. They are only forwarded: isShowReward
                    // stays as it is and no reload is queued.
                    mRewardVideoCallback.videoError("code: "+code+" ,msg: "+msg);
                }
            }

        });

    }

    public void showReward(RewardVideoCallback rewardVideoCallback, String reason) {
        mRewardVideoCallback = rewardVideoCallback;
        mReason=reason;

        // The button click is logged before readiness is checked, so it counts even when no ad is
        // ready.
        AFUtil.afLogEvent(Contants.CLICK_BUTTON, null);
        FirebaseUtil.logEvent(Contants.CLICK_BUTTON, null);

        if (LeyoMax.getInstance().isRewardVideoAdReady()) {
            mHandler.sendEmptyMessage(SHOW_REWARD);
        } else {
            isShowReward = true;
            mHandler.sendEmptyMessage(LOAD_REWARD);
        }
    }


}
