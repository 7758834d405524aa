/*
 * One comment, used both as a request body and as parsed from replies. No field has a
 * SerializedName, so each JSON key is the field name itself. It carries a local row id beside the
 * server's id, and a timestamp from each side.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;

/** A comment on a question of the day; body of /api/post_comments.json. */
public class CommentClass {

    private int aftd_id;
    /**
     * This field has only a setter; it is read back only through toJson's output.
     */
    private int question_id;
    private int user_id;
    private String comment_user_name;
    private String comment_text;
    /**
     * The local row id is kept apart from server_comment_id. Both are 0 until set.
     */
    private long comment_row_id;
    private int server_comment_id;
    /**
     * server_timestamp and app_timestamp are separate long times, and each stays 0 until set.
     */
    private long server_timestamp;
    private long app_timestamp;
    /**
     * The getter is named is_my_comment(), but Gson still uses the field name is_my_comment as the
     * key.
     */
    private boolean is_my_comment;
    private int sync_row_id;
    /**
     * There is no getter, so this value leaves the object only through toJson.
     */
    private long max_comment_id;

    /**
     * Zero ids and false flags are written out. Gson by default leaves out only null strings.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Keys missing from the JSON leave their fields at 0, false or null.
     */
    public static CommentClass fromJson(String json) {
        return new Gson().fromJson(json, CommentClass.class);
    }

    public int getAftd_id() {
        return aftd_id;
    }

    public void setAftd_id(int aftd_id) {
        this.aftd_id = aftd_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getComment_user_name() {
        return comment_user_name;
    }

    public void setComment_user_name(String comment_user_name) {
        this.comment_user_name = comment_user_name;
    }

    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public long getComment_row_id() {
        return comment_row_id;
    }

    public void setComment_row_id(long comment_row_id) {
        this.comment_row_id = comment_row_id;
    }

    public int getServer_comment_id() {
        return server_comment_id;
    }

    public void setServer_comment_id(int server_comment_id) {
        this.server_comment_id = server_comment_id;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public void setServer_timestamp(long server_timestamp) {
        this.server_timestamp = server_timestamp;
    }

    public long getApp_timestamp() {
        return app_timestamp;
    }

    public void setApp_timestamp(long app_timestamp) {
        this.app_timestamp = app_timestamp;
    }

    public boolean is_my_comment() {
        return is_my_comment;
    }

    public void setIs_my_comment(boolean is_my_comment) {
        this.is_my_comment = is_my_comment;
    }

    public int getSync_row_id() {
        return sync_row_id;
    }

    public void setSync_row_id(int sync_row_id) {
        this.sync_row_id = sync_row_id;
    }

    public void setMax_comment_id(long max_comment_id) {
        this.max_comment_id = max_comment_id;
    }
}
