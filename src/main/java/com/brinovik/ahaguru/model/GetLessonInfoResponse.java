/*
 * Gson fills status, message, lesson_info and last_updated by reflection. The class declares no
 * accessors for them.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

/** Reply of /Lessonapi/getLessonInfo.json. */
public class GetLessonInfoResponse {

    private int status;
    private String message;
    @SerializedName("lesson_info")
    private LessonInfo lessonInfo;
    @SerializedName("last_updated")
    private int lastUpdated;
}
