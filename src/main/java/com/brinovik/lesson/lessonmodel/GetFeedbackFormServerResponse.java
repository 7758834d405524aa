/*
 * Holds a feedback-form reply as parsed by Gson: status and message, the course and lesson ids the
 * form belongs to, and the form itself. All fields are only read back through getters.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to getFeedbackForm / getPendingFeedback.
 */
public class GetFeedbackFormServerResponse {
    @SerializedName("status")
    private int status;
    @SerializedName("message")
    private String message;
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_id")
    private int lessonId;
    /**
     * Gson leaves this null when the reply carries no "feedback_form" key.
     */
    @SerializedName("feedback_form")
    private FeedbackForm feedbackForm;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public FeedbackForm getFeedbackForm() {
        return feedbackForm;
    }

}
