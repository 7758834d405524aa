/*
 * Read-only feedback form: a form id and its questions, which can be converted to and from JSON
 * with Gson.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A lesson feedback form (LSN_TABLE_FEEDBACK_FORM).
 */
public class FeedbackForm {
    @SerializedName("form_id")
    private int formId;
    @SerializedName("questions")
    private ArrayList<FeedbackQuestion> questions;

    public int getFormId() {
        return formId;
    }

    public ArrayList<FeedbackQuestion> getQuestions() {
        return questions;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static FeedbackForm fromJson(String json) {
        // Malformed JSON makes Gson throw JsonSyntaxException rather than return null.
        return new Gson().fromJson(json, FeedbackForm.class);
    }

}
