/*
 * Collects bookmarks and their SyncData pairs through setters and serializes both in one JSON
 * object with toJson. There are no getters, so nothing reads them back from this class.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Body of manageMyBookmarks.
 */
public class MyCourseBookmarkData {
    @SerializedName("bookmarks")
    private ArrayList<Bookmark> bookmarks;
    @SerializedName("sync_data")
    private ArrayList<SyncData> syncData;

    public void setBookmarks(ArrayList<Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setSyncData(ArrayList<SyncData> syncData) {
        this.syncData = syncData;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
