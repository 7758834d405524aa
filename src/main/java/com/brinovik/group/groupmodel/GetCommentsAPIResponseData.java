/*
 * Comments of one post with their total count and who closed the post for comments. The same shape
 * is nested in the send-comment reply as commentsArray.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetCommentsAPIResponseData {
    private int commentsCount;
    private int postClosedForCommentsBy;
    private ArrayList<Comment> comments;

    public int getCommentsCount() { return commentsCount; }
    public int getPostClosedForCommentsBy() { return postClosedForCommentsBy; }
    public ArrayList<Comment> getComments() { return comments; }
}
