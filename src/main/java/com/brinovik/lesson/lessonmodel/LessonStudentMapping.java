/*
 * Links one student, known by roll number and name, to a lesson within a course, together with
 * that student's completion level for the lesson. LessonDatabaseManager inserts it once per
 * (course, lesson, roll number, name) and rebuilds it in getAllAccessedStudents. toJson gives its
 * JSON form.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A student (roll number, name) who opened a lesson (LSN_TABLE_LESSON_STUDENT).
 */
public class LessonStudentMapping {
    /**
     * The local row id. getAllAccessedStudents sets it to -1 when it lists distinct students
     * across a whole course.
     */
    @SerializedName("lesson_student_mapping_id")
    private int lessonStudentMappingId;
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_id")
    private int lessonId;
    /**
     * A long, as in UserResponse, so roll numbers beyond the int range still fit.
     */
    @SerializedName("roll_no")
    private long rollNo;
    /**
     * A null name is stored as an empty string, and lookups also turn null into an empty string,
     * so null and "" name the same student.
     */
    @SerializedName("student_name")
    private String studentName;
    /**
     * Holds 1, 2 or 3, as worked out by setElementCompletionArrayInDB from the student's element
     * rows.
     */
    @SerializedName("lesson_completion_level")
    private int lessonCompletionLevel;

    public int getLessonStudentMappingId() {
        return lessonStudentMappingId;
    }

    public void setLessonStudentMappingId(int lessonStudentMappingId) {
        this.lessonStudentMappingId = lessonStudentMappingId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public long getRollNo() {
        return rollNo;
    }

    public void setRollNo(long rollNo) {
        this.rollNo = rollNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getLessonCompletionLevel() {
        return lessonCompletionLevel;
    }

    public void setLessonCompletionLevel(int lessonCompletionLevel) {
        this.lessonCompletionLevel = lessonCompletionLevel;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
