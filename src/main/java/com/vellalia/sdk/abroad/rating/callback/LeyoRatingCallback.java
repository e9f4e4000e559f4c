/*
 * Receives the star count picked in LeyoRating's dialog, a whole number from 0 to 5.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoRatingCallback {
    void onRatingResult(float star);
}
