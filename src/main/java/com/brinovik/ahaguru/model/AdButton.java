/*
 * A button label and its link, read by Gson from button_text and button_link.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class AdButton {

    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("button_link")
    private String buttonLink;

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }
}
