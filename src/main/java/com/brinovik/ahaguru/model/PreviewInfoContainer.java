/*
 * Round-trips a course preview through Gson. fromJson fills the four parts from their snake_case
 * keys and toJson writes them back under the same keys, so toJson output parses again with
 * fromJson.
 */
package com.brinovik.ahaguru.model;

import com.brinovik.lesson.lessonmodel.Lesson;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.IOException;
import java.util.ArrayList;

/** What a course preview shows: name, basic info (as a featured item), free lessons and descriptions. */
public class PreviewInfoContainer {

    @SerializedName("course_masters")
    private CourseMasters courseMasters;
    @SerializedName("course_basic_info")
    private ItemContent courseBasicInfo;
    @SerializedName("free_lessons")
    private ArrayList<Lesson> freeLessons;
    @SerializedName("course_descriptions")
    private ArrayList<DescriptionElement> courseDescriptions;

    /**
     * Gson.toJson declares no checked exception, yet this throws clause still makes every caller
     * handle or declare IOException.
     */
    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }

    public static PreviewInfoContainer fromJson(String json) {
        // Each call builds a new Gson, and any part missing from the JSON comes back null.
        return new Gson().fromJson(json, PreviewInfoContainer.class);
    }

    public CourseMasters getCourseMasters() {
        return courseMasters;
    }

    public ItemContent getCourseBasicInfo() {
        return courseBasicInfo;
    }

    public ArrayList<Lesson> getFreeLessons() {
        return freeLessons;
    }

    public ArrayList<DescriptionElement> getCourseDescriptions() {
        return courseDescriptions;
    }
}
