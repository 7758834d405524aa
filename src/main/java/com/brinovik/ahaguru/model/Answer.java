/*
 * Holds one answer. Gson maps user_id and aftd_id to the two ids, while score, answer and feedback
 * use their field names as JSON keys. Every field has a setter, so the app can fill one in before
 * storing or sending it.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.annotations.SerializedName;

/** The user's answer to a question of the day (a row of AG_AFTD_USER_RESPONSE; also sent inside the daily statistics). */
public class Answer {

    @SerializedName("user_id")
    private int userId;
    @SerializedName("aftd_id")
    private int aftdId;
    /**
     * Stays 0 when the JSON has no score key.
     */
    private long score;
    private String answer;
    private String feedback;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAftdId() {
        return aftdId;
    }

    public void setAftdId(int aftdId) {
        this.aftdId = aftdId;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
