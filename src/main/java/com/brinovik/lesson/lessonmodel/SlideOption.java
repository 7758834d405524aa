/*
 * Wraps one option's display content, read by Gson from "option_content" into a list of content
 * elements.
 */
package com.brinovik.lesson.lessonmodel;

import com.brinovik.ahaguru.model.ContentElement;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One answer option of a question slide.
 */
public class SlideOption {
    @SerializedName("option_content")
    private ArrayList<ContentElement> content;

    public ArrayList<ContentElement> getContent() {
        return content;
    }

}
