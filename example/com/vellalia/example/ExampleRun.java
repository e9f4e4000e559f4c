/*
 * Runs the example Activity under Robolectric and points every SDK request at a local game server.
 * It then answers the sign-in screen with a fixed account and drives the main looper until the
 * example's call chain reports it is done. The run is capped at thirty seconds.
 */
package com.vellalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.GameServer;

/**
 * Runs the example game under Robolectric against the stand-in server, and answers the Google
 * sign-in screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = GameApplication.class)
public class ExampleRun {

    @BeforeClass
    public static void startServer() throws Exception {
        // This must run before the Activity exists, because NetManager.resolveUrl reads this
        // property on every request and rewrites each server URL to this base.
        System.setProperty("leyo.server", GameServer.start().url());
    }

    @Test
    public void playTheGame() throws Exception {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The next activity started for a result is the sign-in screen that login opened; if
        // nothing was started, this line throws.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "player-1").putExtra("idToken", "id-token-1"));
        long end = System.currentTimeMillis() + 30000;
        // Each round idles the main looper so the callbacks NetManager posts there can run, then
        // sleeps so the background request threads can finish; a timeout only prints and never
        // fails the test.
        while (!GameActivity.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        System.out.println(GameActivity.done ? "[Example] finished" : "[Example] timed out");
    }
}
