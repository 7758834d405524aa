// Stand-in for Play in-app review's ReviewManagerFactory, which can't run here (no Play Store app).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
