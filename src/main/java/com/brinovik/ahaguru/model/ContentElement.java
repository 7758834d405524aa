/*
 * One content item parsed by Gson. It is Serializable so it can travel in an Intent or Bundle,
 * which also needs VideoTimeFrame to be serializable. content_type decides which of the other
 * fields matter.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/** One item of a question's or slide's content: 1 html text, 2 image, 3 YouTube, 6 PDF, 7 YouTube time frames, 11 audio. */
public class ContentElement implements Serializable {

    /**
     * content_type and content use their own names as JSON keys. The remaining fields are renamed
     * by SerializedName.
     */
    private int content_type;
    private String content;
    @SerializedName("absolute_path")
    private String absolutePath;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    @SerializedName("download_url")
    private String downloadUrl;
    /**
     * Null when the JSON has no video_time_frames key, so readers must check it before iterating.
     */
    @SerializedName("video_time_frames")
    private ArrayList<VideoTimeFrame> videoTimeFrames;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getContent_type() {
        return content_type;
    }

    public String getContent() {
        return content;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public ArrayList<VideoTimeFrame> getVideoTimeFrames() {
        return videoTimeFrames;
    }
}
