package com.brinovik.group.groupmodel;

public class AddPostAPIResponseData {
    private int server_post_id;
    private int groupId;
    private long createdTimestamp;

    public int getServer_post_id() { return server_post_id; }
    public void setServer_post_id(int server_post_id) { this.server_post_id = server_post_id; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public long getCreatedTimestamp() { return createdTimestamp; }
    public void setCreatedTimestamp(long createdTimestamp) { this.createdTimestamp = createdTimestamp; }
}
