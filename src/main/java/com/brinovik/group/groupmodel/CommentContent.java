/*
 * Text and image URL of a comment. GroupDatabaseManager stores them as two separate columns, and
 * getCommentsFromDB always builds this object on reading, so it is never null there.
 */
package com.brinovik.group.groupmodel;

import java.io.Serializable;

public class CommentContent implements Serializable {
    private String commentText;
    private String imageURL;

    public String getCommentText() { return commentText; }
    public void setCommentText(String commentText) { this.commentText = commentText; }
    public String getImageURL() { return imageURL; }
    public void setImageURL(String imageURL) { this.imageURL = imageURL; }
}
