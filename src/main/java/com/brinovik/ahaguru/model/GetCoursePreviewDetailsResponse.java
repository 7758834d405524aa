/*
 * A reply holding status and message, the details under course_preview_details, and last_updated,
 * which is 0 when missing. The status can be compared with the SERVER_RESPONSE codes in Constants.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class GetCoursePreviewDetailsResponse {

    private int status;
    private String message;
    @SerializedName("course_preview_details")
    private CoursePreviewDetails coursePreviewDetails;
    @SerializedName("last_updated")
    private int lastUpdated;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CoursePreviewDetails getCoursePreviewDetails() {
        return coursePreviewDetails;
    }

    public int getLastUpdated() {
        return lastUpdated;
    }
}
