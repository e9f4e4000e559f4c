/*
 * Stand-in for AppLovin MAX's configuration.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
