/*
 * Holds the reply to a feedback upload: status, message and the stored row id, which is the same
 * id that LessonDatabaseManager.setFeedbackSyncd takes.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to sendFeedBackResponse.
 */
public class SendUserFeedbackAPIResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("syncd_row_id")
    private int syncdRowId;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getSyncdRowId() {
        return syncdRowId;
    }

}
