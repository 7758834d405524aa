package com.brinovik.ahaguru.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows a text that may hold HTML and KaTeX markup. The text is displayed as HTML; the KaTeX
 * script is not bundled, so formulas show as their source.
 */
public class KatexView extends WebView {

    public KatexView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public KatexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setDisplayText(String text) {
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + (text == null ? "" : text) + "</body></html>";
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
