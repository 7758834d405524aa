package com.brinovik.group.customviews;

import android.content.Context;
import android.util.AttributeSet;

/** The clans FloatingActionMenu, under the app's name so layouts and callers pair it with the app's buttons. */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context) {
        super(context);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
