package com.brinovik.webinapp.model;

import com.brinovik.lesson.lessonmodel.Slide;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the slides of a web-in-app element with the user's earlier answers to them;
 * SlideActivity gets it as JSON.
 */
public class GetElementResponseData {

    @SerializedName("slides")
    private ArrayList<Slide> slides = null;

    @SerializedName("element_response")
    private WebInAppElementResponse elementResponse;

    public static GetElementResponseData fromJson(String json) {
        return new Gson().fromJson(json, GetElementResponseData.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ArrayList<Slide> getSlides() {
        return slides;
    }

    public WebInAppElementResponse getElementResponse() {
        return elementResponse;
    }
}
