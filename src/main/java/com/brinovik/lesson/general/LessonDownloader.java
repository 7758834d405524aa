/*
 * Handles the network side of getting a lesson onto the device. startDownload asks for the lesson
 * pack's download data, or with getOnlyResponse goes straight to the response pack. Each network
 * reply is forwarded to the listener before any follow-up step runs. After the listener unpacks a
 * lesson zip it calls unpackLessonToDB, which stores the lesson and, for status 3, starts the
 * response fetch. unpackResponseToDB rebuilds student mappings, slide responses and completion
 * arrays from the server's stored responses.
 */
package com.brinovik.lesson.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.LZConstants;
import com.brinovik.lesson.lessonmodel.Element;
import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.lessonmodel.Slide;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.lessonmodel.UserResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches a lesson pack's download data (GET getLesson.json) and, when the user has stored
 * responses, the response pack (GET getMyResponse.json, retried up to 5 times on an internal
 * error), whose zip it downloads itself with status 1. The caller's listener downloads and unzips
 * the lesson pack and hands the unpacked JSON back to unpackLessonToDB / unpackResponseToDB.
 */
public class LessonDownloader {

    private final Context mContext;
    private final int courseId;
    private final int lessonId;
    /**
     * When set, the old lesson data is dropped before storing, as status 4 also does.
     */
    private final boolean isVersionUpdate;
    /**
     * When set, startDownload skips the lesson pack request and only fetches stored responses.
     */
    private final boolean getOnlyResponse;
    private final DownloadProgressListener listener;
    private final SharedPreferenceHelper sharedPreferenceHelper;
    private final LessonDatabaseManager lessonDatabaseManager;

    public LessonDownloader(Context context, int courseId, int lessonId, boolean isVersionUpdate,
                            boolean getOnlyResponse, DownloadProgressListener listener) {
        this.mContext = context;
        this.courseId = courseId;
        this.lessonId = lessonId;
        this.isVersionUpdate = isVersionUpdate;
        this.getOnlyResponse = getOnlyResponse;
        this.listener = listener;
        this.sharedPreferenceHelper = new SharedPreferenceHelper(context);
        this.lessonDatabaseManager = new LessonDatabaseManager(context);
    }

    public void startDownload() {
        if (getOnlyResponse) {
            fetchResponses(1);
            return;
        }
        AhaguruApp.getLessonRestClient().getRestService()
                .getLessonPack(sharedPreferenceHelper.get_USER_TOKEN(), lessonId, courseId)
                .enqueue(new Callback<GetLessonResponse>() {
                    @Override
                    public void onResponse(Call<GetLessonResponse> call, Response<GetLessonResponse> response) {
                        listener.getLessonPackSuccess(call, response);
                    }

                    @Override
                    public void onFailure(Call<GetLessonResponse> call, Throwable t) {
                        listener.getLessonPackFailure(call, t);
                    }
                });
    }

    /**
     * callCount starts at 1 and grows by one per retry; the listener receives it with every reply.
     */
    private void fetchResponses(final int callCount) {
        AhaguruApp.getLessonRestClient().getRestService()
                .getLessonResponse(sharedPreferenceHelper.get_USER_TOKEN(), lessonId)
                .enqueue(new Callback<GetLessonResponseAPIResponse>() {
                    @Override
                    public void onResponse(Call<GetLessonResponseAPIResponse> call, Response<GetLessonResponseAPIResponse> response) {
                        // The listener hears each reply first, including internal-error replies
                        // that are then retried.
                        listener.getLessonResponseSuccess(call, response, callCount);
                        GetLessonResponseAPIResponse body = response.body();
                        // A reply without a body, such as an HTTP error status, ends the chain
                        // here with no retry.
                        if (body == null) {
                            return;
                        }
                        if (body.getStatus() == 200 && body.getGetLessonResponseData() != null
                                && body.getGetLessonResponseData().getFileURL() != null) {
                            // User id and lesson id are joined with no separator: user 12 and
                            // lesson 34 give MyResponse_1234.zip inside LESSON_PATH.
                            File zip = new File(LessonConstants.LESSON_PATH + "MyResponse_"
                                    + sharedPreferenceHelper.get_USER_ID() + lessonId + ".zip");
                            // Status 1 tells the listener this is a response pack; this zip is
                            // downloaded here, not by the caller.
                            new ProgressDownloader(body.getGetLessonResponseData().getFileURL(), zip, listener, 1)
                                    .download(lessonId, 0L);
                        } else if (body.getStatus() == LZConstants.SERVER_RESPONSE_INTERNAL_ERROR && callCount <= 5) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchResponses(callCount + 1);
                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetLessonResponseAPIResponse> call, Throwable t) {
                        // Transport failures are only reported, never retried.
                        listener.getLessonResponseFailure(call, t);
                    }
                });
    }

