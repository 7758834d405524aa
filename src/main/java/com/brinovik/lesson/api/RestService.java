/*
 * Declares the Retrofit endpoints for the lesson feature. Each method describes one HTTP call
 * whose reply body is converted into the named response type, and the caller runs the returned
 * Call with execute or enqueue. Most calls send the user's token in a "token" header and pass ids
 * as query parameters, while the POSTs send a model object as the request body. Paths begin with a
 * slash, so Retrofit resolves them from the root of the base URL's host rather than under any path
 * the base URL carries.
 */
package com.brinovik.lesson.api;

import com.brinovik.ahaguru.model.GetCoursePreviewDetailsResponse;
import com.brinovik.ahaguru.model.GetLessonInfoResponse;
import com.brinovik.lesson.lessonmodel.FeedbackResponse;
import com.brinovik.lesson.lessonmodel.GetCourseDetailResponse;
import com.brinovik.lesson.lessonmodel.GetFeedbackFormServerResponse;
import com.brinovik.lesson.lessonmodel.GetLessonDetailResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.GetMyBookmarkResponse;
import com.brinovik.lesson.lessonmodel.GetMyLessonsResponse;
import com.brinovik.lesson.lessonmodel.GetSectionDetailResponse;
import com.brinovik.lesson.lessonmodel.MyCourseBookmarkData;
import com.brinovik.lesson.lessonmodel.SendLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.lessonmodel.SendUserFeedbackAPIResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation from these annotations through Retrofit.create, and the
 * interface holds no logic of its own.
 */
public interface RestService {

//   App related API

    @GET("/Lessonapi/getLesson.json")
    Call<GetLessonResponse> getLessonPack(
            @retrofit2.http.Header("token") String token,
            @Query("lesson_id") int lessionId, @Query("course_id") int courseId);

    /**
     * last_updated is passed through as a plain int query value.
     */
    @GET("/Lessonapi/getMyLessons.json")
    Call<GetMyLessonsResponse> getMyLessons(@retrofit2.http.Header("token") String token,
                                            @Query("last_updated") int last_updated);

    /**
     * The data object becomes the request body through the client's converter, and only the token
     * travels outside it.
     */
    @POST("/Lessonapi/sendLessonResponse.json")
    Call<SendLessonResponseAPIResponse> sendLessonResponse(@retrofit2.http.Header("token") String token,
                                                           @Body SendLessonResponseData data);

    @GET("/Lessonapi/getMyResponse.json")
    Call<GetLessonResponseAPIResponse> getLessonResponse(@retrofit2.http.Header("token") String token,
                                                         @Query("lesson_id") int lesson_id);

    /**
     * All four ids are primitive ints, so every request carries each query parameter even when a
     * caller has nothing meaningful for one of them.
     */
    @GET("/Lessonapi/getFeedbackForm.json")
    Call<GetFeedbackFormServerResponse> getFeedbackForm(@retrofit2.http.Header("token") String token,
                                        @Query("type") int feedbackResponseType, @Query("course_id") int courseID, @Query("lesson_id") int lesson_id, @Query("version_no") int version_no);

    /**
     * Only the token is sent, with no ids or filters.
     */
    @GET("/Lessonapi/getPendingFeedback.json")
    Call<GetFeedbackFormServerResponse> getPendingFeedback(@retrofit2.http.Header("token") String token);

    @Streaming
    @GET
    Call<ResponseBody> downloadFileFromURL(@Url String fileUrl);

    @POST("/Lessonapi/sendFeedBackResponse.json")
    Call<SendUserFeedbackAPIResponse> sendUserFeedback(@retrofit2.http.Header("token") String token, @Body FeedbackResponse data);

    @GET("/Lessonapi/getCoursePreviewDetails.json")
    Call<GetCoursePreviewDetailsResponse> getCoursePreviewDetails(@retrofit2.http.Header("token") String token,
                                                                  @Query("course_id") int course_id, @Query("last_updated") int lastUpdated);

    @GET("/Lessonapi/getCourseDetailsByID.json")
    Call<GetCourseDetailResponse> getCourseDetailsByID(@retrofit2.http.Header("token") String token,
                                                       @Query("course_id") int course_id);

    @GET("/Lessonapi/getSectionDetailsByID.json")
    Call<GetSectionDetailResponse> getSectionDetailsByID(@retrofit2.http.Header("token") String token,
                                                       @Query("section_id") int section_id);

    @GET("/Lessonapi/getLessonDetailsByID.json")
    Call<GetLessonDetailResponse> getLessonDetailsByID(@retrofit2.http.Header("token") String token,
                                                       @Query("lesson_id") int lesson_id);

    @GET("/Lessonapi/getLessonInfo.json")
    Call<GetLessonInfoResponse> getLessonInfo(
            @retrofit2.http.Header("token") String token,
            @Query("lesson_id") int lessionId, @Query("last_updated") int lastUpdated);

    /**
     * The reply reuses the lesson-response type rather than a bookmark-specific one.
     */
    @POST("/lessonapi/manageMyBookmarks.json")
    Call<SendLessonResponseAPIResponse> manageMyBookmarks(@retrofit2.http.Header("token") String token,
                                                               @Body MyCourseBookmarkData data);

    @GET("/lessonapi/getMyBookmarks.json")
    Call<GetMyBookmarkResponse> getMyBookmarks(@Header("token") String token,
                                                            @Query("course_id") int courseID,
                                                            @Query("last_updated") int last_updated);
}
