/*
 * fromJson and toJson form a round trip through a plain Gson, so the stored JSON uses the
 * annotated keys.
 */
package com.brinovik.schoollesson.schoollessonmodel;

import com.brinovik.lesson.lessonmodel.Lesson;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One school with the lessons it offers; stored whole as JSON in SL_SCHOOL_LESSON_LIST.
 */
public class SchoolLesson {

    @SerializedName("school")
    private School school;

    /**
     * This stays null when the reply has no "lessons" key, and getLessons then returns null.
     */
    @SerializedName("lessons")
    private ArrayList<Lesson> lessons = null;

    /**
     * Gson returns null for a null or empty string, so callers must check the result.
     */
    public static SchoolLesson fromJson(String json) {
        return new Gson().fromJson(json, SchoolLesson.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }
}
