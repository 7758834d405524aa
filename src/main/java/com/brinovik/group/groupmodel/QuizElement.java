/*
 * Quiz part of a post: a quiz_type code, options in SCQContent, a fillupElement and solution
 * pieces. It is saved inside the post content JSON, so its field names, including the capitalised
 * SCQContent, are the stored keys.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class QuizElement {
    private int quiz_type;
    private ArrayList<SCQElement> SCQContent;
    private FillupElement fillupElement;
    private ArrayList<SolutionContent> solutionContent;

    public int getQuiz_type() { return quiz_type; }
    public void setQuiz_type(int quiz_type) { this.quiz_type = quiz_type; }
    public ArrayList<SCQElement> getSCQContent() { return SCQContent; }
    public void setSCQContent(ArrayList<SCQElement> SCQContent) { this.SCQContent = SCQContent; }
    public FillupElement getFillupElement() { return fillupElement; }
    public void setFillupElement(FillupElement fillupElement) { this.fillupElement = fillupElement; }
    public ArrayList<SolutionContent> getSolutionContent() { return solutionContent; }
    public void setSolutionContent(ArrayList<SolutionContent> solutionContent) { this.solutionContent = solutionContent; }
}
