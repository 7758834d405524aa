package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

/** The button of a featured item: the link, its label and colour, and whether it opens in the app's web view. */
public class ActionURL {

    private String url;
    @SerializedName("display_text")
    private String displayText;
    @SerializedName("bg_color")
    private String bgColor;
    @SerializedName("use_webview")
    private boolean useWebview;

    public String getUrl() {
        return url;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getBgColor() {
        return bgColor;
    }

    public boolean getUseWebview() {
        return useWebview;
    }
}
