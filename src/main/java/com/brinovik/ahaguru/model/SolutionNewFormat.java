/*
 * Holds a new-format solution as a list of content elements from "solution_content_array", plus
 * image and video strings, each null when absent from the JSON.
 */
package com.brinovik.ahaguru.model;

import java.util.ArrayList;

public class SolutionNewFormat {

    private String image;
    private String xhpi;
    private ArrayList<ContentElement> solution_content_array;
    private String video;

    public String getImage() {
        return image;
    }

    public String getXhpi() {
        return xhpi;
    }

    public ArrayList<ContentElement> getSolution_content_array() {
        return solution_content_array;
    }

    public String getVideo() {
        return video;
    }
}
