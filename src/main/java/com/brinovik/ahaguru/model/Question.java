/*
 * Models one question of the day as read from JSON, holding ids and counts next to the two
 * question bodies. A reader picks the format by testing questionMainNewFormat for null, because
 * Gson leaves it null when its key is missing.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.IOException;

/** A question of the day: the old format (questionMain) or the new one (questionMainNewFormat, null for old questions). */
public class Question {

    private int aftd_id;
    /**
     * id is kept as a String while aftd_id is an int, each as the JSON gives it.
     */
    private String id;
    @SerializedName("qn_type")
    private String qnType;
    private int question_like_count;
    private int comments_count;
    @SerializedName("question_main")
    private QuestionMain questionMain;
    @SerializedName("question_main_new_format")
    private QuestionMainNewFormat questionMainNewFormat;

    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }

    public static Question fromJson(String json) {
        return new Gson().fromJson(json, Question.class);
    }

    public int getAftd_id() {
        return aftd_id;
    }

    public String getId() {
        return id;
    }

    public String getQnType() {
        return qnType;
    }

    public int getQuestion_like_count() {
        return question_like_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public QuestionMain getQuestionMain() {
        return questionMain;
    }

    public QuestionMainNewFormat getQuestionMainNewFormat() {
        return questionMainNewFormat;
    }
}
