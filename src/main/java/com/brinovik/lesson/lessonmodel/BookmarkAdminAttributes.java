/*
 * Read-only holder for a course's admin bookmark topics and their last-updated value. It has no
 * setters, so the fields are only filled by Gson deserialization.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Admin topics of a course's bookmarks (LSN_TABLE_COURSE_BOOKMARK, LSN_TABLE_BOOKMARK_ADMIN_TOPIC).
 */
public class BookmarkAdminAttributes {
    @SerializedName("topics")
    private ArrayList<BookmarkTopic> topics;
    @SerializedName("last_updated")
    private int lastUpdated;

    public ArrayList<BookmarkTopic> getTopics() {
        return topics;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }

}
