/*
 * Stand-in for Google sign-in (a sign-in service, not here). The sign-in screen is the Activity
 * started for result; it answers RESULT_OK with a data Intent holding the extras "id" and
 * "idToken" of the chosen account, or RESULT_CANCELED with no data.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(android.app.Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || TextUtils.isEmpty(data.getStringExtra("id"))) {
            // Fails with a plain Exception here, where Google's task fails with an ApiException
            // carrying a status code.
            return Tasks.forException(new Exception("12501: sign in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")));
    }
}
