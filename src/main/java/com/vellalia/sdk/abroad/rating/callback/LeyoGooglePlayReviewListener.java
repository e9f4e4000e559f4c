/*
 * Outcome of the Play in-app review flow: the request's error message, or completion.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoGooglePlayReviewListener {
    void OnErrorListener(String errorMsg);

    void OnCompleteListener();
}
