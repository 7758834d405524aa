package com.brinovik.webinapp.model;

import com.brinovik.lesson.lessonmodel.Element;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the elements of a web-in-app lesson; LessonElementsPage gets it as JSON.
 */
public class GetElementsForLessonResponseData {

    @SerializedName("elements")
    private ArrayList<Element> elements = null;

    public static GetElementsForLessonResponseData fromJson(String json) {
        return new Gson().fromJson(json, GetElementsForLessonResponseData.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ArrayList<Element> getElements() {
        return elements;
    }
}
