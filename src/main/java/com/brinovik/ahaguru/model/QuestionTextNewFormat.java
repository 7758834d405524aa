/*
 * Holds a new-format question's content as a list of content elements, plus images, video mode,
 * correct answer, option count and mark. noOfOption is its own JSON value from "no_of_option",
 * independent of any options list.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class QuestionTextNewFormat {

    @SerializedName("correct_answer")
    private String correctAnswer;
    @SerializedName("no_of_option")
    private int noOfOption;
    private ArrayList<ContentElement> content_array;
    private String image;
    private String xhdpi;
    private String video_mode;
    private int mark;

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public int getNoOfOption() {
        return noOfOption;
    }

    public ArrayList<ContentElement> getContent_array() {
        return content_array;
    }

    public String getImage() {
        return image;
    }

    public String getXhdpi() {
        return xhdpi;
    }

    public String getVideo_mode() {
        return video_mode;
    }

    public int getMark() {
        return mark;
    }
}
