/*
 * Links a student's mapping id to an element id, with getters and setters for Gson mapping.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * A student's progress row for one element (LSN_TABLE_ELEMENT_STUDENT).
 */
public class ElementStudentMapping {
    @SerializedName("element_student_mapping_id")
    private int elementStudentMappingId;
    @SerializedName("element_id")
    private int elementId;

    public int getElementStudentMappingId() {
        return elementStudentMappingId;
    }

    public void setElementStudentMappingId(int elementStudentMappingId) {
        this.elementStudentMappingId = elementStudentMappingId;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

}
