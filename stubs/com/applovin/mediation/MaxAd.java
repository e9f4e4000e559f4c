/*
 * Stand-in for AppLovin MAX's MaxAd.
 */
package com.applovin.mediation;

/**
 * A class here, where MAX's MaxAd is an interface.
 */
public class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }
}
