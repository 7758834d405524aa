/*
 * Fillup part of a quiz element, holding its correct answer as text inside the post content JSON.
 */
package com.brinovik.group.groupmodel;

public class FillupElement {
    private String correctAnswer;

    public String getCorrectAnswer() { return correctAnswer; }
    public void setCorrectAnswer(String correctAnswer) { this.correctAnswer = correctAnswer; }
}
