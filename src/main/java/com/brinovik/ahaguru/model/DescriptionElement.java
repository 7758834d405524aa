/*
 * One section of a description: a heading, body text and an image reference. Each is read by Gson
 * from its description_ key and is null when absent.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class DescriptionElement {

    @SerializedName("description_heading")
    private String descriptionHeading;
    @SerializedName("description_text")
    private String descriptionText;
    @SerializedName("description_image")
    private String descriptionImage;

    public String getDescriptionHeading() {
        return descriptionHeading;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getDescriptionImage() {
        return descriptionImage;
    }
}
