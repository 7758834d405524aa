/*
 * Holds a getLesson reply as parsed by Gson. The download details sit in a nested
 * GetLessonResponseData under "data", which getGetLessonResponseData returns.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getLesson: where to download the lesson pack.
 */
public class GetLessonResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private GetLessonResponseData getLessonResponseData;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetLessonResponseData getGetLessonResponseData() {
        return getLessonResponseData;
    }

}
