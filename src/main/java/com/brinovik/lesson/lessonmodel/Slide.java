/*
 * Gson fills every field from a slide's JSON, and which fields carry data depends on slide_type.
 * The content and solution lists use the same content-element type that each SlideOption holds.
 * There are only getters, so a slide is never changed after parsing.
 */
package com.brinovik.lesson.lessonmodel;

import com.brinovik.ahaguru.model.AnswerFormat;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.model.MatrixPuzzle;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One slide. Types: 1 multiple choice, 2 content, 3 fill-up, 4 two options, 5 matrix puzzle, 6 mix and match.
 */
public class Slide {
    @SerializedName("slide_id")
    private int slideId;
    @SerializedName("slide_type")
    private int slideType;
    @SerializedName("content")
    private ArrayList<ContentElement> content;
    @SerializedName("options")
    private ArrayList<SlideOption> options;
    @SerializedName("correct_answer")
    private String correctAnswer;
    @SerializedName("fillup_type")
    private int fillupType;
    @SerializedName("answer_format")
    private AnswerFormat answerFormat;
    @SerializedName("solution")
    private ArrayList<ContentElement> solution;
    @SerializedName("coins")
    private int coins;
    /**
     * A nested "matrix_puzzle" object maps onto this type; Gson leaves it null when the key is
     * absent.
     */
    @SerializedName("matrix_puzzle")
    private MatrixPuzzle matrixPuzzle;
    /**
     * A JSON boolean. Gson expects true or false here, or their string forms, and a number such as
     * 1 fails to parse. The getter keeps the name isRotatable.
     */
    @SerializedName("is_rotatable")
    private boolean isRotatable;
    @SerializedName("statements")
    private ArrayList<String> statements;
    @SerializedName("match_options")
    private ArrayList<String> matchOptions;

    public int getSlideId() {
        return slideId;
    }

    public int getSlideType() {
        return slideType;
    }

    public ArrayList<ContentElement> getContent() {
        return content;
    }

    public ArrayList<SlideOption> getOptions() {
        return options;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public int getFillupType() {
        return fillupType;
    }

    public AnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public ArrayList<ContentElement> getSolution() {
        return solution;
    }

    public int getCoins() {
        return coins;
    }

    public MatrixPuzzle getMatrixPuzzle() {
        return matrixPuzzle;
    }

    public boolean isRotatable() {
        return isRotatable;
    }

    public ArrayList<String> getStatements() {
        return statements;
    }

    public ArrayList<String> getMatchOptions() {
        return matchOptions;
    }

}
