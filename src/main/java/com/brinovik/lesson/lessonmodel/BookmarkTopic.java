/*
 * Read-only pair of an admin topic id and name, filled only by Gson.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * An admin bookmark topic.
 */
public class BookmarkTopic {
    @SerializedName("topic_id")
    private int topicId;
    @SerializedName("topic_name")
    private String topicName;

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

}
