package com.brinovik.webinapp.model;

import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the user's earlier work on a web-in-app element: test completion (1 = completed),
 * time taken in seconds and the answers per slide.
 */
public class WebInAppElementResponse {

    @SerializedName("test_completion_status")
    private int testCompletionStatus;

    @SerializedName("time_taken")
    private int timeTaken;

    @SerializedName("element_slide_responses")
    private ArrayList<ElementResponse> elementSlideResponses = null;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getTestCompletionStatus() {
        return testCompletionStatus;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public ArrayList<ElementResponse> getElementSlideResponses() {
        return elementSlideResponses;
    }
}
