/*
 * Gson fills a school from JSON or code builds one through the setters, and toJson writes it back
 * under the same annotated keys.
 */
package com.brinovik.schoollesson.schoollessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a school. Code status: 1 valid, 2 expired, 3 deleted. Lesson validity is in days
 * (0 means the 30-day default).
 */
public class School {

    @SerializedName("school_id")
    private int schoolId;

    @SerializedName("school_name")
    private String schoolName;

    @SerializedName("school_code")
    private String schoolCode;

    @SerializedName("code_status")
    private int codeStatus;

    /**
     * The getter returns the raw value, so a 0 keeps meaning the default and the caller must
     * substitute the 30 days.
     */
    @SerializedName("lesson_validity_days")
    private int lessonValidityDays;

    /**
     * A fresh Gson writes the annotated key names, so new Gson().fromJson(result, School.class)
     * reads it back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public int getSchoolId() {
        return schoolId;
    }

    /**
     * These setters let code build or patch a school before it is serialized.
     */
    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public void setSchoolCode(String schoolCode) {
        this.schoolCode = schoolCode;
    }

    public int getCodeStatus() {
        return codeStatus;
    }

    public void setCodeStatus(int codeStatus) {
        this.codeStatus = codeStatus;
    }

    public int getLessonValidityDays() {
        return lessonValidityDays;
    }

    public void setLessonValidityDays(int lessonValidityDays) {
        this.lessonValidityDays = lessonValidityDays;
    }
}
