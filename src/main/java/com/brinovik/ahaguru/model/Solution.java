/*
 * Holds an old-format solution: text, image references and a video with its mode. Gson reads each
 * from a key named like its field, except videoMode, which comes from "video_mode".
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class Solution {

    private String text;
    private String image;
    private String xhpi;
    private String video;
    @SerializedName("video_mode")
    private String videoMode;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getXhpi() {
        return xhpi;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoMode() {
        return videoMode;
    }
}
