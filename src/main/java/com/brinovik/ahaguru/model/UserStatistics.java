/*
 * Holds a user's running totals as longs plus the user id, and serializes them with Gson. Only
 * some counters have setters; the rest can be filled only by reflection, such as Gson
 * deserialization. Code using this class can therefore change coins and attempt totals, but not
 * lesson coins, missed questions or lesson attempts.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;

public class UserStatistics {

    private int user_id;
    private long total_coins;
    private long total_lesson_coins;
    private long total_question_attempted;
    private long total_successful_attempts;
    private long total_question_missed;
    private long total_failure_attempts;
    private long total_lesson_question_attempted;

    /**
     * Each key is the field name, and since Gson always writes primitive fields, a fresh object
     * serializes all eight numbers as 0.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getTotal_coins() {
        return total_coins;
    }

    public void setTotal_coins(long total_coins) {
        this.total_coins = total_coins;
    }

    public long getTotal_lesson_coins() {
        return total_lesson_coins;
    }

    public long getTotal_question_attempted() {
        return total_question_attempted;
    }

    public void setTotal_question_attempted(long total_question_attempted) {
        this.total_question_attempted = total_question_attempted;
    }

    public long getTotal_successful_attempts() {
        return total_successful_attempts;
    }

    public void setTotal_successful_attempts(long total_successful_attempts) {
        this.total_successful_attempts = total_successful_attempts;
    }

    public long getTotal_question_missed() {
        return total_question_missed;
    }

    public long getTotal_failure_attempts() {
        return total_failure_attempts;
    }

    public void setTotal_failure_attempts(long total_failure_attempts) {
        this.total_failure_attempts = total_failure_attempts;
    }

    public long getTotal_lesson_question_attempted() {
        return total_lesson_question_attempted;
    }
}
