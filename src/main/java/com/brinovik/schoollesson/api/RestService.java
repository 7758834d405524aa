/*
 * Retrofit endpoints that fetch school lessons, either by school code and passcode or all of them
 * since a last-updated value; each call sends the token as a header.
 */
package com.brinovik.schoollesson.api;

import com.brinovik.schoollesson.schoollessonmodel.GetSchoolLessonsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface RestService {
         
    @GET("/Lessonapi/getSchoolLessons.json")
    Call<GetSchoolLessonsResponse> getSchoolLessons(@Header("token") String token,@Query("school_code") String school_code, @Query("passcode") String passcode);

    @GET("/Lessonapi/getAllSchoolLessons.json")
    Call<GetSchoolLessonsResponse> getAllSchoolLessons(@Header("token") String token,@Query("last_updated") int last_updated);

}
