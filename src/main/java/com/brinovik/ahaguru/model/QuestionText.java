/*
 * Holds an old-format question's text, image references, correct answer and mark. Gson matches
 * every key to its field name except "correct_answer", so the second image's key must be spelled
 * "xhpi".
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class QuestionText {

    private String text;
    private String image;
    private String xhpi;
    @SerializedName("correct_answer")
    private String correctAnswer;
    private int mark;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getXhpi() {
        return xhpi;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public int getMark() {
        return mark;
    }
}
