/*
 * Starts Google sign-in and turns its result into a game-server login. login keeps the activity
 * and callback, then opens the sign-in screen with its own request code. onActivityResult reads
 * the signed-in account from the returned intent. It then passes the account's id and id token to
 * LeyoGameServerLogin, which calls back with the final result.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * Google sign-in. Results for other request codes are ignored.
 */
public class LeyoGoogleLogin {
    private static final int RC_SIGN_IN = 9001;
    private static volatile LeyoGoogleLogin instance;
    /**
     * Both fields hold the latest login; a second login before a result replaces them, and the
     * result goes to the newer callback.
     */
    private Activity mActivity;
    private LeyoLoginCallback mCallback;

    public static LeyoGoogleLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGoogleLogin.class) {
                if (instance == null) {
                    instance = new LeyoGoogleLogin();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity, LeyoLoginCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Intent intent = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
        // The result returns to this Activity's onActivityResult, which must forward it here.
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or any result before a login, are ignored.
        if (requestCode != RC_SIGN_IN || mCallback == null) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!task.isSuccessful()) {
            // A failed task reports its exception's message both to the log and to the callback.
            LeyoLogUtil.logE("LeyoGoogleLogin sign-in failed: " + task.getException().getMessage());
            mCallback.onLoginFailed("google sign-in failed: " + task.getException().getMessage());
            return;
        }
        GoogleSignInAccount account = task.getResult();
        // The Google account id becomes the open id, and the id token becomes the access token,
        // for the "google" platform.
        LeyoGameServerLogin.getInstance().login(mActivity, "google", account.getId(), account.getIdToken(), mCallback);
    }
}
