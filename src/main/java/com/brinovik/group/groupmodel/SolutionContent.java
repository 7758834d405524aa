/*
 * One piece of a quiz solution: a content type code and its content string, stored inside the post
 * content JSON.
 */
package com.brinovik.group.groupmodel;

public class SolutionContent {
    private int content_type;
    private String content;

    public int getContent_type() { return content_type; }
    public void setContent_type(int content_type) { this.content_type = content_type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
