/*
 * Collects an issue report through setters and serializes it with Gson, and fromJson reads the
 * same body back. Every key is snake_case via @SerializedName except approwid, which uses the
 * field name.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/** Body of /api/report_issue.json. */
public class ReportAnIssue {

    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_report")
    private String userReport;
    @SerializedName("issue_page_type")
    private int issuePageType;
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("app_timestamp")
    private long appTimestamp;
    private int approwid;
    @SerializedName("screenshot_url")
    private String screenshotUrl;

    /**
     * Gson leaves out null strings by default, so an unset report, question id or screenshot URL
     * is absent from the JSON. The three numbers are always written, as 0 if they were never set.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static ReportAnIssue fromJson(String json) {
        return new Gson().fromJson(json, ReportAnIssue.class);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserReport() {
        return userReport;
    }

    public void setUserReport(String userReport) {
        this.userReport = userReport;
    }

    public void setIssuePageType(int issuePageType) {
        this.issuePageType = issuePageType;
    }

    /**
     * questionId is a String in this body, while PostLike carries question_id as an int.
     */
    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAppTimestamp(long appTimestamp) {
        this.appTimestamp = appTimestamp;
    }

    public int getApprowid() {
        return approwid;
    }

    public void setApprowid(int approwid) {
        this.approwid = approwid;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }
}
