/*
 * Stand-in for Facebook's LoginManager (a sign-in service, not here). The login screen is the
 * Activity started for result with request code 64206; it answers RESULT_OK with a data Intent
 * holding the extras "user_id" and "access_token", or RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE_LOGIN = 64206;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((LoginCallbackManager) callbackManager).callback = callback;
    }

    /**
     * Only starts an Activity for this action with a comma-joined permissions extra; Facebook's
     * own manager opens its own login activity or browser page.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN").putExtra("permissions", String.join(",", permissions)),
                REQUEST_CODE_LOGIN);
    }

    public static class LoginCallbackManager implements CallbackManager {
        private FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE_LOGIN || callback == null) {
                return false;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(data.getStringExtra("access_token"))) {
                callback.onError(new FacebookException("login failed, result code " + resultCode));
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"))));
            }
            return true;
        }
    }
}
