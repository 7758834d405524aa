package com.brinovik.group.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The clans FloatingActionButton with its label view made public (the library keeps it package-private). */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The label the menu created for this button (null outside a FloatingActionMenu). */
    public TextView getLabelView() {
        return (TextView) getTag(com.github.clans.fab.R.id.fab_label);
    }
}
