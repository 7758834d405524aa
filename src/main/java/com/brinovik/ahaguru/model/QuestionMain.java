/*
 * Holds the parts of an old-format question body, each a nested object or list that Gson fills
 * from its key and leaves null when the key is absent; answerImage is read from "answer_image"
 * into an AnswerFormat.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class QuestionMain {

    @SerializedName("question_text")
    private QuestionText questionText;
    @SerializedName("answer_image")
    private AnswerFormat answerImage;
    private ArrayList<Option> option;
    private Solution solution;

    public QuestionText getQuestionText() {
        return questionText;
    }

    public AnswerFormat getAnswerImage() {
        return answerImage;
    }

    public ArrayList<Option> getOption() {
        return option;
    }

    public Solution getSolution() {
        return solution;
    }
}
