/*
 * Holds a lesson-detail reply as parsed by Gson: a status code, a message and the lesson under the
 * "data" key, each read back through a getter.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getLessonDetailsByID.
 */
public class GetLessonDetailResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Lesson lesson;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Lesson getLesson() {
        return lesson;
    }

}
