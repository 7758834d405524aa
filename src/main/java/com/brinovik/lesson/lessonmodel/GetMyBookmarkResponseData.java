/*
 * Groups the two parts of a bookmark reply: the admin topic attributes under "admin_attributes"
 * and the bookmark list under "bookmarks". Either part is null when its key is missing.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The course's admin bookmark topics and the user's bookmarks.
 */
public class GetMyBookmarkResponseData {
    @SerializedName("admin_attributes")
    private BookmarkAdminAttributes bookmarkAdminAttributes;
    @SerializedName("bookmarks")
    private ArrayList<Bookmark> bookmarks;

    public BookmarkAdminAttributes getBookmarkAdminAttributes() {
        return bookmarkAdminAttributes;
    }

    public ArrayList<Bookmark> getBookmarks() {
        return bookmarks;
    }

}
