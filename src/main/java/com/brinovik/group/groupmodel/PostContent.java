/*
 * Body of a post: text, image, and the form, poll and quiz parts. GroupDatabaseManager writes the
 * whole object as Gson JSON into one post column and parses it back. The field names here are
 * therefore the JSON keys of every stored post, and renaming one leaves that field null for rows
 * already saved.
 */
package com.brinovik.group.groupmodel;

import java.util.ArrayList;

public class PostContent {
    private String post_text;
    private String post_image;
    private ArrayList<FormElement> formElements;
    private ArrayList<String> pollElement;
    private QuizElement quizElements;

    public String getPost_text() { return post_text; }
    public void setPost_text(String post_text) { this.post_text = post_text; }
    public String getPost_image() { return post_image; }
    public void setPost_image(String post_image) { this.post_image = post_image; }
    public ArrayList<FormElement> getFormElements() { return formElements; }
    public void setFormElements(ArrayList<FormElement> formElements) { this.formElements = formElements; }
    public ArrayList<String> getPollElement() { return pollElement; }
    public void setPollElement(ArrayList<String> pollElement) { this.pollElement = pollElement; }
    public QuizElement getQuizElements() { return quizElements; }
    public void setQuizElements(QuizElement quizElements) { this.quizElements = quizElements; }
}
