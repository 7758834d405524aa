package com.brinovik.ahaguru.customviews;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Turns AppBarLayout offset changes into state changes: expanded, collapsed, starting to expand
 * from collapsed, or in between. onStateChanged is called only when the state changes.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State { EXPANDED, COLLAPSED, EXPAND_STARTED, IDLE }

    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        State state;
        if (verticalOffset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else if (mCurrentState == State.COLLAPSED || mCurrentState == State.EXPAND_STARTED) {
            state = State.EXPAND_STARTED;
        } else {
            state = State.IDLE;
        }
        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
