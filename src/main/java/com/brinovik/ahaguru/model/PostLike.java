/*
 * Builds the like request body through setters and serializes it with Gson, which uses the field
 * names exactly as written as the JSON keys.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;

/** Body of /api/post_question_like.json and /api/post_comment_like.json. */
public class PostLike {

    private int aftd_id;
    private int user_id;
    private int server_comment_id;
    private int question_id;
    private int sync_row_id;

    /**
     * All five int fields are always written, so any id that was never set goes out as 0.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Reads such a body back into an object; keys missing from the input leave their fields at 0.
     */
    public static PostLike fromJson(String json) {
        return new Gson().fromJson(json, PostLike.class);
    }

    public void setAftd_id(int aftd_id) {
        this.aftd_id = aftd_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getServer_comment_id() {
        return server_comment_id;
    }

    public void setServer_comment_id(int server_comment_id) {
        this.server_comment_id = server_comment_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getSync_row_id() {
        return sync_row_id;
    }

    public void setSync_row_id(int sync_row_id) {
        this.sync_row_id = sync_row_id;
    }
}
