/*
 * Holds one answer option's text, which Gson fills from the "text" key.
 */
package com.brinovik.ahaguru.model;

public class Option {

    private String text;

    public String getText() {
        return text;
    }
}
