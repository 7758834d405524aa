/*
 * One day's counters for a user, together with that day's answers. Every field has a
 * SerializedName matching its snake_case JSON key and a setter. The app can therefore fill it
 * field by field, and Gson writes it with those keys.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** A day's answer statistics (a row of AG_USER_DAILY_STAT; also sent to /api/user_submit.json). */
public class DailyStatistics {

    @SerializedName("user_id")
    private int userId;
    /**
     * Failure and successful attempts count tries, while attempted and missed count questions. All
     * four are long and start at 0.
     */
    @SerializedName("failure_attempts")
    private long failureAttempts;
    @SerializedName("successful_attempts")
    private long successfulAttempts;
    @SerializedName("question_attempted")
    private long questionAttempted;
    @SerializedName("question_missed")
    private long questionMissed;
    @SerializedName("uds_total_coins")
    private long udsTotalCoins;
    /**
     * The day is stored as a string, and this class neither parses nor checks its format.
     */
    @SerializedName("uds_date")
    private String udsDate;
    /**
     * Null until set, and then left out of the JSON. An empty list is written as [].
     */
    @SerializedName("answer_submit")
    private ArrayList<Answer> answerSubmit;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getFailureAttempts() {
        return failureAttempts;
    }

    public void setFailureAttempts(long failureAttempts) {
        this.failureAttempts = failureAttempts;
    }

    public long getSuccessfulAttempts() {
        return successfulAttempts;
    }

    public void setSuccessfulAttempts(long successfulAttempts) {
        this.successfulAttempts = successfulAttempts;
    }

    public long getQuestionAttempted() {
        return questionAttempted;
    }

    public void setQuestionAttempted(long questionAttempted) {
        this.questionAttempted = questionAttempted;
    }

    public long getQuestionMissed() {
        return questionMissed;
    }

    public void setQuestionMissed(long questionMissed) {
        this.questionMissed = questionMissed;
    }

    public long getUdsTotalCoins() {
        return udsTotalCoins;
    }

    public void setUdsTotalCoins(long udsTotalCoins) {
        this.udsTotalCoins = udsTotalCoins;
    }

    public String getUdsDate() {
        return udsDate;
    }

    public void setUdsDate(String udsDate) {
        this.udsDate = udsDate;
    }

    public ArrayList<Answer> getAnswerSubmit() {
        return answerSubmit;
    }

    public void setAnswerSubmit(ArrayList<Answer> answerSubmit) {
        this.answerSubmit = answerSubmit;
    }
}
