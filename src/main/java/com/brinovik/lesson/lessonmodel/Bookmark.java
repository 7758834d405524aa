/*
 * Gson-mapped bookmark record that ties a row id, a pointer to the bookmarked place, the user's
 * notes, a sync counter and a deleted flag together. toJson writes the whole object, with the
 * pointer and notes nested under their own keys.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A user's bookmark of a slide (LSN_TABLE_USER_BOOKMARK).
 */
public class Bookmark {
    @SerializedName("row_id")
    private int rowId;
    @SerializedName("bookmark_pointer")
    private BookmarkPointer bookmarkPointer;
    @SerializedName("bookmark_notes")
    private BookmarkNotes bookmarkNotes;
    @SerializedName("app_sync_counter")
    private int appSyncCounter;
    /**
     * Read through isDeleted() and written through setDeleted(), while the JSON key stays
     * "is_deleted".
     */
    @SerializedName("is_deleted")
    private boolean isDeleted;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public BookmarkPointer getBookmarkPointer() {
        return bookmarkPointer;
    }

    public void setBookmarkPointer(BookmarkPointer bookmarkPointer) {
        this.bookmarkPointer = bookmarkPointer;
    }

    public BookmarkNotes getBookmarkNotes() {
        return bookmarkNotes;
    }

    public void setBookmarkNotes(BookmarkNotes bookmarkNotes) {
        this.bookmarkNotes = bookmarkNotes;
    }

    public int getAppSyncCounter() {
        return appSyncCounter;
    }

    public void setAppSyncCounter(int appSyncCounter) {
        this.appSyncCounter = appSyncCounter;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * A new Gson is made on each call. By default Gson leaves out null fields, so a bookmark
     * without notes has no "bookmark_notes" key.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

}
