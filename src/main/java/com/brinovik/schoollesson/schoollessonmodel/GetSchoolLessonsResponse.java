/*
 * Gson fills these four fields from the reply's JSON keys, and the class only reads them back.
 */
package com.brinovik.schoollesson.schoollessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the getSchoolLessons / getAllSchoolLessons replies.
 */
public class GetSchoolLessonsResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private GetSchoolLessonsResponseData getSchoolLessonsResponseData;

    /**
     * When the key is absent, Gson leaves this at 0.
     */
    @SerializedName("last_updated")
    private int lastUpdated;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetSchoolLessonsResponseData getGetSchoolLessonsResponseData() {
        return getSchoolLessonsResponseData;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }
}
