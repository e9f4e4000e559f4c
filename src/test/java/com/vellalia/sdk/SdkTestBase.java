/*
 * Gives every test a freshly started QdSdk that talks to one GameServer, plus helpers for waiting
 * on asynchronous results. startSdk runs before each test. It starts the server only on first use,
 * clears each SDK singleton by reflection, fills in device facts, then initialises with the
 * Application followed by the game Activity. SDK callbacks arrive on the main looper, so tests
 * must wait with await, which keeps idling that looper, rather than block. events and logs read
 * what the server and the Android log recorded.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Starts the stand-in server once, points the SDK at it, and gives each test a fresh SDK started
 * as a game starts it: init(Application), then init(Activity) from the game's Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so the server starts once and its recorded events accumulate across tests; callers
     * pick the newest matching event.
     */
    protected static GameServer server;
    protected GameActivity activity;

    /** The game's Activity: it forwards results to QdSdk, as a game must. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // This forwarding is how results from the sign-in screens reach QdSdk, and login
            // depends on it.
            QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Before
    public void startSdk() throws Exception {
        if (server == null) {
            server = GameServer.start();
            // The property is set before the SDK is first initialised below.
            System.setProperty("leyo.server", server.url());
        }
        // Setting each singleton's instance field to null makes getInstance build a new object, so
        // no login, purchase or ad state carries over between tests. A listed class without such a
        // field makes Class.forName or getDeclaredField throw, which stops every test.
        for (String name : new String[]{"QdSdk", "abroad.LeyoGameSDK", "abroad.purchase.LeyoPurchase",
                "abroad.login.LeyoGameServerLogin", "abroad.purchase.googlepay.LeyoGooglePay", "applovin.ApplovinMaxAd",
                "abroad.thirdPartyAd.max.LeyoMax", "abroad.thirdPartyAd.topon.LeyoTopon", "abroad.appsflyer.LeyoAppsFlyer"}) {
            Field field = Class.forName("com.vellalia.sdk." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // What a device has and Robolectric leaves empty: an Android id and the game's version.
        Application app = RuntimeEnvironment.getApplication();
        // StartTest expects these values back from getUid and getVer.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
        // Follows a game's order: the Application first, then the Activity once it is created.
        QdSdk.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        QdSdk.getInstance().init(activity);
        // Idling runs work posted during init. Work delayed further, such as the one-second init
        // result checked in StartTest, still waits for the clock to move on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps only the message text, in logging order.
            list.add(item.msg);
        }
        return list;
    }

    protected static boolean logged(String tag, String part) {
        return logs(tag).stream().anyMatch(msg -> msg.contains(part));
    }

    /** Server events received on this path, newest last. */
    protected static List<JSONObject> events(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject event : server.events()) {
            // Exact path match, so only events posted to this path are returned.
            if (event.optString("path").equals(path)) {
                list.add(event);
            }
        }
        return list;
    }

    /** Runs the main looper until the condition holds; answers from the server arrive there. */
    protected static void await(BooleanSupplier condition) {
        // The ten-second limit counts from the first call. The condition is checked before any
        // idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling for 50 ms runs posted callbacks and moves the looper clock forward. The short
            // real sleep gives background threads, such as HTTP calls, time to finish.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Google sign-in through QdSdk; the sign-in screen answers with this account. */
    protected LeyoLoginResult login(String googleId) {
        LeyoLoginResult[] result = new LeyoLoginResult[1];
        // Type "1" is Google sign-in, as the failure messages in ServerCallsTest show.
        QdSdk.getInstance().login("1", new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult loginResult) {
                result[0] = loginResult;
            }

            @Override
            public void onLoginFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        // The SDK must already have started the sign-in Activity for a result. Answering it with
        // RESULT_OK and the id and idToken extras goes through GameActivity.onActivityResult to
        // the SDK.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", googleId).putExtra("idToken", "token-" + googleId));
        await(() -> result[0] != null);
        return result[0];
    }
}
