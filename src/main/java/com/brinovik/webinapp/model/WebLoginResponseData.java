/*
 * Holds a web login result, with the session token under "web_token" and the user's courses under
 * "courses", and converts it to and from JSON with Gson. WebCourseList rebuilds it from the JSON
 * passed in its intent extra and splits the courses by type.
 */
package com.brinovik.webinapp.model;

import com.brinovik.lesson.lessonmodel.Course;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class WebLoginResponseData {

    @SerializedName("web_token")
    private String webToken;

    @SerializedName("courses")
    private ArrayList<Course> courses = null;

    public String toJson(){

        return new Gson().toJson(this);
    }

    public static WebLoginResponseData fromJson(String json){
        Type type = new TypeToken<WebLoginResponseData>() {}.getType();

        return new Gson().fromJson(json,type);
    }

    /**
     *
     * @return
     * The webToken
     */
    public String getWebToken() {
        return webToken;
    }

    /**
     *
     * @param webToken
     * The web_token
     */
    public void setWebToken(String webToken) {
        this.webToken = webToken;
    }

    /**
     *
     * @return
     * The courses
     */
    public ArrayList<Course> getCourses() {
        return courses;
    }

    /**
     *
     * @param courses
     * The courses
     */
    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
    }

}
