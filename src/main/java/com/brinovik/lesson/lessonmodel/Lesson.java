/*
 * Models one lesson in two ways: as server or pack JSON read by Gson, and as rows rebuilt by
 * LessonDatabaseManager through the setters. Its status and version drive the download state that
 * addLessonMastersToDB keeps. Its assignment fields feed addLessonAssignmentToDB. toJson and
 * fromJson round-trip the whole object, elements included.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A lesson. Master fields live in LSN_LESSON, assignment fields (max users, expiry in epoch seconds,
 * assignment status) in LSN_COURSE_LESSON. A lesson pack's lesson_json.txt holds one Lesson with its elements.
 */
public class Lesson {
    @SerializedName("lesson_id")
    private int lessonId;
    @SerializedName("lesson_name")
    private String lessonName;
    @SerializedName("lesson_thumbnail")
    private String lessonThumbnail;
    /**
     * In the lesson table, LessonDatabaseManager uses 1 for not downloaded, 2 for unpublished, 6
     * for downloaded and 7 for needs update. Of an incoming server status, only 2 is acted on.
     */
    @SerializedName("status")
    private int status;
    /**
     * Compared with the stored version only while a lesson sits at status 6; a higher server
     * number then turns it to 7.
     */
    @SerializedName("version_no")
    private int versionNo;
    /**
     * Has a setter but no getter; getFeedbackFormForLesson reads the form id straight from the
     * lesson table.
     */
    @SerializedName("feedback_form_id")
    private int feedbackFormId;
    /**
     * Null when the JSON has no "elements" key; addLessonPackToDB then stores an empty element
     * list with a count of 0.
     */
    @SerializedName("elements")
    private ArrayList<Element> elements;
    @SerializedName("element_count")
    private int elementCount;
    @SerializedName("max_users")
    private int maxUsers;
    /**
     * Kept in an int. When it is 0, addLessonAssignmentToDB stores the elapsed value exactly as
     * received.
     */
    @SerializedName("expiry_date")
    private int expiryDate;
    /**
     * A long, unlike the expiry date. When it is 0 and an expiry date is set,
     * addLessonAssignmentToDB derives it through LessonCommon.getCalculatedElapsedTime.
     */
    @SerializedName("calculated_elapsed_time_at_expiry")
    private long calculatedElapsedTimeAtExpiry;
    /**
     * removeAllPreviewLessons selects the rows where this is 5.
     */
    @SerializedName("assignment_status")
    private int assignmentStatus;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonThumbnail() {
        return lessonThumbnail;
    }

    public void setLessonThumbnail(String lessonThumbnail) {
        this.lessonThumbnail = lessonThumbnail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public void setFeedbackFormId(int feedbackFormId) {
        this.feedbackFormId = feedbackFormId;
    }

    public ArrayList<Element> getElements() {
        return elements;
    }

    public void setElementCount(int elementCount) {
        this.elementCount = elementCount;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(int expiryDate) {
        this.expiryDate = expiryDate;
    }

    public long getCalculatedElapsedTimeAtExpiry() {
        return calculatedElapsedTimeAtExpiry;
    }

    public void setCalculatedElapsedTimeAtExpiry(long calculatedElapsedTimeAtExpiry) {
        this.calculatedElapsedTimeAtExpiry = calculatedElapsedTimeAtExpiry;
    }

    public int getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(int assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static Lesson fromJson(String json) {
        return new Gson().fromJson(json, Lesson.class);
    }

}
