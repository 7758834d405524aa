/*
 * Runs the app's web-in-app REST requests: login, web token check, lessons of a course, elements
 * of a lesson, slides of an element, answer upload and logout. Each public method reads the user
 * token and the web token from SharedPreferenceHelper, checks the network, and for the
 * screen-loading requests shows a shared blocking progress dialog. It then enqueues a Retrofit
 * call and branches on the status field inside the response body. Status 200 usually opens the
 * next screen with the response serialized as JSON in an Intent extra. Status 401 wipes local data
 * and returns to login, and status 406 stores EXPIRED as the web token. loginToWeb is what saves
 * the web token that the later requests send.
 */
package com.brinovik.webinapp.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.home.SectionLessonList;
import com.brinovik.lesson.home.SlideActivity;
import com.brinovik.lesson.lessonmodel.Element;
import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.lessonmodel.SyncData;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.modules.localstorage.FlashPackDatabaseManager;
import com.brinovik.webinapp.main.WebCourseList;
import com.brinovik.webinapp.model.APIAckResponse;
import com.brinovik.webinapp.model.GetElementAPIResponse;
import com.brinovik.webinapp.model.GetElementResponseData;
import com.brinovik.webinapp.model.GetElementsForLessonAPIResponse;
import com.brinovik.webinapp.model.GetElementsForLessonResponseData;
import com.brinovik.webinapp.model.GetLessonsAPIResponse;
import com.brinovik.webinapp.model.GetLessonsResponseData;
import com.brinovik.webinapp.model.WebInAppElementResponse;
import com.brinovik.webinapp.model.WebLoginAPIResponse;
import com.brinovik.webinapp.model.WebLoginResponseData;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static, so callers use the methods directly with a Context. The only state
 * shared between calls is the loader reference below.
 */
public class WebInAppCommon {

    /**
     * Holds the most recently shown progress dialog. Each loader-showing method overwrites it
     * before enqueuing. dismissLoader closes whatever it points to when a callback runs, so
     * overlapping requests share this one reference.
     */
    private static ProgressDialog dialog;

