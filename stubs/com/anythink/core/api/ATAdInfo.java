/*
 * Stand-in for TopOn's ATAdInfo.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final Double publisherRevenue;

    public ATAdInfo(double publisherRevenue) {
        this.publisherRevenue = publisherRevenue;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }

    /**
     * Fixed in this stub; TopOn's value can be other than USD.
     */
    public String getCurrency() {
        return "USD";
    }
}
