/*
 * Checks how the SDK starts and what it passes on to analytics. That covers ThinkingAnalytics
 * events on the server's /sync path, AppsFlyer events seen in its log, Firebase revenue events,
 * debug logging and the init argument checks. It also tests the thread safety of every singleton's
 * lazy getInstance. Each test relies on SdkTestBase having already run both init calls, and
 * inspects the state and logs that start left behind.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.firebase.FirebaseUtil;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The SDK's start and the analytics it hands on. */
public class StartTest extends SdkTestBase {
    private static final String LOG = "LeyoGameSDK_Log";

    @Test
    public void initApplicationPrintsDebugLogWithCallerAndStartsAnalytics() throws Exception {
        // Debug lines are expected to begin with the caller's location, so only the prefix before
        // the line number is compared.
        assertTrue(logs(LOG).stream().anyMatch(msg -> msg.startsWith("com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer.initSDK(LeyoAppsFlyer.java:")));
        QdSdk.getInstance().trackEvent("level_up", new JSONObject().put("level", 3));
        await(() -> !events("/sync").isEmpty());
        JSONObject event = events("/sync").get(0).getJSONObject("event");
        assertEquals("level_up", event.getString("#event_name"));
        assertEquals(3, event.getJSONObject("properties").getInt("level"));

        // Debug is set through a static method and is shared with later tests, so it is switched
        // back on at the end.
        LeyoLogUtil.setDebug(false);
        // After clearing, any line under this tag could only come from the hidden call.
        ShadowLog.clear();
        LeyoLogUtil.logE("hidden");
        assertTrue(logs(LOG).isEmpty());
        LeyoLogUtil.setDebug(true);
    }

