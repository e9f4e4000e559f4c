/*
 * Routes a sign-in request to the Google or Facebook login singleton, chosen by an integer type.
 * An unknown type is reported straight to the callback as a failure, and neither provider is
 * called.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;

import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * Picks the sign-in by type. The sign-in result comes back through onActivityResult, then the
 * game's server logs the account in.
 */
public class LeyoLogin {
    public static final int LOGIN_TYPE_GOOGLE = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    private static volatile LeyoLogin instance;

    /**
     * Creates the single instance lazily. The volatile field and the second null check inside the
     * lock keep two racing threads from each building one.
     */
    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                if (instance == null) {
                    instance = new LeyoLogin();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, int type, LeyoLoginCallback callback) {
        switch (type) {
            case LOGIN_TYPE_GOOGLE:
                LeyoGoogleLogin.getInstance().login(activity, callback);
                break;
            case LOGIN_TYPE_FACEBOOK:
                LeyoFacebookLogin.getInstance().login(activity, callback);
                break;
            // Any type other than 1 or 2, for example 3, is logged and fails at once with the
            // message "unknown login type: 3".
            default:
                LeyoLogUtil.logE("LeyoLogin login: unknown type " + type);
                callback.onLoginFailed("unknown login type: " + type);
        }
    }
}
