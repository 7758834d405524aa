package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Download data of a lesson pack or a response pack.
 */
public class GetLessonResponseData {
    @SerializedName("file_url")
    private String fileURL;
    @SerializedName("is_response_available")
    private int isResponseAvailable;

    public String getFileURL() {
        return fileURL;
    }

    public int getIsResponseAvailable() {
        return isResponseAvailable;
    }

}
