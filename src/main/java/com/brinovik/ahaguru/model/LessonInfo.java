/*
 * A lesson's basic info, reusing ItemContent, plus its description sections. fromJson reads stored
 * JSON and toJson writes it. toJson declares IOException, so callers must handle it.
 */
package com.brinovik.ahaguru.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;

/** What a featured lesson's preview shows, kept as JSON in AG_LESSON_INFO. */
public class LessonInfo {

    @SerializedName("lesson_basic_info")
    private ItemContent lessonBasicInfo;
    @SerializedName("lesson_descriptions")
    private ArrayList<DescriptionElement> lessonDescriptions;

    public String toJson() throws IOException {
        return new Gson().toJson(this);
    }

    public static LessonInfo fromJson(String json) {
        return new Gson().fromJson(json, LessonInfo.class);
    }
}
