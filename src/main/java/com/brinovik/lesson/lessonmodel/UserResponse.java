/*
 * Bundles what one student did in one element: the course, lesson and element ids, the student's
 * roll number and name, the slide responses, summary numbers and sync pairs. Gson serializes it as
 * an entry of SendLessonResponseData's list. The coins total, completion status and total attempts
 * have setters only, so they go out in the JSON but are never read back through this class.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One student's responses for one element.
 */
public class UserResponse {
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_id")
    private int lessonId;
    @SerializedName("element_id")
    private int elementId;
    /**
     * With studentName, this is the same identity that LessonDatabaseManager uses to key
     * lesson-student rows.
     */
    @SerializedName("roll_no")
    private long rollNo;
    @SerializedName("student_name")
    private String studentName;
    /**
     * The same element type that getUnsyncdResponseFromDB returns, each entry carrying a local row
     * id, a slide id and a SlideResponse.
     */
    @SerializedName("element_responses")
    private ArrayList<ElementResponse> elementResponses;
    @SerializedName("coins_total")
    private int coinsTotal;
    @SerializedName("lesson_completion_status")
    private int lessonCompletionStatus;
    @SerializedName("time_taken_to_complete_element")
    private int timeTakenToCompleteElement;
    /**
     * A long, unlike the other counts here, so a total beyond the int range still fits.
     */
    @SerializedName("total_attempts_for_all_lessons")
    private long totalAttemptsForAllLessons;
    /**
     * Row id and counter pairs; the ids let a reply's pairs be matched back to local rows.
     */
    @SerializedName("sync_data")
    private ArrayList<SyncData> syncData;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public long getRollNo() {
        return rollNo;
    }

    public void setRollNo(long rollNo) {
        this.rollNo = rollNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public ArrayList<ElementResponse> getElementResponses() {
        return elementResponses;
    }

    public void setElementResponses(ArrayList<ElementResponse> elementResponses) {
        this.elementResponses = elementResponses;
    }

    public void setCoinsTotal(int coinsTotal) {
        this.coinsTotal = coinsTotal;
    }

    public void setLessonCompletionStatus(int lessonCompletionStatus) {
        this.lessonCompletionStatus = lessonCompletionStatus;
    }

    public int getTimeTakenToCompleteElement() {
        return timeTakenToCompleteElement;
    }

    public void setTimeTakenToCompleteElement(int timeTakenToCompleteElement) {
        this.timeTakenToCompleteElement = timeTakenToCompleteElement;
    }

    public void setTotalAttemptsForAllLessons(long totalAttemptsForAllLessons) {
        this.totalAttemptsForAllLessons = totalAttemptsForAllLessons;
    }

    public ArrayList<SyncData> getSyncData() {
        return syncData;
    }

    public void setSyncData(ArrayList<SyncData> syncData) {
        this.syncData = syncData;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
