/*
 * Start, click and completion each carry revenue text such as "0.0125"; an error carries a message
 * instead.
 */
package com.vellalia.sdk.callback;

/**
 * Reward video events for the game; revenue arrives as a string.
 */
public interface RewardVideoCallback {
    void videoStart(String revenue);

    void videoClick(String revenue);

    void videoComplete(String revenue);

    void videoError(String msg);
}
