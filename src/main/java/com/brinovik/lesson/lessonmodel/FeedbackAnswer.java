/*
 * Write-only pair of a question id and an answer. It has no getters, so its values are only read
 * back when Gson serializes it.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a feedback form.
 */
public class FeedbackAnswer {
    @SerializedName("question_id")
    private int questionId;
    @SerializedName("answer")
    private String answer;

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
