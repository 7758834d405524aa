package com.brinovik.ahaguru.model;

import java.util.ArrayList;

/** Like and comment counts of one question of the day, with its new comments. */
public class AFTDLikeElement {

    private int aftd_id;
    private int question_like_count;
    private int comments_count;
    private ArrayList<CommentClass> comments;

    public int getAftd_id() {
        return aftd_id;
    }

    public int getQuestion_like_count() {
        return question_like_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public ArrayList<CommentClass> getComments() {
        return comments;
    }
}
