/*
 * Holds a course-detail reply as parsed by Gson: a status code, a message and the course under the
 * "data" key, each read back only through a getter.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getCourseDetailsByID.
 */
public class GetCourseDetailResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Course course;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Course getCourse() {
        return course;
    }

}
