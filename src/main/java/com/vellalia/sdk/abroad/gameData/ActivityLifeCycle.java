/*
 * Writes one verbose log line for each lifecycle step of every activity it is registered for.
 * Saving instance state is the only step that logs nothing.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * Logs the lifecycle of the game's activities.
 */
public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The name is the class name with the application's package removed, as
        // Activity.getLocalClassName gives it.
        LeyoLogUtil.logV("ActivityLifeCycle onActivityCreated: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LeyoLogUtil.logV("ActivityLifeCycle onActivityStarted: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LeyoLogUtil.logV("ActivityLifeCycle onActivityResumed: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LeyoLogUtil.logV("ActivityLifeCycle onActivityPaused: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LeyoLogUtil.logV("ActivityLifeCycle onActivityStopped: " + activity.getLocalClassName());
    }

    /**
     * Left empty, so saving state neither logs nor adds anything to outState.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LeyoLogUtil.logV("ActivityLifeCycle onActivityDestroyed: " + activity.getLocalClassName());
    }
}
