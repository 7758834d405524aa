/*
 * Holds a getMyBookmarks reply as parsed by Gson: status, message and, under "data", a
 * GetMyBookmarkResponseData with the admin topics and the bookmark list.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getMyBookmarks.
 */
public class GetMyBookmarkResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private GetMyBookmarkResponseData getMyBookmarkResponseData;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetMyBookmarkResponseData getGetMyBookmarkResponseData() {
        return getMyBookmarkResponseData;
    }

}
