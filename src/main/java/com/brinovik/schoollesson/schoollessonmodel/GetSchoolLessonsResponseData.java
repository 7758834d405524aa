/*
 * Holds a list of school lessons read from and written to JSON with Gson, where the list comes
 * from the "school_lessons" key.
 */
package com.brinovik.schoollesson.schoollessonmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GetSchoolLessonsResponseData {

    @SerializedName("school_lessons")
    private ArrayList<SchoolLesson> schoolLessons = null;

    public static GetSchoolLessonsResponseData fromJson(String json){
        Type type = new TypeToken<GetSchoolLessonsResponseData>() {}.getType();

        return new Gson().fromJson(json,type);
    }

    public String toJson(){
        return new Gson().toJson(this);
    }

    /**
     *
     * @return
     * The schoolLessons
     */
    public ArrayList<SchoolLesson> getSchoolLessons() {
        return schoolLessons;
    }

    /**
     *
     * @param schoolLessons
     * The schoolLessons
     */
    public void setSchoolLessons(ArrayList<SchoolLesson> schoolLessons) {
        this.schoolLessons = schoolLessons;
    }

}
