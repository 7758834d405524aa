/*
 * Holds the user's answers under the JSON key user_responses and turns them into JSON text and
 * back, with a new Gson instance on each call.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Body of sendLessonResponse; also the content of a MyResponse_<n>.txt backup file.
 */
public class SendLessonResponseData {
    @SerializedName("user_responses")
    private ArrayList<UserResponse> userResponses;

    public ArrayList<UserResponse> getUserResponses() {
        return userResponses;
    }

    public void setUserResponses(ArrayList<UserResponse> userResponses) {
        this.userResponses = userResponses;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed text,
     * so callers must handle both.
     */
    public static SendLessonResponseData fromJson(String json) {
        return new Gson().fromJson(json, SendLessonResponseData.class);
    }

}
