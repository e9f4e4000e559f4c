/*
 * Reports a login as either a result object or a failure message.
 */
package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

public interface LeyoLoginCallback {
    void onLoginSuccess(LeyoLoginResult loginResult);

    void onLoginFailed(String msg);
}
