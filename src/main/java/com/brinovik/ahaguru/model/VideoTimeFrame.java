/*
 * Holds a video id and a clip's start and end from snake_case keys; being Serializable lets the
 * object travel as a serialized extra in an Intent or Bundle.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/** A clip of a YouTube video, from startTime to endTime (seconds). */
public class VideoTimeFrame implements Serializable {

    @SerializedName("video_id")
    private String videoID;
    @SerializedName("start_time")
    private int startTime;
    @SerializedName("end_time")
    private int endTime;

    public String getVideoID() {
        return videoID;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
