// Stand-in for Play in-app review's ReviewInfo, which can't be had here (no Play Store app): the
// token handed from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
