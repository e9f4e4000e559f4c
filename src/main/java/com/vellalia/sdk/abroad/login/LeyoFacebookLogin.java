/*
 * Logs in with Facebook, then signs the account in on the game's server. login registers a fresh
 * CallbackManager and opens the Facebook login screen. The host must forward onActivityResult here
 * so the manager can read the result. On success, the Facebook user id and token go to
 * LeyoGameServerLogin, whose answer reaches the caller's callback. Cancel and error report failure
 * directly.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.Collections;

/**
 * Facebook login. The CallbackManager made at login takes the result from onActivityResult.
 */
public class LeyoFacebookLogin {
    private static volatile LeyoFacebookLogin instance;
    /**
     * Replaced on every login; before the first login it is null, and onActivityResult does
     * nothing.
     */
    private CallbackManager mCallbackManager;

    public static LeyoFacebookLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoFacebookLogin.class) {
                if (instance == null) {
                    instance = new LeyoFacebookLogin();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, LeyoLoginCallback callback) {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // The game-server login, not the Facebook login, decides the final result passed
                // to the callback.
                LeyoGameServerLogin.getInstance().login(activity, "facebook", token.getUserId(), token.getToken(), callback);
            }

            @Override
            public void onCancel() {
                LeyoLogUtil.logE("LeyoFacebookLogin: login cancel");
                callback.onLoginFailed("facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                LeyoLogUtil.logE("LeyoFacebookLogin: login error " + error.getMessage());
                callback.onLoginFailed("facebook login error: " + error.getMessage());
            }
        });
        // Asks only for public_profile; the result arrives later, through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
