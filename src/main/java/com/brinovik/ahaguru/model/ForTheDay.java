/*
 * A topic and its list of questions. fromJson reads the stored JSON and toJson writes it.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import java.util.ArrayList;

/** The questions of the day, stored as JSON in AG_AFTD_QUESTION. */
public class ForTheDay {

    private String topic;
    /**
     * Null if the JSON has no questions key.
     */
    private ArrayList<Question> questions;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static ForTheDay fromJson(String json) {
        return new Gson().fromJson(json, ForTheDay.class);
    }

    public String getTopic() {
        return topic;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }
}
