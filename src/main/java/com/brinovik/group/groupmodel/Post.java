/*
 * One group post, as the server sends it and as GroupDatabaseManager stores it; toJson serializes
 * the whole object through Gson. The manager stores the post body in post_content as one JSON
 * column, and each counter and flag in a column of its own. isNew, newResponseCount and
 * newCommentCount are local unseen markers that feed the group's counters. myResponse is not
 * stored with the post: getPostDetails and getGroupPosts attach it from the response table on
 * reading.
 */
package com.brinovik.group.groupmodel;

import com.google.gson.Gson;

public class Post {
    private int server_post_id;
    private int server_group_id;
    private int post_type;
    private PostContent post_content;
    private int created_by;
    private int createdAs;
    /**
     * This value is also stored as the reminder time when remindedTimestamp is 0, so posts that
     * were never reminded sort by their creation time.
     */
    private long createdTimestamp;
    private int closedBy;
    private int commentCount;
    /**
     * 0 means no reminder. A non-zero value on a stored, unseen post can make that post new again
     * in addPost_to_db.
     */
    private int remindedBy;
    private long remindedTimestamp;
    /**
     * 1 while the post is unseen; resetNewPostFlag sets it to 0 and lowers the group's new-post
     * count by one.
     */
    private int isNew;
    private int members_read_count;
    private int members_response_count;
    private int newResponseCount;
    private int newCommentCount;
    /**
     * One of LZConstants.POST_UNREAD, POST_VIEWED or POST_READ_RECEIPT_SENT.
     * getAllUnsentReadReceiptPostIds selects posts that are still POST_VIEWED.
     */
    private int user_read_status;
    private MemberResponse myResponse;

    public int getServer_post_id() { return server_post_id; }
    public void setServer_post_id(int server_post_id) { this.server_post_id = server_post_id; }
    public int getServer_group_id() { return server_group_id; }
    public void setServer_group_id(int server_group_id) { this.server_group_id = server_group_id; }
    public int getPost_type() { return post_type; }
    public void setPost_type(int post_type) { this.post_type = post_type; }
    public PostContent getPost_content() { return post_content; }
    public void setPost_content(PostContent post_content) { this.post_content = post_content; }
    public int getCreated_by() { return created_by; }
    public void setCreated_by(int created_by) { this.created_by = created_by; }
    public int getCreatedAs() { return createdAs; }
    public void setCreatedAs(int createdAs) { this.createdAs = createdAs; }
    public long getCreatedTimestamp() { return createdTimestamp; }
    public void setCreatedTimestamp(long createdTimestamp) { this.createdTimestamp = createdTimestamp; }
    public int getClosedBy() { return closedBy; }
    public void setClosedBy(int closedBy) { this.closedBy = closedBy; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
    public int getRemindedBy() { return remindedBy; }
    public void setRemindedBy(int remindedBy) { this.remindedBy = remindedBy; }
    public long getRemindedTimestamp() { return remindedTimestamp; }
    public void setRemindedTimestamp(long remindedTimestamp) { this.remindedTimestamp = remindedTimestamp; }
    public int getIsNew() { return isNew; }
    public void setIsNew(int isNew) { this.isNew = isNew; }
    public int getMembers_read_count() { return members_read_count; }
    public void setMembers_read_count(int members_read_count) { this.members_read_count = members_read_count; }
    public int getMembers_response_count() { return members_response_count; }
    public void setMembers_response_count(int members_response_count) { this.members_response_count = members_response_count; }
    public int getNewResponseCount() { return newResponseCount; }
    public void setNewResponseCount(int newResponseCount) { this.newResponseCount = newResponseCount; }
    public int getNewCommentCount() { return newCommentCount; }
    public void setNewCommentCount(int newCommentCount) { this.newCommentCount = newCommentCount; }
    public int getUser_read_status() { return user_read_status; }
    public void setUser_read_status(int user_read_status) { this.user_read_status = user_read_status; }
    public MemberResponse getMyResponse() { return myResponse; }
    public void setMyResponse(MemberResponse myResponse) { this.myResponse = myResponse; }
    public String toJson() { return new Gson().toJson(this); }
}
