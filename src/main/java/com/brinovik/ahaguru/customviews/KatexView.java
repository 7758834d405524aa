package com.brinovik.ahaguru.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows a text with KaTeX formulas between $$..$$ (display) or $..$ (inline) in a WebView: the page
 * loads KaTeX and its auto-render extension from the app's assets (katex/), which typeset the
 * formulas once the page has loaded.
 */
public class KatexView extends WebView {

    private static final String ASSETS = "file:///android_asset/katex/";

    public KatexView(Context context) {
        super(context);
        init();
    }

    public KatexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setDisplayText(String text) {
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<link rel=\"stylesheet\" href=\"" + ASSETS + "katex.min.css\"/>"
                + "<script src=\"" + ASSETS + "katex.min.js\"></script>"
                + "<script src=\"" + ASSETS + "contrib/auto-render.min.js\"></script></head>"
                + "<body style=\"margin:0\" onload=\"renderMathInElement(document.body, {delimiters: ["
                + "{left: '$$', right: '$$', display: true}, {left: '$', right: '$', display: false}]})\">"
                + (text == null ? "" : text) + "</body></html>";
        loadDataWithBaseURL(ASSETS, html, "text/html", "utf-8", null);
    }
}
