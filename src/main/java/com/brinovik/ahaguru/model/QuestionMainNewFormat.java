/*
 * Holds a new-format question body: three plain strings about the question, then structured text,
 * answer format, options and solution. The keys "question_text" and "solution" are the same names
 * the old format uses, but here they map to QuestionTextNewFormat and SolutionNewFormat, so the
 * two body classes parse differently.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class QuestionMainNewFormat {

    private String author;
    private String type;
    private String subject;
    @SerializedName("question_text")
    private QuestionTextNewFormat questionTextNewFormat;
    @SerializedName("answer_format")
    private AnswerFormat answerFormat;
    private ArrayList<Option> option;
    @SerializedName("solution")
    private SolutionNewFormat solutionNewFormat;

    public String getAuthor() {
        return author;
    }

    public String getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public QuestionTextNewFormat getQuestionTextNewFormat() {
        return questionTextNewFormat;
    }

    public AnswerFormat getAnswerFormat() {
        return answerFormat;
    }

    public ArrayList<Option> getOption() {
        return option;
    }

    public SolutionNewFormat getSolutionNewFormat() {
        return solutionNewFormat;
    }
}
