/*
 * Stand-in for Play in-app review (a store service, not here).
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    /**
     * The context is ignored here, unlike Play's factory.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
