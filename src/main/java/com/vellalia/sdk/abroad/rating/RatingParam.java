/*
 * Holds the settings for a rating prompt (title, message, star colour and a flag for showing the
 * real rating view), filled in through a chained Builder whose build() copies each value into a
 * new instance.
 */
package com.vellalia.sdk.abroad.rating;

import android.graphics.Color;

public class RatingParam {

    public String mTitle;
    public String mMessage;
    public int mStarColor;
    public boolean isShowRealRatingView;

    /**
     * Reachable only through Builder.build(), which copies the builder's values as they stand at
     * that moment.
     */
    private RatingParam(Builder builder) {
        this.mTitle = builder.title;
        this.mMessage = builder.message;
        this.mStarColor = builder.starColor;
        this.isShowRealRatingView = builder.isShowRealRatingView;
    }

    public static class Builder {

        /**
         * These defaults apply to any setter that is not called; the colour is parsed from its hex
         * string once, when the Builder is created.
         */
        private String title = "喜欢我们的游戏吗?";
        private String message = "欢迎来给我们评分哟";
        private int starColor = Color.parseColor("#009688");
        private boolean isShowRealRatingView = false;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setStarColor(int starColor) {
            this.starColor = starColor;
            return this;
        }

        public Builder isShowRealRatingView(boolean isShowRealRatingView) {
            this.isShowRealRatingView = isShowRealRatingView;
            return this;
        }

        public RatingParam build() {
            return new RatingParam(this);
        }
    }

}