    @Test
    public void initActivityHoldsDeviceFactsAndReportsSuccessAfterOneSecond() {
        LeyoGameSDK sdk = LeyoGameSDK.getInstance();
        assertEquals(Contants.LEYO_GAME_ABROAD_APPID, sdk.getAppId());
        assertEquals("9774d56d682e549c", sdk.getUid());
        assertEquals("1.2.0", sdk.getVer());
        // The init result is expected only after a one-second delay on the looper clock, so it is
        // absent until the clock moves on.
        assertFalse(logged(LOG, "QdSdk init isSuccess"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(logged(LOG, "QdSdk init isSuccess: true"));
        assertFalse(sdk.getUserAgent().isEmpty());

        // After any other Activity is created, the test expects the lifecycle log, a ready reward
        // video in LeyoMax, AppsFlyer started, and Firebase working without its uninitialised
        // warning.
        Robolectric.buildActivity(Activity.class).create();
        assertTrue(logged(LOG, "ActivityLifeCycle onActivityCreated"));
        assertTrue(LeyoMax.getInstance().isRewardVideoAdReady());
        assertTrue(logged(LOG, "LeyoAppsFlyer initSDK"));
        FirebaseUtil.logEvent("level_up", null);
        assertFalse(logged(LOG, "Firebase SDK 未初始化"));
    }

    @Test
    public void initRefusesNullActivityAndEmptyAppIdAndIgnoresSecondCall() {
        Boolean[] result = new Boolean[1];
        // A null Activity and an empty app id both fail at once through the callback.
        LeyoGameSDK.getInstance().initSDK(null, "10001", ok -> result[0] = ok);
        assertEquals(false, result[0]);
        result[0] = null;
        LeyoGameSDK.getInstance().initSDK(activity, "", ok -> result[0] = ok);
        assertEquals(false, result[0]);
        result[0] = null;
        // A second valid init is ignored: no callback arrives even after two seconds, and the app
        // id stays 10001.
        LeyoGameSDK.getInstance().initSDK(activity, "10002", ok -> result[0] = ok);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(result[0]);
        assertEquals("10001", LeyoGameSDK.getInstance().getAppId());
    }

    @Test
    public void appsFlyerEventsReachAppsFlyer() throws Exception {
        // The checks below read AppsFlyer's own log lines, so its debug log is switched on first.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AFUtil.afLogEvent("level_up", new JSONObject().put("level", 3));
        AFUtil.loginEvent();
        AFUtil.purchaseEvent("4.99");
        AFUtil.rewardEvent("0.02", "max", "ta-1");
        // Names are awaited one at a time. Four helper calls yield seven names, so some helpers
        // send two events.
        for (String name : new String[]{"level_up", "af_login", "login", "af_purchase", "purchase_success", "af_rv_ad_view", "ads_success"}) {
            await(() -> logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: " + name));
        }
        // A value that does not parse as JSON is expected to drop its event, while an empty value
        // still sends one. Awaiting the later event first gives the broken one time to appear had
        // it been sent.
        LeyoAppsFlyer.getInstance().logEvent(activity, "broken", "{not json");
        LeyoAppsFlyer.getInstance().logEvent(activity, "after_broken", "");
        await(() -> logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: after_broken"));
        assertFalse(logged("AppsFlyer_6.13.0", "sendTrackingWithEvent: broken"));
    }

    @Test
    public void firebaseRevenueIsSummedAndSentFromOneCent() {
        // 0.004 + 0.003 = 0.007 is below one cent, so it is only cached under TaichiTroasCache.
        // Adding 0.004 reaches 0.011, which fires Total_Ads_Revenue_001 and resets the cache to 0.
        FirebaseUtil.totalAdsRevenueEvent(0.004);
        FirebaseUtil.totalAdsRevenueEvent(0.003);
        // The cache is stored as a float, hence the tolerance.
        assertEquals(0.007f, SPUtil.getFloatSP(activity, "TaichiTroasCache"), 1e-6);
        assertFalse(logged(LOG, "Total_Ads_Revenue_001"));
        FirebaseUtil.totalAdsRevenueEvent(0.004);
        assertTrue(logged(LOG, "event: Total_Ads_Revenue_001"));
        assertEquals(0f, SPUtil.getFloatSP(activity, "TaichiTroasCache"), 0);
    }

    @Test
    public void firstCallsFromTwoThreadsGetOneInstance() throws Exception {
        // Each listed class needs a static instance field and a public getInstance that takes
        // nothing or one argument.
        for (String name : new String[]{"QdSdk", "abroad.LeyoGameSDK", "abroad.firebase.LeyoFirebase", "abroad.appsflyer.LeyoAppsFlyer",
                "abroad.event.LeyoEvent", "abroad.gameData.LeyoGameServerData", "abroad.http.NetManager", "abroad.login.LeyoLogin",
                "abroad.login.LeyoGameServerLogin", "abroad.login.LeyoGoogleLogin", "abroad.login.LeyoFacebookLogin",
                "abroad.purchase.LeyoPurchase", "abroad.purchase.LeyoGameServerPurchase", "abroad.purchase.googlepay.LeyoGooglePay",
                "abroad.rating.LeyoRating", "abroad.redeemCode.LeyoGameServerRedeemCode", "abroad.thirdPartyAd.max.LeyoMax",
                "abroad.thirdPartyAd.topon.LeyoTopon"}) {
            Class<?> type = Class.forName("com.vellalia.sdk." + name);
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            Method getInstance = Arrays.stream(type.getMethods()).filter(m -> m.getName().equals("getInstance")).findFirst().get();
            // A getInstance that takes a parameter is given the activity.
            Object[] args = getInstance.getParameterCount() == 0 ? new Object[0] : new Object[]{activity};
            // The current instance is kept and put back at the end, so the rest of the run sees
            // the same objects.
            Object kept = getInstance.invoke(null, args);
            field.set(null, null);
            // This is the lock name ThreadInfo reports for a thread blocked on this Class object's
            // monitor: the class's class name plus its identity hash in hex.
            String lock = Class.class.getName() + "@" + Integer.toHexString(System.identityHashCode(type));
            FutureTask<Object> other = new FutureTask<>(() -> getInstance.invoke(null, args));
            Object first;
            // The other thread passes the first null check and waits for the lock while this one makes the instance.
            synchronized (type) {
                // Holding the class monitor assumes getInstance locks on the class itself.
                // Otherwise the other thread never shows this lock name and the loop below spins
                // forever.
                Thread thread = new Thread(other);
                thread.start();
                // Spins until the other thread is blocked on this class's monitor, so both calls
                // are in flight at once.
                while (!lock.equals(ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockName())) {
                    Thread.yield();
                }
                // The monitor is reentrant, so this thread creates the instance while the other
                // thread waits.
                first = getInstance.invoke(null, args);
            }
            // Both threads must get the same object; a second construction would show up as a
            // different instance.
            assertSame(name, first, other.get());
            field.set(null, kept);
        }
    }
}
