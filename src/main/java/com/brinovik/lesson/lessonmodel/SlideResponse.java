/*
 * Holds a student's state for one slide: whether it was seen, the answers per attempt, score,
 * coins and a pair of sync counters. LessonDatabaseManager fills it from a response row in
 * readResponse and writes it back through addSlideResponseToDB. toJson gives its JSON form.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A student's record for one slide (LSN_TABLE_QUESTION_RESPONSE).
 */
public class SlideResponse {
    /**
     * Becomes 1 through updateViewStatus. saveUnseenTestResponseToDB leaves it at 0.
     */
    @SerializedName("view_status")
    private int viewStatus;
    @SerializedName("attempt1_ans")
    private String attempt1Ans;
    @SerializedName("attempt2_ans")
    private String attempt2Ans;
    /**
     * removeUnsubmittedMultimixAttempt clears this to an empty string while the attempt count is
     * still 0.
     */
    @SerializedName("multimix_ans")
    private String multimixAns;
    /**
     * Set to 1 by submitTestAttemptToDB and saveUnseenTestResponseToDB. A row at 0 counts as saved
     * but not submitted.
     */
    @SerializedName("attempt_count")
    private int attemptCount;
    @SerializedName("user_score")
    private int userScore;
    @SerializedName("coins_earned")
    private int coinsEarned;
    @SerializedName("coins_earned_after_sync")
    private int coinsEarnedAfterSync;
    /**
     * Raised on each local change to queue the row. For example, 2 against a server counter of 2
     * means synced, while 3 against 2 means one change is waiting.
     */
    @SerializedName("app_sync_counter")
    private int appSyncCounter;
    /**
     * Set from the server's reply by updateServerSyncCounter. addSlideResponseToDB also writes
     * whatever value this object holds.
     */
    @SerializedName("server_sync_counter")
    private int serverSyncCounter;
    /**
     * Stored as 1 or 0; readResponse maps only 1 back to true.
     */
    @SerializedName("is_for_old_version")
    private boolean isForOldVersion;
    /**
     * Also set directly in the table by updateViewStatus and markAsWebInAppResponse.
     */
    @SerializedName("is_for_webinapp")
    private boolean isForWebInApp;

    public int getViewStatus() {
        return viewStatus;
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public String getAttempt1Ans() {
        return attempt1Ans;
    }

    public void setAttempt1Ans(String attempt1Ans) {
        this.attempt1Ans = attempt1Ans;
    }

    public String getAttempt2Ans() {
        return attempt2Ans;
    }

    public void setAttempt2Ans(String attempt2Ans) {
        this.attempt2Ans = attempt2Ans;
    }

    public String getMultimixAns() {
        return multimixAns;
    }

    public void setMultimixAns(String multimixAns) {
        this.multimixAns = multimixAns;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public void setAttemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public int getCoinsEarned() {
        return coinsEarned;
    }

    public void setCoinsEarned(int coinsEarned) {
        this.coinsEarned = coinsEarned;
    }

    public int getCoinsEarnedAfterSync() {
        return coinsEarnedAfterSync;
    }

    public void setCoinsEarnedAfterSync(int coinsEarnedAfterSync) {
        this.coinsEarnedAfterSync = coinsEarnedAfterSync;
    }

    public int getAppSyncCounter() {
        return appSyncCounter;
    }

    public void setAppSyncCounter(int appSyncCounter) {
        this.appSyncCounter = appSyncCounter;
    }

    public int getServerSyncCounter() {
        return serverSyncCounter;
    }

    public void setServerSyncCounter(int serverSyncCounter) {
        this.serverSyncCounter = serverSyncCounter;
    }

    public boolean isForOldVersion() {
        return isForOldVersion;
    }

    public void setForOldVersion(boolean isForOldVersion) {
        this.isForOldVersion = isForOldVersion;
    }

    public boolean isForWebInApp() {
        return isForWebInApp;
    }

    public void setForWebInApp(boolean isForWebInApp) {
        this.isForWebInApp = isForWebInApp;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
