/*
 * Stand-in for Play in-app review: the flow is granted and the review sheet closes at once, as the
 * real one does when the quota is used up; it never tells whether the user reviewed.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /**
     * Both arguments are ignored here; Play's version uses the ReviewInfo.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
