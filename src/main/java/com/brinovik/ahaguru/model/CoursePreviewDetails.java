/*
 * Pairs the user's current state of a course with its preview info, under current_info_container
 * and preview_info_container. The setters let either half be replaced before toJson writes the
 * pair out.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CoursePreviewDetails {

    @SerializedName("current_info_container")
    private CurrentInfoContainer currentInfoContainer;
    @SerializedName("preview_info_container")
    private PreviewInfoContainer previewInfoContainer;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public CurrentInfoContainer getCurrentInfoContainer() {
        return currentInfoContainer;
    }

    public void setCurrentInfoContainer(CurrentInfoContainer currentInfoContainer) {
        this.currentInfoContainer = currentInfoContainer;
    }

    public PreviewInfoContainer getPreviewInfoContainer() {
        return previewInfoContainer;
    }

    public void setPreviewInfoContainer(PreviewInfoContainer previewInfoContainer) {
        this.previewInfoContainer = previewInfoContainer;
    }
}
