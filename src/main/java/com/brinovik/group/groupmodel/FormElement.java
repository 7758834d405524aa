/*
 * One field of a form post: its text and an element type code. It is stored inside the post
 * content JSON, so the field names are the keys.
 */
package com.brinovik.group.groupmodel;

public class FormElement {
    private String element_text;
    private int element_type;

    public String getElement_text() { return element_text; }
    public void setElement_text(String element_text) { this.element_text = element_text; }
    public int getElement_type() { return element_type; }
    public void setElement_type(int element_type) { this.element_type = element_type; }
}
