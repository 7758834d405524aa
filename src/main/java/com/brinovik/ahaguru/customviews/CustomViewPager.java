/*
 * Records where each gesture starts in both touch paths. When the finger lifts on the last page
 * after a long enough leftward drag, it notifies the listener. Every event is still handed on to
 * ViewPager.
 */
package com.brinovik.ahaguru.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that finds the fragment shown at a position and reports a swipe past the last page.
 */
public class CustomViewPager extends ViewPager {

    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }

    private OnSwipeOutListener mListener;
    private float mStartX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }

    /** The fragment a FragmentPagerAdapter added for this pager at the position. */
    public Fragment getCurrentFragment(FragmentManager fm, int position) {
        // Builds the tag FragmentPagerAdapter gives its fragments, from this pager's id and the
        // position; the result is null if no fragment was added there.
        return fm.findFragmentByTag("android:switcher:" + getId() + ":" + position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Also recorded here because once the pager intercepts mid-gesture, onTouchEvent may
            // never see the ACTION_DOWN.
            mStartX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mStartX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null && getAdapter() != null
                && getCurrentItem() == getAdapter().getCount() - 1 && mStartX - ev.getX() > getWidth() / 4f) {
            // Fires on the last page when the finger moved left by more than a quarter of the
            // width: on a 1080 px wide pager, more than 270 px.
            mListener.onSwipeOutAtEnd();
        }
        // Paging behaviour is kept whether or not the listener fired.
        return super.onTouchEvent(ev);
    }
}
