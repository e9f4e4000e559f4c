/*
 * Receives reward video ad events: three of them pass the recorded revenue as price, and failures
 * pass a string code and message.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoRewardVideoAdCallback {
    void onRewardVideoAdStarted(double price);
    void onRewardVideoAdCompleted(double price);
    void onRewardVideoAdClicked(double price);
    void onRewardVideoAdLoaded();
    void onRewardVideoAdFailed(String code, String message);
}
