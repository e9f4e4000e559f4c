/*
 * Shows a rating prompt chosen by RatingParam: either Google Play's in-app review flow or a custom
 * dialog holding a five-star RatingBar. The dialog reports the chosen stars when OK is pressed.
 * The review flow reports once its request fails or its launch task completes. Either callback may
 * be null.
 */
package com.vellalia.sdk.abroad.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * The rating prompt: a dialog with five stars in the star colour, or Google Play's in-app review.
 */
public class LeyoRating {
    private static volatile LeyoRating instance;

    public static LeyoRating getInstance() {
        if (instance == null) {
            synchronized (LeyoRating.class) {
                if (instance == null) {
                    instance = new LeyoRating();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity, RatingParam param, LeyoRatingCallback ratingCallback, LeyoGooglePlayReviewListener reviewListener) {
        // When isShowRealRatingView is set, the custom dialog and ratingCallback are never used.
        if (param.isShowRealRatingView) {
            showGooglePlayReview(activity, reviewListener);
            return;
        }
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step size of 1 keeps the rating to whole stars, so the callback receives a value from
        // 0 to 5, such as 4.0.
        ratingBar.setStepSize(1f);
        // mStarColor is taken as a colour int and tints the filled stars.
        ratingBar.setProgressTintList(ColorStateList.valueOf(param.mStarColor));
        // The bar is wrapped in a FrameLayout so that it can sit centred horizontally at its
        // natural width.
        FrameLayout container = new FrameLayout(activity);
        container.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        new AlertDialog.Builder(activity)
                .setTitle(param.mTitle)
                .setMessage(param.mMessage)
                .setView(container)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button reports a rating; closing the dialog any other way
                        // sends nothing.
                        LeyoLogUtil.logI("LeyoRating onRatingResult: " + ratingBar.getRating());
                        if (ratingCallback != null) {
                            ratingCallback.onRatingResult(ratingBar.getRating());
                        }
                    }
                })
                .show();
    }

    /**
     * Chains two tasks: requestReviewFlow yields a ReviewInfo, and only on success does
     * launchReviewFlow show the review.
     */
    private void showGooglePlayReview(Activity activity, LeyoGooglePlayReviewListener listener) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> request) {
                if (!request.isSuccessful()) {
                    LeyoLogUtil.logE("LeyoRating requestReviewFlow: " + request.getException());
                    if (listener != null) {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null on.
                        listener.OnErrorListener(String.valueOf(request.getException().getMessage()));
                    }
                    return;
                }
                manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> launch) {
                        // isSuccessful is not checked here, so the listener hears completion even
                        // when the launch task failed.
                        if (listener != null) {
                            listener.OnCompleteListener();
                        }
                    }
                });
            }
        });
    }
}
