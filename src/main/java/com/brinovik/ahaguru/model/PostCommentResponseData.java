/*
 * Carries the values the server returns for a posted comment. It pairs the app's comment_row_id
 * and sync_row_id with the server's comment id and timestamp, plus like elements, and every JSON
 * key matches its field name.
 */
package com.brinovik.ahaguru.model;

import java.util.ArrayList;

public class PostCommentResponseData {

    private int comment_row_id;
    private int server_comment_id;
    private long server_timestamp;
    private int sync_row_id;
    private ArrayList<AFTDLikeElement> aftd_like_elements;

    public int getComment_row_id() {
        return comment_row_id;
    }

    public int getServer_comment_id() {
        return server_comment_id;
    }

    public long getServer_timestamp() {
        return server_timestamp;
    }

    public int getSync_row_id() {
        return sync_row_id;
    }

    public ArrayList<AFTDLikeElement> getAftd_like_elements() {
        return aftd_like_elements;
    }
}
