/*
 * Holds a reply whose "sync_data" lists SyncData pairs. Each pair's row id and counter match the
 * two int arguments of updateServerSyncCounter and updateBMServerSyncCounter.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Reply to sendLessonResponse / manageMyBookmarks: the rows the server stored.
 */
public class SendLessonResponseAPIResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("sync_data")
    private ArrayList<SyncData> syncDataArray;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<SyncData> getSyncDataArray() {
        return syncDataArray;
    }

}
