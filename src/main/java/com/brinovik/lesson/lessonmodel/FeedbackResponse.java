/*
 * Carries one filled-in feedback form between the local store and the server as JSON. Setters fill
 * it, toJson turns it into text for storing or sending, and fromJson rebuilds it from a stored
 * row.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A user's answers to a feedback form (LSN_TABLE_USER_FEEDBACK); row_id comes back as syncd_row_id.
 */
public class FeedbackResponse {
    /**
     * Set to the local row's id by LessonDatabaseManager.addFeedbackResponseToDB before the JSON
     * is stored, so each queued copy names its own row.
     */
    @SerializedName("row_id")
    private int rowId;
    @SerializedName("form_id")
    private int formId;
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_id")
    private int lessonId;
    @SerializedName("answers")
    private ArrayList<FeedbackAnswer> answers;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public void setAnswers(ArrayList<FeedbackAnswer> answers) {
        this.answers = answers;
    }

    /**
     * A new Gson is made per call, and the JSON keys come from the SerializedName annotations, so
     * renaming a Java field leaves the JSON unchanged.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /** Gson returns null for null or empty input. */
    public static FeedbackResponse fromJson(String json) {
        return new Gson().fromJson(json, FeedbackResponse.class);
    }

}
