/*
 * Tells whether an init finished, with a code and message on error.
 */
package com.vellalia.sdk.abroad.appsflyer.callback;

public interface LeyoAppsFlyerInitCallback {
    void onSuccess();

    void onError(int code, String msg);
}
