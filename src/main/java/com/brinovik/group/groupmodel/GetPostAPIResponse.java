/*
 * A batch of a group's posts, with a sync time and an isLastPostSet flag. The group table records
 * a flag of the same name.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class GetPostAPIResponse extends BaseAPIResponse {
    private int last_sync_time;
    private boolean isLastPostSet;
    private ArrayList<Post> posts;

    public int getLast_sync_time() { return last_sync_time; }
    public boolean isLastPostSet() { return isLastPostSet; }
    public ArrayList<Post> getPosts() { return posts; }
}
