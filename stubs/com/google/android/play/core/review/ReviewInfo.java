/*
 * Stand-in for Play in-app review's grant to show the review sheet.
 */
package com.google.android.play.core.review;

/**
 * Empty in this stub, unlike Play's, which carries the flow's grant.
 */
public class ReviewInfo {
}
