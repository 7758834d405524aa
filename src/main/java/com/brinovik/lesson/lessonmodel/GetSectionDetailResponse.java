/*
 * Holds a section-detail reply as parsed by Gson: a status code, a message and the section under
 * the "data" key, each read through a getter.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getSectionDetailsByID.
 */
public class GetSectionDetailResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Section section;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Section getSection() {
        return section;
    }

}
