/*
 * Declares the Retrofit HTTP endpoints of the web-in-app flow: logging in with a user name and
 * password, checking or ending a web session, fetching a course's lessons, a lesson's elements and
 * an element's slides, and posting a slide response. Every call sends the app token as the
 * app_token header, and every call except login also sends the session's web token as web_token.
 * Each method only builds a Retrofit Call, so nothing reaches the network until the caller
 * executes or enqueues it.
 */
package com.brinovik.webinapp.api;

import com.brinovik.lesson.lessonmodel.SendLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.webinapp.model.APIAckResponse;
import com.brinovik.webinapp.model.GetElementAPIResponse;
import com.brinovik.webinapp.model.GetElementsForLessonAPIResponse;
import com.brinovik.webinapp.model.GetLessonsAPIResponse;
import com.brinovik.webinapp.model.WebLoginAPIResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Interface for retrofit service
 * 
 */
public interface RestService {

    /**
     * FormUrlEncoded is required here because the credentials go as Field parameters in a form
     * body rather than as headers or a query.
     */
    @FormUrlEncoded
    @POST("/webapp/login.json")
    Call<WebLoginAPIResponse> webLogin(
            @Header("app_token") String appToken,
            @Field("user_name") String userName,
            @Field("password") String password);

    @GET("/webapp/validate_webtoken.json")
    Call<WebLoginAPIResponse> validateWebToken(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken
            );


    @POST("/webapp/logout.json")
    Call<APIAckResponse> webLogout(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken
            );

    @GET("/webapp/getLessons.json")
    Call<GetLessonsAPIResponse> getLessonsForCourse(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken,
            @Query("course_id") int courseId
    );

    /**
     * Both ids go in the query string, so one request names a single lesson within a single
     * course.
     */
    @GET("/webapp/getElementsforLesson.json")
    Call<GetElementsForLessonAPIResponse> getElementsForLesson(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken,
            @Query("course_id") int courseId,
            @Query("lesson_id") int lessonId
    );

    /**
     * The slides are selected by the full course, lesson and element id chain, all sent as query
     * parameters.
     */
    @GET("/webapp/getSlides.json")
    Call<GetElementAPIResponse> getSlidesForElement(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken,
            @Query("course_id") int courseId,
            @Query("lesson_id") int lessonId,
            @Query("element_id") int elementId
    );

    /**
     * The response object travels as the request body, encoded by whichever converter the Retrofit
     * instance is built with.
     */
    @POST("/webapp/sendSlideResponse.json")
    Call<SendLessonResponseAPIResponse> sendWebInAppResponse(
            @Header("app_token") String appToken,
            @Header("web_token") String webToken,
            @Body SendLessonResponseData sendLessonResponseData
    );

}
