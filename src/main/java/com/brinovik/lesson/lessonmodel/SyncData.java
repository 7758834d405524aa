/*
 * Pairs a row id with a sync counter. The server's reply lists one pair per stored row, and the
 * counter is what updateServerSyncCounter or updateBMServerSyncCounter write as that row's server
 * counter.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * A (row id, sync counter) pair exchanged with the server.
 */
public class SyncData {
    @SerializedName("row_id")
    private int rowId;
    @SerializedName("sync_counter")
    private int syncCounter;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getSyncCounter() {
        return syncCounter;
    }

    public void setSyncCounter(int syncCounter) {
        this.syncCounter = syncCounter;
    }

}
