// Stand-in for Play Core's OnCompleteListener, which can't be used here (the review API needs the
// Play Store app): called with the finished Task.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
