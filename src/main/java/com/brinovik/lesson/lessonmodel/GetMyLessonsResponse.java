/*
 * Models the getMyLessons reply: status, message, a last-updated int and the course list under
 * "data". Gson fills it from text, and through toJson and fromJson the same object can be written
 * out and read back.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply to getMyLessons: the user's courses with sections and lessons.
 */
public class GetMyLessonsResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    /**
     * Parsed as an int, so Gson rejects a number outside the int range instead of truncating it.
     */
    @SerializedName("last_updated")
    private int lastUpdated;
    @SerializedName("data")
    private ArrayList<Course> courses;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static GetMyLessonsResponse fromJson(String json) {
        return new Gson().fromJson(json, GetMyLessonsResponse.class);
    }

}
