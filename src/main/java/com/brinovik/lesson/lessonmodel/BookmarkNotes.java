/*
 * Holds a bookmark's notes text, user topic, topic id and title, and converts them to and from
 * JSON with Gson using the annotated keys.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A bookmark's topic, title and notes; stored as JSON in LSN_USER_BM_NOTES.
 */
public class BookmarkNotes {
    /**
     * Null fields are left out of toJson output by Gson's default settings.
     */
    @SerializedName("notes_text")
    private String notesText;
    @SerializedName("user_topic")
    private String userTopic;
    /**
     * Stays 0 when the JSON has no "topic_id" key.
     */
    @SerializedName("topic_id")
    private int topicId;
    @SerializedName("bookmark_title")
    private String bookmarkTitle;

    public String getNotesText() {
        return notesText;
    }

    public void setNotesText(String notesText) {
        this.notesText = notesText;
    }

    public String getUserTopic() {
        return userTopic;
    }

    public void setUserTopic(String userTopic) {
        this.userTopic = userTopic;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getBookmarkTitle() {
        return bookmarkTitle;
    }

    public void setBookmarkTitle(String bookmarkTitle) {
        this.bookmarkTitle = bookmarkTitle;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static BookmarkNotes fromJson(String json) {
        // Keys missing from the JSON leave the field at its default: null for the strings and 0
        // for topicId.
        return new Gson().fromJson(json, BookmarkNotes.class);
    }

}
