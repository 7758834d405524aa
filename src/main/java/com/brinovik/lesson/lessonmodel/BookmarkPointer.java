/*
 * Four ids that locate a bookmarked slide within its course, lesson and element. They are
 * serialized as a nested object inside Bookmark.
 */
package com.brinovik.lesson.lessonmodel;

import com.google.gson.annotations.SerializedName;

/**
 * Where a bookmark points.
 */
public class BookmarkPointer {
    /**
     * Each id stays 0 when its key is missing from the JSON.
     */
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("lesson_id")
    private int lessonId;
    @SerializedName("element_id")
    private int elementId;
    @SerializedName("slide_id")
    private int slideId;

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

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public int getSlideId() {
        return slideId;
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

}
