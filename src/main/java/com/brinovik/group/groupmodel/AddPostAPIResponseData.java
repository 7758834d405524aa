/*
 * Payload of the add-post reply: the id the server gave the new post, its group id and its
 * creation timestamp.
 */
package com.brinovik.group.groupmodel;

public class AddPostAPIResponseData {
    private int server_post_id;
    private int groupId;
    private long createdTimestamp;

    public int getServer_post_id() { return server_post_id; }
    public int getGroupId() { return groupId; }
    public long getCreatedTimestamp() { return createdTimestamp; }
}
