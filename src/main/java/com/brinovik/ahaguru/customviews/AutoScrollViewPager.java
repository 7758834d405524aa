/*
 * Auto-scrolls through a Handler task that reposts itself every INTERVAL_MS. Detaching from the
 * window removes the task, and reattaching restarts it if startAutoScroll had been called.
 */
package com.brinovik.ahaguru.customviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every few seconds, wrapping from the last page to the
 * first, once startAutoScroll has been called.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long INTERVAL_MS = 4000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept through detach so onAttachedToWindow knows to resume.
     */
    private boolean mAutoScroll = false;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or a single page nothing moves, but the task still reposts.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // The modulo wraps around: 3 pages, item 2 → (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps repeated calls to one pending task.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the task stops; mAutoScroll stays true for the next attach.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
