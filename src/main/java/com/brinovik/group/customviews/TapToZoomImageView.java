package com.brinovik.group.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.brinovik.ahaguru.customviews.AhaImageView;

/**
 * An AhaImageView (a tap opens the zoomed image in R.id.container of the host activity) that also
 * takes a plain URL.
 */
public class TapToZoomImageView extends AhaImageView {

    public TapToZoomImageView(Context context) {
        super(context);
    }

    public TapToZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TapToZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUrl(String url) {
        setUrl(url, false);
    }
}
