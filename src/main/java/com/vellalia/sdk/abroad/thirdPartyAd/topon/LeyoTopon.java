/*
 * Wraps the AnyThink (TopOn) ad SDK as a process-wide singleton. initSDK checks the activity, app
 * id and key, starts the SDK and notifies the caller. loadRewardVideoAd builds one rewarded-video
 * ad object on its first call, with a listener that forwards each ad event to the callback passed
 * most recently. showRewardVideoAd and isRewardVideoAdReady act on that same object, so they do
 * nothing or return false until a load has been requested. A reward granted during playback is
 * kept in a flag and becomes a completion or a failure when the ad closes.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoTopon {

    /**
     * Assigned by initSDK before the checks run, so it can hold a null. Its application context
     * builds the ad, and the activity itself is passed to show and to the reward event.
     */
    private Activity mActivity;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LeyoTopon instance;

    /**
     * Created once by the first loadRewardVideoAd, then reused for every later load, show and
     * readiness check.
     */
    private ATRewardVideoAd mATRewardVideoAd;
    /**
     * Replaced on each load. The listener reads this field when an event fires, so every event,
     * including events from an earlier load, reaches the latest caller's callback.
     */
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;

    /**
     * Set by onReward and read in onRewardedVideoAdClosed, which uses it to choose between
     * completion and failure.
     */
    private boolean isReward;

    public static LeyoTopon getInstance() {
        if (instance == null) {
            synchronized (LeyoTopon.class) {
                if (instance == null) {
                    instance = new LeyoTopon();
                }
            }
        }
        return instance;
    }

    public void initSDK(Activity activity,final String toponAppId,final String toponAppKey,final LeyoAdInitCallback callback){
        this.mActivity=activity;
        // These early returns skip the callback, so a missing activity or credential shows up only
        // in the log.
        if(activity==null){
            LeyoLogUtil.logE("LeyoTopon initSDK: activity is null");
            return;
        }
        if(TextUtils.isEmpty(toponAppId)){
            LeyoLogUtil.logE("LeyoTopon initSDK: toponAppId is null");
            return;
        }
        if(TextUtils.isEmpty(toponAppKey)) {
            LeyoLogUtil.logE("LeyoTopon initSDK: toponAppKey is null");
            return;
        }

        ATSDK.init(this.mActivity.getApplicationContext(),toponAppId,toponAppKey);
        // The callback fires synchronously right after ATSDK.init returns.
        if(callback!=null){
            callback.onInitialized();
        }

        LeyoLogUtil.logV("TopOn SDK version: "+ATSDK.getSDKVersionName());
    }

    /**
     * 是否开启sdk log调试
     * @param isOpen
     */
    public void setNetworkLogDebug(boolean isOpen){
        ATSDK.setNetworkLogDebug(isOpen);
    }

    public void setChannel(String channel){
        ATSDK.setChannel(channel);
    }

    /**
     * Requires a successful initSDK first, because mActivity is dereferenced here. The ad object
     * is created only on the first call, so placementId is ignored on later calls, which only
     * reload.
     */
    public void loadRewardVideoAd(String placementId, LeyoRewardVideoAdCallback callback) {
        mRewardVideoAdCallback =callback;
        if (mATRewardVideoAd == null) {
            mATRewardVideoAd = new ATRewardVideoAd(mActivity.getApplicationContext(), placementId);
            mATRewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onRewardedVideoAdLoaded");
                    if(mRewardVideoAdCallback!=null){
                        mRewardVideoAdCallback.onRewardVideoAdLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // Load failure. Play failures and closes without a reward reach the same
                    // callback method, and only the code tells them apart, with "-1" marking the
                    // latter.
                    LeyoLogUtil.logE("LeyoTopon rewardVidoe: onRewardedVideoAdFailed: "+adError.getFullErrorInfo());
                    if(mRewardVideoAdCallback!=null){
                        mRewardVideoAdCallback.onRewardVideoAdFailed(adError.getCode(),adError.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onRewardedVideoAdPlayStart");

                    if(mRewardVideoAdCallback!=null){
                        // Publisher revenue from the ad info is passed as a double to the started,
                        // clicked and completed callbacks.
                        mRewardVideoAdCallback.onRewardVideoAdStarted(atAdInfo.getPublisherRevenue());
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onRewardedVideoAdPlayEnd");
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    LeyoLogUtil.logE("LeyoTopon rewardVidoe: onRewardedVideoAdPlayFailed: "+adError.getFullErrorInfo());

                    if(mRewardVideoAdCallback!=null){
                        mRewardVideoAdCallback.onRewardVideoAdFailed(adError.getCode(),adError.getDesc());
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onRewardedVideoAdClosed");

                    // Example: onReward then close sets the flag true, resets it to false and
                    // reports completion with the revenue. A close without onReward reports
                    // failure with code "-1". The reset keeps one reward from counting for the
                    // next ad.
                    if(isReward){
                        isReward=false;
                        if(mRewardVideoAdCallback!=null){
                            mRewardVideoAdCallback.onRewardVideoAdCompleted(atAdInfo.getPublisherRevenue());
                        }
                    }else{
                        if(mRewardVideoAdCallback!=null){
                            mRewardVideoAdCallback.onRewardVideoAdFailed("-1","广告未播放完成");
                        }
                    }
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onReward: revenue: "+atAdInfo.getPublisherRevenue()+" ,currency: "+atAdInfo.getCurrency());

                    // This only records the reward and fires the analytics event, and the caller
                    // hears of it only when the ad closes.
                    isReward=true;
                    LeyoEvent.getInstance().rewardEvent(mActivity, atAdInfo.getPublisherRevenue());
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    LeyoLogUtil.logI("LeyoTopon rewardVidoe: onRewardedVideoAdPlayClicked");
                    if(mRewardVideoAdCallback!=null){
                        mRewardVideoAdCallback.onRewardVideoAdClicked(atAdInfo.getPublisherRevenue());
                    }
                }
            });
        }
        // Runs on every call, even when an ad is already loaded.
        mATRewardVideoAd.load();
    }

    /**
     * Does nothing before the first load. Shows on the activity stored by initSDK.
     */
    public void showRewardVideoAd(){
        if(mATRewardVideoAd!=null){
            mATRewardVideoAd.show(mActivity);
        }
    }

    public boolean isRewardVideoAdReady(){
        return mATRewardVideoAd!=null && mATRewardVideoAd.isAdReady();
    }
}
