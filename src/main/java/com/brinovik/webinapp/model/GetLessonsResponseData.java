package com.brinovik.webinapp.model;

import com.brinovik.lesson.lessonmodel.Section;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the sections (with their lessons) of a web-in-app course; SectionLessonList gets
 * it as JSON.
 */
public class GetLessonsResponseData {

    @SerializedName("section_lessons")
    private ArrayList<Section> sectionLessons = null;

    public static GetLessonsResponseData fromJson(String json) {
        return new Gson().fromJson(json, GetLessonsResponseData.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ArrayList<Section> getSectionLessons() {
        return sectionLessons;
    }
}
