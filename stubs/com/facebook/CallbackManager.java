/*
 * Stand-in for Facebook login's CallbackManager (a sign-in service, not here): hands the result
 * of the login screen to the callback that LoginManager registered on it.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