    /**
     * Stores an unpacked lesson pack. A version update first drops the old elements; a pack whose
     * user has stored responses (status 3) then fetches the response pack.
     */
    public void unpackLessonToDB(Lesson lesson, int lessonId, int downloadStatus) {
        // A null lesson stores nothing and never starts the response fetch.
        if (lesson == null) {
            return;
        }
        if (downloadStatus == 4 || isVersionUpdate) {
            // The parameter lessonId shadows the field, so the caller's id decides which lesson is
            // replaced and stored.
            lessonDatabaseManager.deleteLessonFromDB(lessonId, false, false);
        }
        lessonDatabaseManager.addLessonPackToDB(lesson, lessonId);
        // The response fetch follows storing, so unpackResponseToDB can later read this lesson's
        // elements and slides from the database.
        if (downloadStatus == 3) {
            fetchResponses(1);
        }
    }

    /** Restores responses backed up on the server: they are stored as already synced. */
    public void unpackResponseToDB(SendLessonResponseData data) {
        if (data == null || data.getUserResponses() == null) {
            return;
        }
        for (UserResponse userResponse : data.getUserResponses()) {
            // Each server response gets its own mapping with completion level 1. Its id is then
            // read back by course, lesson, roll number and name, so a null name is stored as "" to
            // keep that lookup matching.
            LessonStudentMapping mapping = new LessonStudentMapping();
            mapping.setCourseId(userResponse.getCourseId());
            mapping.setLessonId(userResponse.getLessonId());
            mapping.setRollNo(userResponse.getRollNo());
            mapping.setStudentName(userResponse.getStudentName() == null ? "" : userResponse.getStudentName());
            mapping.setLessonCompletionLevel(1);
            lessonDatabaseManager.addLessonStudentMapping(mapping);
            int lsmId = lessonDatabaseManager.getLessonStudentMappingIdFromDB(mapping.getCourseId(),
                    mapping.getLessonId(), mapping.getRollNo(), mapping.getStudentName());

            Element element = lessonDatabaseManager.getElementFromDB(userResponse.getElementId());
            // An element missing from the database gives an empty slide list, so 0 slides are
            // recorded and the completion array stays empty.
            ArrayList<Slide> slides = element != null && element.getSlides() != null ? element.getSlides() : new ArrayList<Slide>();
            lessonDatabaseManager.addElementStudentMapping(lsmId, userResponse.getElementId(), slides.size());
            int esmId = lessonDatabaseManager.getElementStudentMappingIdFromDB(lsmId, userResponse.getElementId());
            lessonDatabaseManager.setElementSpentTimeInDB(lsmId, userResponse.getElementId(),
                    userResponse.getTimeTakenToCompleteElement());

            if (userResponse.getElementResponses() != null) {
                for (ElementResponse elementResponse : userResponse.getElementResponses()) {
                    SlideResponse slideResponse = elementResponse.getSlideResponse();
                    if (slideResponse != null) {
                        // Sets the server counter equal to the app counter for each restored
                        // response.
                        slideResponse.setServerSyncCounter(slideResponse.getAppSyncCounter());
                        lessonDatabaseManager.addSlideResponseToDB(esmId, elementResponse.getSlideId(), slideResponse);
                    }
                }
            }
            // Built after the responses are stored so it can read them back, one flag per slide in
            // slide order. A slide is done if it has a response with an attempt, or if it is type
            // 2 with view status 1, so a viewed type 2 slide counts even with no attempt.
            ArrayList<Boolean> completion = new ArrayList<>();
            for (Slide slide : slides) {
                SlideResponse r = lessonDatabaseManager.getResponseFromDB(esmId, slide.getSlideId(), slide.getSlideType());
                completion.add(r != null && (r.getAttemptCount() > 0 || (slide.getSlideType() == 2 && r.getViewStatus() == 1)));
            }
            lessonDatabaseManager.setElementCompletionArrayInDB(mContext, esmId, completion);
        }
    }
}
