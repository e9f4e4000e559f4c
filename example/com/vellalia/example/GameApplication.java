/*
 * Initialises the SDK singleton once, when the application process starts.
 */
package com.vellalia.example;

import android.app.Application;

import com.vellalia.sdk.QdSdk;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        QdSdk.getInstance().init(this);
    }
}
