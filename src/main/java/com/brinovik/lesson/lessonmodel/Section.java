/*
 * Holds a course section as parsed by Gson: its id, name and lesson list.
 * LessonDatabaseManager.addSectionToDB stores only the id and name, not the lessons.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A section of a course with its lessons (LSN_SECTION).
 */
public class Section {
    @SerializedName("section_id")
    private int sectionId;
    @SerializedName("section_name")
    private String sectionName;
    @SerializedName("lessons")
    private ArrayList<Lesson> lessons;

    public int getSectionId() {
        return sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

}
