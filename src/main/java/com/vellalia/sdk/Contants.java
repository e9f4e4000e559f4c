/*
 * Fixed values for the SDK: the game's app id and channel, a dev key, a debug flag, a reward ad
 * unit id, and the event names the ads report.
 */
package com.vellalia.sdk;

/**
 * Ids and keys of the game, and the event names that the ads report.
 */
public class Contants {
    public static final String LEYO_GAME_ABROAD_APPID = "10001";
    public static final String CHANNEL = "googleplay";
    public static final String AF_DEV_KEY = "af_dev_key";
    public static final boolean isDebug = false;
    public static final String APPLOVIN_REWARD_ID = "max_reward_unit";

    public static final String AD_START = "ad_start";
    public static final String AD_ECPM = "ad_ecpm";
    public static final String AD_END = "ad_end";
    public static final String CLICK_BUTTON = "click_button";
}