    /**
     * Posts the typed credentials together with the stored user token. On status 200 it saves the
     * returned web token, then stores or resets the remembered username and password according to
     * isRememberMeChecked. It opens the course list only when a non-empty course list comes back.
     * Other statuses show a toast, and 401 also wipes local data and returns to login.
     */
    public static void loginToWeb(final Context context, String userName, String password, boolean isRememberMeChecked) {

        // Declared final so the anonymous callback can use it to write the web token and the
        // remembered credentials.
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        // Read once, when the method is called; a change to the stored user token while the
        // request is in flight does not affect this request.
        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        // The flag and the credentials are copied into locals that the callback captures; none is
        // reassigned, so they count as effectively final.
        boolean isPasswordChecked1 = isRememberMeChecked;
        String webUsername = userName;
        String webPassword = password;

        // Offline, no request is made and only a toast appears, so no loader is left open.
        if (NetworkConnectionDetector.isConnected(context)) {

            // SHOW loader
            dialog = ProgressDialog.show(context, "",
                    "Please wait..", true);
            // The loader cannot be closed by the back key or by touching outside it; it stays
            // until a callback calls dismissLoader.
            dialog.setCancelable(false);
            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().webLogin(userToken, webUsername, webPassword).enqueue(new Callback<WebLoginAPIResponse>() {
                // Retrofit on Android delivers this callback on the main thread, which is why it
                // can dismiss dialogs, show toasts and start activities directly.
                @Override
                public void onResponse(Call<WebLoginAPIResponse> call, Response<WebLoginAPIResponse> response) {
                    Common.putDebugLog("Success");

                    //HIDE LOADER
                    dismissLoader(context);
                    // Retrofit leaves body() null for non-2xx HTTP replies. Such a reply is
                    // dropped after the loader is hidden, so the user sees no message.
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            // SAVE USER DATA
                            if (response.body().getWebLoginResponseData() != null) {

                                // Reached only for body status 200 with non-null login data. A 200
                                // with null data falls through without saving a token or
                                // navigating.
                                WebLoginResponseData webLoginResponseData = response.body().getWebLoginResponseData();
                                // The full login payload, including the web token, is written to
                                // the debug log as JSON.
                                Common.putDebugLog("webLoginResponseData: " + webLoginResponseData.toJson());
                                Common.putDebugLog("webToken received");

                                // SAVE WEB TOKEN
                                sharedPreferenceHelper.set_WEB_TOKEN(webLoginResponseData.getWebToken());

                                // SAVE USERNAME AND PASSWORD
                                if (isPasswordChecked1) {
                                    // Remember-me stores exactly the username and password typed
                                    // for this call.
                                    sharedPreferenceHelper.set_WEB_USERNAME(webUsername);
                                    sharedPreferenceHelper.set_WEB_PASSWORD(webPassword);
                                } else {
                                    // With remember-me off, any earlier remembered pair is reset,
                                    // even though this login succeeded.
                                    sharedPreferenceHelper.resetUsernamePassword();
                                }

                                // NAVIGATE TO NEXT PAGE
                                if (Common.isNotNullOrEmpty(webLoginResponseData.getCourses())) {

                                    // Navigation needs a non-empty course list. A successful login
                                    // with no courses keeps the new token saved but leaves the
                                    // user on the current screen without a message.
                                    gotoCourseListPage(context, webLoginResponseData);

                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            // Status 401 treats the whole session as invalid: it toasts the server
                            // message, clears the local database data and preferences through
                            // Common.clearLocalData, and reopens login.
                            GroupCommon.putDebugLog("Error in webLogin: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            // loadLogin runs only for an Activity context. With any other context
                            // the data is still cleared but no screen changes.
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            // For the missing-data status the server text is not shown; a fixed
                            // message replaces it.
                            GroupCommon.putDebugLog("Error in webLogin: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in webLogin: " + response.body().getStatus());
                            // In this method 406 only shows the message. The web token is not
                            // marked expired and no navigation happens, because the
                            // FeaturedHomeActivity check has an empty body.
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CHECK CONTEXT
                            if (context instanceof FeaturedHomeActivity) {
                                //Intentionally doing nothing
                            }
                        } else {
                            // Any other status toasts the server's message. The try block keeps an
                            // exception from logging or toasting from escaping the callback.
                            try {
                                GroupCommon.putDebugLog("Error in webLogin: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<WebLoginAPIResponse> call, Throwable t) {
                    // HIDE LOADER
                    dismissLoader(context);
                    // Reached on transport errors or bodies that cannot be converted. The loader
                    // is hidden first so the screen is not left blocked.
                    GroupCommon.putDebugLog("webLogin api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Sends the stored web token to the server so that a returning user can go straight to the
     * course list. Status 200 with a non-empty course list opens WebCourseList, 406 marks the
     * token EXPIRED, and 401 clears local data and opens login. Unlike loginToWeb, the 406,
     * missing-data and catch-all branches only log, so the user sees no toast for them.
     */
    public static void validateWebToken(final Context context) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        // Sent exactly as stored. This can be the EXPIRED value written by expireWebToken after an
        // earlier 406, until loginToWeb saves a new token.
        String webToken = sharedPreferenceHelper.get_WEB_TOKEN();

        if (NetworkConnectionDetector.isConnected(context)) {

            // SHOW loader
            dialog = ProgressDialog.show(context, "",
                    "Please wait..", true);
            dialog.setCancelable(false);
            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().validateWebToken(userToken, webToken).enqueue(new Callback<WebLoginAPIResponse>() {
                @Override
                public void onResponse(Call<WebLoginAPIResponse> call, Response<WebLoginAPIResponse> response) {
                    Common.putDebugLog("Success");

                    //HIDE LOADER
                    dismissLoader(context);
                    if (response != null && response.body() != null) {

                        // The status is logged before branching, because most outcomes of this
                        // method reach only the log.
                        Common.putDebugLog("response.body().getStatus():" + response.body().getStatus());
                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            if (response.body().getWebLoginResponseData() != null) {

                                WebLoginResponseData webLoginResponseData = response.body().getWebLoginResponseData();

                                // NAVIGATE TO NEXT PAGE
                                if (Common.isNotNullOrEmpty(webLoginResponseData.getCourses())) {

                                    gotoCourseListPage(context, webLoginResponseData);

                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            // Same 401 reaction as loginToWeb: toast, wipe local data, open login
                            // from an Activity.
                            GroupCommon.putDebugLog("Error in validateWebToken: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in validateWebToken: " + response.body().getStatus());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            // The missing-data status is logged but not shown to the user.
                            GroupCommon.putDebugLog("Error in validateWebToken: " + response.body().getStatus());
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in validateWebToken: " + response.body().getStatus());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<WebLoginAPIResponse> call, Throwable t) {
                    // HIDE LOADER
                    dismissLoader(context);
                    GroupCommon.putDebugLog("validateWebToken api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    // A transport failure still toasts, even though the server statuses other than
                    // 401 stay silent here.
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Fetches the lesson list of one course and opens SectionLessonList with it. The course id and
     * name go into extras beside the response JSON under data, with the fixed flags isfullcourse
     * true, issequential false and webinappcourse true. The web token sent is the one saved by an
     * earlier login or validation.
     */
    public static void getLessonsForCourse(final Context context, int courseId, String courseName) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        final String webToken = sharedPreferenceHelper.get_WEB_TOKEN();
        // The callback uses these copies for the extras, while the request itself takes courseId
        // directly; both hold the same value.
        final int course_id = courseId;
        final String courseName1 = courseName;

        if (NetworkConnectionDetector.isConnected(context)) {

            // SHOW loader
            dialog = ProgressDialog.show(context, "",
                    "Please wait..", true);
            dialog.setCancelable(false);
            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().getLessonsForCourse(userToken, webToken, courseId).enqueue(new Callback<GetLessonsAPIResponse>() {
                @Override
                public void onResponse(Call<GetLessonsAPIResponse> call, Response<GetLessonsAPIResponse> response) {
                    Common.putDebugLog("Success");

                    //HIDE LOADER
                    dismissLoader(context);
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            if (response.body().getGetLessonsResponseData() != null) {

                                GetLessonsResponseData getLessonsResponseData = response.body().getGetLessonsResponseData();

                                // NAVIGATE TO NEXT PAGE
                                if (Common.isNotNullOrEmpty(getLessonsResponseData.getSectionLessons())) {

                                    // Reached only for a non-empty section lesson list. An empty
                                    // list after status 200 leaves the user where they were,
                                    // without a message.
                                    Intent intent = new Intent(context, SectionLessonList.class);

                                    intent.putExtra("courseid", course_id);
                                    intent.putExtra("coursename", courseName1);
                                    intent.putExtra("isfullcourse", true);
                                    intent.putExtra("issequential", false);
                                    intent.putExtra("webinappcourse", true);
                                    // The whole response travels as one JSON string, so
                                    // SectionLessonList has to parse the same model shape back
                                    // out.
                                    intent.putExtra("data", getLessonsResponseData.toJson());
                                    context.startActivity(intent);

                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                            // The token is marked EXPIRED before navigation, so anything started
                            // afterwards reads EXPIRED rather than the old token. loadHomeActivity
                            // then clears the task and finishes the caller.
                            loadHomeActivity(context);
                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        }

                        // INVALID WEB TOKEN
                        else if (412 == response.body().getStatus()) {
                            // Status 412 shows the server message and leaves the stored token
                            // unchanged. Only this method has a separate 412 branch, and its toast
                            // is the same one the catch-all branch would give.
                            GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetLessonsAPIResponse> call, Throwable t) {
                    // HIDE LOADER
                    dismissLoader(context);
                    GroupCommon.putDebugLog("getLessonsForCourse api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Fetches the elements of one lesson, stores any flash packs they carry, then opens
     * LessonElementsPage and records a lesson-student mapping locally. Navigation and the mapping
     * insert happen only when status 200 returns a non-empty element list. Error statuses follow
     * the same 401 and 406 paths as getLessonsForCourse.
     */
    public static void getElementsForLesson(final Context context, final int courseId, final int lessonId, final String lessonName) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        final String webToken = sharedPreferenceHelper.get_WEB_TOKEN();
        final int course_id = courseId;
        final int lesson_id = lessonId;
        final String lessonName1 = lessonName;

        if (NetworkConnectionDetector.isConnected(context)) {

            // SHOW loader
            dialog = ProgressDialog.show(context, "",
                    "Please wait..", true);
            dialog.setCancelable(false);
            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().getElementsForLesson(userToken, webToken, courseId, lessonId).enqueue(new Callback<GetElementsForLessonAPIResponse>() {
                @Override
                public void onResponse(Call<GetElementsForLessonAPIResponse> call, Response<GetElementsForLessonAPIResponse> response) {
                    Common.putDebugLog("Success");

                    //HIDE LOADER
                    dismissLoader(context);
                    // As in the other requests, a null body only hides the loader.
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            if (response.body().getGetElementsForLessonResponseData() != null) {

                                GetElementsForLessonResponseData getElementsForLessonResponseData = response.body().getGetElementsForLessonResponseData();

                                // NAVIGATE TO NEXT PAGE
                                if (Common.isNotNullOrEmpty(getElementsForLessonResponseData.getElements())) {

                                    // Every element of type 5 that carries a flash pack is written
                                    // through FlashPackDatabaseManager before navigation starts. A
                                    // type 5 element with a null flash pack is skipped, and other
                                    // types are ignored.
                                    for (Element element: getElementsForLessonResponseData.getElements()) {
                                        //For elementType=5 cache flashPack
                                        if (5 == element.getElementType()) {

                                            FlashPackDatabaseManager flashPackDatabaseManager = new FlashPackDatabaseManager(context);
                                            if(element.getFlashPack() != null) {
                                                flashPackDatabaseManager.addFlashPackToDB(element.getFlashPack());
                                            }
                                        }
                                    }
                                    // Runs once after the loop with the whole response; nothing in
                                    // the loop can stop the navigation.
                                    gotoElementsPage(context, getElementsForLessonResponseData, course_id, lesson_id, lessonName1);

                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            // 401 here clears local data and reopens login, the same reaction as
                            // every other request.
                            GroupCommon.putDebugLog("Error in getLessonsForCourse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in getElementsForLesson: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                            // After 406 the token is expired and the app returns to a freshly
                            // cleared home task.
                            loadHomeActivity(context);
                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getElementsForLesson: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getElementsForLesson: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetElementsForLessonAPIResponse> call, Throwable t) {
                    // HIDE LOADER
                    dismissLoader(context);
                    GroupCommon.putDebugLog("getElementsForLesson api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Fetches the slides of one element and, before opening SlideActivity, copies any earlier
     * attempt sent by the server into the local lesson database. Nothing happens unless status 200
     * returns a non-empty slide list. For a type 4 element with recorded time and a completion
     * status other than 1, a confirmation dialog appears, and starting from it passes time 0.
     * Otherwise the server's completion status and time are passed straight through.
     */
    public static void getElementSlides(final Context context, final int courseId, final int lessonId, final int elementId, final int elementType, final String elementName, final int testDuration, final int lessonStudentMappingId, final ArrayList<ContentElement> instructionArray) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        final String webToken = sharedPreferenceHelper.get_WEB_TOKEN();
        final int course_id = courseId;
        final int lesson_id = lessonId;
        final int element_id = elementId;
        final int element_type = elementType;
        final String element_name = elementName;
        // Parent key for the element-student mapping created in the callback; every slide response
        // copied from the server is stored under it.
        final int lesson_student_mapping_id = lessonStudentMappingId;
        // May be null; gotoSlideActivity adds the instructions extra only when the list is
        // present.
        final ArrayList<ContentElement> instruction_array = instructionArray;
        final int test_duration = testDuration;

        if (NetworkConnectionDetector.isConnected(context)) {

            // SHOW loader
            dialog = ProgressDialog.show(context, "",
                    "Please wait..", true);
            dialog.setCancelable(false);
            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().getSlidesForElement(userToken, webToken, courseId, lessonId, elementId).enqueue(new Callback<GetElementAPIResponse>() {
                @Override
                public void onResponse(Call<GetElementAPIResponse> call, Response<GetElementAPIResponse> response) {
                    Common.putDebugLog("Success");

                    //HIDE LOADER
                    dismissLoader(context);
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            if (response.body().getGetElementResponseData() != null) {

                                GetElementResponseData getElementResponseData = response.body().getGetElementResponseData();

                                // NAVIGATE TO NEXT PAGE
                                if (Common.isNotNullOrEmpty(getElementResponseData.getSlides())) {

                                    // WEB_IN_APP_ELEMENT_RESPONSE
                                    int testCompletionStatus = 0;
                                    // Both stay 0 when the server sends no element response, which
                                    // sends the request down the normal flow with status 0 and
                                    // time 0.
                                    int timeTaken = 0;
                                    if (Common.isNotNullOrEmpty(getElementResponseData.getElementResponse())) {

                                        WebInAppElementResponse webInAppElementResponse = getElementResponseData.getElementResponse();
                                        // Completion status 1 is the only value that the code
                                        // treats as complete, both for the attempt count below and
                                        // for choosing the dialog.
                                        testCompletionStatus = webInAppElementResponse.getTestCompletionStatus();
                                        timeTaken = webInAppElementResponse.getTimeTaken();

                                        // ATTEMPT DATA
                                        if (webInAppElementResponse.getElementSlideResponses() != null) {
                                            Common.putDebugLog("webInAppElementResponse:" + webInAppElementResponse.toJson());
                                            Common.putDebugLog("Calling addElementStudentMapping1:" + element_id);
                                            // Creates the element-student mapping for this
                                            // element, passing -1 as the third argument, before
                                            // any slide responses are stored.
                                            lessonDatabaseManager.addElementStudentMapping(lesson_student_mapping_id, element_id, -1);

                                            // The id is read back by lesson-student mapping id and
                                            // element id, so every slide response below is stored
                                            // under the row those two keys select.
                                            int element_student_mapping_id = lessonDatabaseManager.getElementStudentMappingIdFromDB(lesson_student_mapping_id, element_id);

                                            for (ElementResponse elementResponse : webInAppElementResponse.getElementSlideResponses()) {

                                                SlideResponse slideResponse = elementResponse.getSlideResponse();
                                                Common.putDebugLog("adding slideResponse:" + elementResponse.getSlideId() + (slideResponse != null ? slideResponse.toJson() : "null"));
                                                // For a completed test, mark each slide response as attempted once
                                                if (element_type == 4) {
                                                    if (testCompletionStatus == 1) {
                                                        if (Common.isNotNullOrEmpty(slideResponse)) {
                                                            slideResponse.setAttemptCount(1);
                                                        }
                                                    }
                                                }

                                                // A null slide response is still passed to
                                                // addSlideResponseToDB; only the attempt-count
                                                // change checks for it.
                                                lessonDatabaseManager.addSlideResponseToDB(element_student_mapping_id, elementResponse.getSlideId(), slideResponse);
                                                // Each stored slide is then flagged as a web-in-app
                                                // response, keyed by the same mapping id and slide
                                                // id.
                                                lessonDatabaseManager.markAsWebInAppResponse(element_student_mapping_id, elementResponse.getSlideId());
                                                Common.putDebugLog("elementResponse: " + elementResponse.toJson());
                                            }
                                        }
                                    }

                                    // IS INCOMPLETE ATTEMPT
                                    if (element_type == 4 && timeTaken != 0 && testCompletionStatus != 1) {

                                        // Copied for the click listener, because
                                        // testCompletionStatus is reassigned above and so cannot
                                        // be captured. Example: type 4, timeTaken 120 and status 0
                                        // show this dialog; timeTaken 0 or status 1 takes the
                                        // normal flow instead.
                                        int finalTestCompletionStatus = testCompletionStatus;
                                        // The dialog is built on the same context that showed the
                                        // loader, so that context has to be able to host a window.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage(WebInAppConstants.WEBINAPP_MSG_TEST_ALREADY_STARTED)
                                                .setPositiveButton("Start Test", new DialogInterface.OnClickListener() {
                                                    // Start Test passes 0 as the time taken, whereas the
                                                    // normal flow passes the server's time. Cancel only
                                                    // closes the dialog, and the slide responses stored
                                                    // above stay in the local database.
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        // NAVIGATE TO NEXT PAGE
                                                        gotoSlideActivity(context, getElementResponseData, course_id, lesson_id, element_id, element_type, element_name, test_duration, lesson_student_mapping_id, instruction_array, finalTestCompletionStatus, 0);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // User cancelled the dialog
                                                    }
                                                });
                                        // No navigation happens until the user presses Start Test.
                                        builder.show();
                                    }
                                    // NORMAL FLOW
                                    else {
                                        // NAVIGATE TO NEXT PAGE
                                        gotoSlideActivity(context, getElementResponseData, course_id, lesson_id, element_id, element_type, element_name, test_duration, lesson_student_mapping_id, instruction_array, testCompletionStatus, timeTaken);
                                    }
                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getElementSlides: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in getElementSlides: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                            // Same expiry path as the lesson requests: EXPIRED token, then a
                            // cleared home task.
                            loadHomeActivity(context);
                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getElementSlides: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getElementSlides: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetElementAPIResponse> call, Throwable t) {
                    // HIDE LOADER
                    dismissLoader(context);
                    GroupCommon.putDebugLog("getElementSlides api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Uploads locally recorded answers and, on status 200, writes each returned sync counter back
     * to its local row. No loader is shown and the shared dialog reference is left untouched.
     * Every non-success outcome except 401, 406 and missing data broadcasts REFRESH_CURRENT_SLIDE,
     * and that includes 409, null bodies and transport failures.
     */
    public static void sendWebInAppResponse(final Context context, SendLessonResponseData data) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        final String webToken = sharedPreferenceHelper.get_WEB_TOKEN();

        if (NetworkConnectionDetector.isConnected(context)) {

            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().sendWebInAppResponse(userToken, webToken, data).enqueue(new Callback<SendLessonResponseAPIResponse>() {
                @Override
                public void onResponse(Call<SendLessonResponseAPIResponse> call, Response<SendLessonResponseAPIResponse> response) {
                    Common.putDebugLog("Success");

                    // Unlike the other requests, a missing body is handled: the else branch logs
                    // it and sends the refresh broadcast.
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            // SYNC lZ SYNC COUNTER
                            ArrayList<SyncData> syncDataArray = response.body().getSyncDataArray();
                            // A null sync array after status 200 leaves every local counter
                            // unchanged. Rows are matched by the row id the server echoes back.
                            if (syncDataArray != null) {
                                Common.putDebugLog("sync: userResponses size" + syncDataArray.size());

                                for (SyncData syncData : syncDataArray) {
                                    Common.putDebugLog("Updating sync rows: " + syncData.getRowId() + "::" + syncData.getSyncCounter());
                                    // Example: an entry with row id 12 and counter 3 sets that
                                    // row's server sync counter to 3.
                                    lessonDatabaseManager.updateServerSyncCounter(syncData.getRowId(), syncData.getSyncCounter());
                                }
                            }
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in sendWebInAppResponse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in sendWebInAppResponse: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                            loadHomeActivity(context);
                        }

                        // MISSING FIELDS
                        else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in sendWebInAppResponse: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else if (409 == response.body().getStatus()) {
                            // LZ SYNC INTERRUPTED
                            context.sendBroadcast(new Intent("REFRESH_CURRENT_SLIDE"));
                        } else {
                            // The broadcast comes after the toast inside the try, so if logging or
                            // toasting throws, no refresh is sent.
                            try {
                                GroupCommon.putDebugLog("Error in sendWebInAppResponse: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                                // LZ SYNC INTERRUPTED
                                context.sendBroadcast(new Intent("REFRESH_CURRENT_SLIDE"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // UNKNOWN SERVER ISSUE
                        GroupCommon.putDebugLog("Error in sendWebInAppResponse: null response ");
                        // LZ SYNC INTERRUPTED
                        context.sendBroadcast(new Intent("REFRESH_CURRENT_SLIDE"));
                    }
                }

                @Override
                public void onFailure(Call<SendLessonResponseAPIResponse> call, Throwable t) {
                    // A transport failure is handled like an interrupted sync: after the toast,
                    // the same refresh broadcast is sent as for 409 and null bodies.
                    GroupCommon.putDebugLog("sendWebInAppResponse api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                    // LZ SYNC INTERRUPTED
                    context.sendBroadcast(new Intent("REFRESH_CURRENT_SLIDE"));
                }
            });
        } else {
            // Offline, nothing is queued and no refresh broadcast is sent; only the toast appears.
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Asks the server to end the web session with the stored tokens. Status 200 only logs, so this
     * method clears nothing locally on success, and no loader is shown.
     */
    public static void callWebLogout(final Context context) {

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final String userToken = sharedPreferenceHelper.get_USER_TOKEN();
        final String webToken = sharedPreferenceHelper.get_WEB_TOKEN();

        if (NetworkConnectionDetector.isConnected(context)) {

            // CALL API
            AhaguruApp.getWebInAppRestClient().getRestService().webLogout(userToken, webToken).enqueue(new Callback<APIAckResponse>() {
                @Override
                public void onResponse(Call<APIAckResponse> call, Response<APIAckResponse> response) {
                    Common.putDebugLog("Success");

                    // A null body is ignored without any message.
                    if (response != null && response.body() != null) {

                        // SUCCESS
                        if (200 == response.body().getStatus()) {

                            // DO NOTHING
                            Common.putDebugLog("webLogout successful");
                        }

                        // AUTHORIZATION FAILED
                        else if (401 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in webLogout: " + response.body().getStatus());
                            GroupCommon.showToast(context, response.body().getMessage());
                            // CLEAR LOCAL DATA
                            Common.clearLocalData(DatabaseHelper.getInstance(context), new SharedPreferenceHelper(context));
                            if (context instanceof Activity)
                                Common.loadLogin(context);

                        }

                        // USER TOKEN EXPIRED
                        else if (406 == response.body().getStatus()) {
                            // USER TOKEN IS EXPIRED
                            GroupCommon.putDebugLog("Error in webLogout: " + response.body().getStatus());
                            // 406 marks the token EXPIRED but, unlike the lesson requests, stays
                            // on the current screen.
                            GroupCommon.showToast(context, response.body().getMessage());
                            // EXPIRE WEB TOKEN
                            expireWebToken(context);
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in webLogout: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<APIAckResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("webLogout api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Called in each callback of the requests that show a loader, right after the debug log. The
     * cast requires the context to be an Activity. When that Activity is already finishing, the
     * dialog is left alone.
     */
    private static void dismissLoader(Context context) {
        if (!((Activity) context).isFinishing()) {
            // A null or already hidden dialog is left alone, so repeated calls do nothing further.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Shared by loginToWeb and validateWebToken. It sends the entire login response as JSON under
     * courselist, so WebCourseList receives a string, not objects.
     */
    private static void gotoCourseListPage(Context context, WebLoginResponseData webLoginResponseData1) {

        Intent intent = new Intent(context, WebCourseList.class);
        intent.putExtra("courselist", webLoginResponseData1.toJson());
        context.startActivity(intent);
    }

    /**
     * Resets only the web token to NO_PREF. clearWebCredentials below also resets the stored
     * username and password.
     */
    private static void clearWebToken(Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        sharedPreferenceHelper.set_WEB_TOKEN("NO_PREF");
    }

    /**
     * Called after a 406. Later requests send EXPIRED as their web token until a successful login
     * stores a fresh one.
     */
    private static void expireWebToken(Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        sharedPreferenceHelper.set_WEB_TOKEN("EXPIRED");
    }

    /**
     * Resets username, password and web token together, all to the same NO_PREF value.
     */
    private static void clearWebCredentials(Context context) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        sharedPreferenceHelper.set_WEB_USERNAME("NO_PREF");
        sharedPreferenceHelper.set_WEB_PASSWORD("NO_PREF");
        sharedPreferenceHelper.set_WEB_TOKEN("NO_PREF");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK empties the existing task and makes
     * FeaturedHomeActivity its root. The flags also let a non-Activity context start it.
     */
    public static void loadHomeActivity(Context context) {
        Intent intent = new Intent(context,FeaturedHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Application or service contexts skip finish; the cleared task already removes the old
        // screens.
        if (context instanceof Activity) {
            ((Activity) (context)).finish();
        }
    }

    /**
     * Starts LessonElementsPage and then, on this same thread, inserts the lesson-student mapping.
     * The insert therefore runs right after the start request, before the new screen is shown.
     */
    private static void gotoElementsPage(Context context, GetElementsForLessonResponseData data, int courseId, int lessonId, String lessonName) {

        Intent intent = new Intent(context, LessonElementsPage.class);

        intent.putExtra("courseid", courseId);
        intent.putExtra("lessonid", lessonId);
        // Fixed single-user values: one max user, roll number -1 as a long, and an empty student
        // name. They match the mapping row written below.
        intent.putExtra("maxusers", 1);
        intent.putExtra("lessonname", lessonName);
        // The l suffix makes this a long extra. An int -1 would be stored under a different type,
        // and a long read would not find it.
        intent.putExtra("rollno", -1l);
        intent.putExtra("studentname", "");
        intent.putExtra("webinappcourse", true);
        intent.putExtra("data", data.toJson());

        context.startActivity(intent);

        // Add lesson student mapping entry to the local database
        LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        LessonStudentMapping lessonStudentMapping = new LessonStudentMapping();
        lessonStudentMapping.setCourseId(courseId);
        lessonStudentMapping.setLessonId(lessonId);
        lessonStudentMapping.setRollNo(-1l);
        lessonStudentMapping.setStudentName("");
        // Each successful element fetch calls addLessonStudentMapping again with the same course,
        // lesson, roll number and completion level 1.
        lessonStudentMapping.setLessonCompletionLevel(1);
        Common.putDebugLog("calling addLessonStudentMapping:" + lessonStudentMapping.toJson());
        lessonDatabaseManager.addLessonStudentMapping(lessonStudentMapping);
    }

    /**
     * Packs the element details and the attempt state into extras for SlideActivity.
     * elementcompletionlevel is always 1 and rollno is the long -1, as in gotoElementsPage.
     */
    private static void gotoSlideActivity(Context context, GetElementResponseData data, int courseId, int lessonId, int elementId, int elementType, String elementName, int testDuration, int lessonStudentMappingId, ArrayList<ContentElement> instructionArray, int testCompletionStatus, int timeTaken) {

        Intent intent = new Intent(context, SlideActivity.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("lessonid", lessonId);
        intent.putExtra("elementid", elementId);
        intent.putExtra("elementtype", elementType);
        intent.putExtra("elementname", elementName);
        intent.putExtra("elementtestduration", testDuration);
        intent.putExtra("lessonstudentmappingid", lessonStudentMappingId);
        intent.putExtra("elementcompletionlevel", 1);
        intent.putExtra("rollno", -1l);
        intent.putExtra("webinappcourse", true);
        // Carries the values chosen in getElementSlides: the server's status and time in the
        // normal flow, or the status with time 0 after Start Test.
        intent.putExtra("time_taken", timeTaken);
        intent.putExtra("test_completion_status", testCompletionStatus);
        intent.putExtra("data", data.toJson());
        // The list goes in through the Serializable overload of putExtra, so its elements must be
        // serializable when the Intent is marshalled; a null list leaves the extra out.
        if (instructionArray != null)
            intent.putExtra("elementinstructions", instructionArray);
        context.startActivity(intent);
    }
}
