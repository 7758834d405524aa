/*
 * Reads only course_name, and Gson ignores every other key.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

public class CourseMasters {

    @SerializedName("course_name")
    private String courseName;

    public String getCourseName() {
        return courseName;
    }
}
