/*
 * Checks both rating paths. QdSdk.review builds an AlertDialog whose view holds a RatingBar.
 * LeyoRating.show either shows that dialog and reports the chosen stars or, with
 * isShowRealRatingView set, runs Google Play's in-app review. Outcomes are collected as strings in
 * calls, so each test compares the whole list.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.rating.LeyoRating;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The rating dialog and Google Play's in-app review. */
public class RatingTest extends SdkTestBase {
    /**
     * Filled by both the star callback and the review listener, so a wrong path shows up as an
     * unexpected entry in the list.
     */
    private final List<String> calls = new ArrayList<>();

    private final LeyoGooglePlayReviewListener review = new LeyoGooglePlayReviewListener() {
        @Override
        public void OnErrorListener(String errorMsg) {
            calls.add("error " + errorMsg);
        }

        @Override
        public void OnCompleteListener() {
            calls.add("complete");
        }
    };

    @Test
    public void reviewShowsDialogWithAmberStarsAndReportsTheRating() {
        QdSdk.getInstance().review("Like it?", "Rate us");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Like it?", shadowOf(dialog).getTitle().toString());
        assertEquals("Rate us", shadowOf(dialog).getMessage().toString());
        // The RatingBar is taken as the first child of the dialog's view, so a change to that
        // layout breaks this cast.
        RatingBar stars = (RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // Compares the tint's default color as a packed ARGB int.
        assertEquals(0xFFFFC107, stars.getProgressTintList().getDefaultColor());
        assertEquals(5, stars.getNumStars());

        RatingParam param = new RatingParam.Builder().build();
        LeyoRating.getInstance().show(activity, param, star -> calls.add("stars " + star), review);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(4);
        // Setting four stars and pressing the positive button is expected to report the rating as
        // the float 4.0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !calls.isEmpty());
        assertEquals("[stars 4.0]", calls.toString());
    }

    @Test
    public void realRatingViewRunsGooglePlayReview() {
        // No star dialog is expected on this path; the listener's complete call is the only entry.
        RatingParam param = new RatingParam.Builder().isShowRealRatingView(true).build();
        LeyoRating.getInstance().show(activity, param, star -> calls.add("stars " + star), review);
        await(() -> !calls.isEmpty());
        assertEquals("[complete]", calls.toString());
    }
}
