/*
 * Pairs a slide's stored response with its row id and slide id. toJson writes the response as a
 * nested object under "slide_response".
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A stored slide response with its row id, as sent to the server.
 */
public class ElementResponse {
    @SerializedName("row_id")
    private int rowId;
    @SerializedName("slide_id")
    private int slideId;
    /**
     * Nested, so its own annotated keys are written inside this object, not beside rowId.
     */
    @SerializedName("slide_response")
    private SlideResponse slideResponse;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getSlideId() {
        return slideId;
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    public SlideResponse getSlideResponse() {
        return slideResponse;
    }

    public void setSlideResponse(SlideResponse slideResponse) {
        this.slideResponse = slideResponse;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
