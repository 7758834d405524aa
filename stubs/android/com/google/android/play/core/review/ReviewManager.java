// Stand-in for Play in-app review's ReviewManager, which can't run here: it needs the Play Store
// app. Both steps complete at once; launching the flow shows the plain stand-in review sheet
// (ReviewActivity) over the calling activity, as the store's review sheet would be.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        activity.startActivity(new Intent(activity, ReviewActivity.class));
        return new Task<>(null);
    }
}
