/*
 * Gson-mapped course record: id, name, thumbnail, two flags, a type and its sections. courseType
 * and sections have only getters, so they come only from deserialized JSON.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A course the user has (or previews). Stored in LSN_COURSE; sections come with getMyLessons.
 */
public class Course {
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("course_thumbnail")
    private String courseThumbnail;
    /**
     * Read through isSequential() and written through setSequential(), under the JSON key
     * "is_sequential".
     */
    @SerializedName("is_sequential")
    private boolean isSequential;
    @SerializedName("is_full_course")
    private boolean isFullCourse;
    @SerializedName("course_type")
    private int courseType;
    /**
     * Null when the JSON has no "sections" key, so callers must check before looping.
     */
    @SerializedName("sections")
    private ArrayList<Section> sections;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseThumbnail() {
        return courseThumbnail;
    }

    public void setCourseThumbnail(String courseThumbnail) {
        this.courseThumbnail = courseThumbnail;
    }

    public boolean isSequential() {
        return isSequential;
    }

    public void setSequential(boolean isSequential) {
        this.isSequential = isSequential;
    }

    public boolean isFullCourse() {
        return isFullCourse;
    }

    public void setFullCourse(boolean isFullCourse) {
        this.isFullCourse = isFullCourse;
    }

    public int getCourseType() {
        return courseType;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }

}
