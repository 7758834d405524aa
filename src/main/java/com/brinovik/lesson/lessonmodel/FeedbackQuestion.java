/*
 * Read-only feedback question filled by Gson: id, text, type and an option list. The type tells
 * which way of answering applies.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Question type 1 = pick one of the options, 2 = free text.
 */
public class FeedbackQuestion {
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("question_text")
    private String questionText;
    @SerializedName("question_type")
    private int questionType;
    /**
     * Null when the JSON has no "options" key.
     */
    @SerializedName("options")
    private ArrayList<String> options;

    public int getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public int getQuestionType() {
        return questionType;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

}
