/*
 * Holds one comment on a post, as GroupDatabaseManager stores it and reads it back in timestamp
 * order. It implements Serializable together with CommentContent, so a whole comment can be
 * serialized. addCommentstoDB overwrites serverPostId with the post being synced and sets isNew
 * before storing: 1 only for other users' comments on an incremental sync.
 */
package com.brinovik.group.groupmodel;

import java.io.Serializable;

public class Comment implements Serializable {
    /**
     * A value of 0 or less means there is no server id yet; addCommentToDB then detects a
     * duplicate by post, author and timestamp instead of by this id.
     */
    private int serverCommentId;
    private int serverPostId;
    private int groupId;
    private int userId;
    private String commentUserName;
    private int commentType;
    private int commentedAs;
    private long serverTimestamp;
    /**
     * 1 marks a comment that has not been seen; resetNewCommentFlag sets it back to 0 for every
     * comment of the post at once.
     */
    private int isNew;
    private int lastSyncTime;
    private CommentContent commentContent;

    public int getServerCommentId() { return serverCommentId; }
    public void setServerCommentId(int serverCommentId) { this.serverCommentId = serverCommentId; }
    public int getServerPostId() { return serverPostId; }
    public void setServerPostId(int serverPostId) { this.serverPostId = serverPostId; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getCommentUserName() { return commentUserName; }
    public void setCommentUserName(String commentUserName) { this.commentUserName = commentUserName; }
    public int getCommentType() { return commentType; }
    public void setCommentType(int commentType) { this.commentType = commentType; }
    public int getCommentedAs() { return commentedAs; }
    public void setCommentedAs(int commentedAs) { this.commentedAs = commentedAs; }
    public long getServerTimestamp() { return serverTimestamp; }
    public void setServerTimestamp(long serverTimestamp) { this.serverTimestamp = serverTimestamp; }
    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; }
    public void setLastSyncTime(int lastSyncTime) { this.lastSyncTime = lastSyncTime; }
    public CommentContent getCommentContent() { return commentContent; }
    public void setCommentContent(CommentContent commentContent) { this.commentContent = commentContent; }
}
