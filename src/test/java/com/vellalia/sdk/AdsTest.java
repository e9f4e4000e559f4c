/*
 * Drives reward video ads through QdSdk, backed by MaxRewardedAd, and through LeyoTopon against
 * stubbed ad SDKs. Every callback is recorded as a short string in calls, so each test can compare
 * the exact order of events. lastAdsEcpm reads the ecpm from the newest ads report sent to the
 * server, and taEvent searches the ThinkingAnalytics sync payloads. Tests poll with await because
 * ad callbacks and network reports arrive asynchronously.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AppsFlyerLib;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.topon.LeyoTopon;
import com.vellalia.sdk.callback.RewardVideoCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Reward video through MAX and TopOn. */
public class AdsTest extends SdkTestBase {
    /**
     * Both adapters append here, so a single toString checks the whole sequence, for example
     * "[start 0.0125, complete 0.0125]".
     */
    private final List<String> calls = new ArrayList<>();

    private final RewardVideoCallback video = new RewardVideoCallback() {
        @Override
        public void videoStart(String revenue) {
            calls.add("start " + revenue);
        }

        @Override
        public void videoClick(String revenue) {
            calls.add("click " + revenue);
        }

        @Override
        public void videoComplete(String revenue) {
            calls.add("complete " + revenue);
        }

        @Override
        public void videoError(String msg) {
            calls.add("error " + msg);
        }
    };

    /**
     * TopOn passes price as a double, so entries read like "start 0.02". A load failure records
     * only its code, such as "failed 4001".
     */
    private final LeyoRewardVideoAdCallback topon = new LeyoRewardVideoAdCallback() {
        @Override
        public void onRewardVideoAdStarted(double price) {
            calls.add("start " + price);
        }

        @Override
        public void onRewardVideoAdCompleted(double price) {
            calls.add("complete " + price);
        }

        @Override
        public void onRewardVideoAdClicked(double price) {
            calls.add("click " + price);
        }

        @Override
        public void onRewardVideoAdLoaded() {
            calls.add("loaded");
        }

        @Override
        public void onRewardVideoAdFailed(String code, String message) {
            calls.add("failed " + code);
        }
    };

    /**
     * Expects at least one ads report to exist; with none, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastAdsEcpm() {
        List<JSONObject> ads = events("/api/v1.user/ads");
        return ads.get(ads.size() - 1).optJSONObject("body").optString("ecpm");
    }

    /**
     * True when any synced event has the given name and its properties hold value under key.
     * equals is type-sensitive, so the boxed 0.0125 matches only a Double.
     */
    private static boolean taEvent(String name, String key, Object value) {
        return events("/sync").stream().map(e -> e.optJSONObject("event"))
                .anyMatch(e -> e.optString("#event_name").equals(name) && value.equals(e.optJSONObject("properties").opt(key)));
    }

    @Test
    public void maxRewardVideoReportsToGameAndEveryAnalytics() {
        AppsFlyerLib.getInstance().setDebugLog(true);
        login("g-max");
        // Counting the reports first lets the wait below look for exactly one new report from this
        // show.
        int ads = events("/api/v1.user/ads").size();
        QdSdk.getInstance().showRewardVideo(video, "revive");
        // Waits for the two callbacks and for the server report together, since they arrive
        // independently.
        await(() -> calls.size() == 2 && events("/api/v1.user/ads").size() == ads + 1);
        assertEquals("[start 0.0125, complete 0.0125]", calls.toString());
        assertEquals("0.0125", lastAdsEcpm());
        await(() -> taEvent("ad_start", "view_reason", "revive") && taEvent("ad_end", "view_reason", "revive")
                && taEvent("ad_ecpm", "view_ecpm", 0.0125));
        assertTrue(logged("LeyoGameSDK_Log", "event: Ad_Impression_Revenue"));
        // AppsFlyer debug logging was switched on at the start of the test so these tracking lines
        // appear in the log.
        for (String name : new String[]{"click_button", "ad_start", "ad_end"}) {
            await(() -> logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: " + name));
        }
    }

    @Test
    public void maxFailedLoadNotReadyShowAndEarlyClose() {
        // The expected list shows the ad playing through with start and complete before the forced
        // load failure is reported with code -1009.
        MaxRewardedAd.failNextLoad(-1009, "no fill");
        QdSdk.getInstance().showRewardVideo(video, "coins");
        await(() -> calls.size() == 3);
        assertEquals("[start 0.0125, complete 0.0125, error code: -1009 ,msg: no fill]", calls.toString());

        calls.clear();
        // Closing before the reward gives start and then an error with code -1, and no complete.
        MaxRewardedAd.closeNextBeforeReward();
        QdSdk.getInstance().showRewardVideo(video, "coins");
        await(() -> calls.size() == 2);
        assertEquals("[start 0.0125, error code: -1 ,msg: 广告未播放完成]", calls.toString());
    }

    @Test
    public void toponRewardVideo() {
        LeyoTopon ad = LeyoTopon.getInstance();
        // An empty app id, and then an empty key, must each leave the SDK uninitialised, so no
        // init callback fires and no ad becomes ready.
        ad.initSDK(activity, "", "key", () -> calls.add("init"));
        ad.initSDK(activity, "a1", "", () -> calls.add("init"));
        ad.showRewardVideoAd();
        await(() -> true);
        assertTrue(calls.isEmpty());
        assertFalse(ad.isRewardVideoAdReady());

        ad.setChannel("googleplay");
        ad.setNetworkLogDebug(true);
        ad.initSDK(activity, "a1", "key", () -> calls.add("init"));
        // The first load fails with code 4001 and the second one succeeds, which records "failed
        // 4001" and then "loaded".
        ATRewardVideoAd.failNextLoad("4001", "no fill");
        ad.loadRewardVideoAd("placement", topon);
        await(() -> calls.size() == 2);
        ad.loadRewardVideoAd("placement", topon);
        await(() -> ad.isRewardVideoAdReady());
        // Login comes before the show so that the wait below can also check the ecpm 0.02 in the
        // server's ads report.
        login("g-topon");
        ad.showRewardVideoAd();
        // Five entries by now: init, failed 4001, loaded, start 0.02 and complete 0.02.
        await(() -> calls.size() == 5 && LeyoGameServerLogin.getInstance().isLogin() && lastAdsEcpm().equals("0.02"));
        // An early close records start and then failed -1 in place of complete, which brings the
        // total to eight.
        ATRewardVideoAd.closeNextBeforeReward();
        ad.loadRewardVideoAd("placement", topon);
        await(() -> ad.isRewardVideoAdReady());
        ad.showRewardVideoAd();
        await(() -> calls.size() == 8);
        assertEquals("[init, failed 4001, loaded, start 0.02, complete 0.02, loaded, start 0.02, failed -1]", calls.toString());
    }
}
