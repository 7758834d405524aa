/*
 * Has the same JSON shape and nested GetLessonResponseData as GetLessonResponse: status, message
 * and the download details under "data", all read back through getters.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getMyResponse: where to download the user's response pack.
 */
public class GetLessonResponseAPIResponse {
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
