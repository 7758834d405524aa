/*
 * Gathers lesson helpers: a multi-student login dialog, and static routines that sync stored
 * lesson responses, feedback and bookmarks to the server, fetch feedback forms and course, section
 * and lesson details, and judge lesson expiry. Each network routine builds its own
 * LessonDatabaseManager and SharedPreferenceHelper, sends the stored user token through Retrofit,
 * and on status 401 clears local data. Lesson-response sync flags rows in progress before sending,
 * and the SyncData the server returns then drives counter updates or flag resets. Expiry deadlines
 * use the uptime clock, so checkDeviceRestartAction must run after a reboot before isLessonExpired
 * is trusted.
 */
package com.brinovik.lesson.general;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.AnswerFormat;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.feedback.FeedbackActivity;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.home.RecentLoginAdapter;
import com.brinovik.lesson.home.SectionLessonList;
import com.brinovik.lesson.lessonmodel.Bookmark;
import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.brinovik.lesson.lessonmodel.ElementStudentMapping;
import com.brinovik.lesson.lessonmodel.FeedbackResponse;
import com.brinovik.lesson.lessonmodel.GetCourseDetailResponse;
import com.brinovik.lesson.lessonmodel.GetFeedbackFormServerResponse;
import com.brinovik.lesson.lessonmodel.GetLessonDetailResponse;
import com.brinovik.lesson.lessonmodel.GetMyBookmarkResponse;
import com.brinovik.lesson.lessonmodel.GetMyBookmarkResponseData;
import com.brinovik.lesson.lessonmodel.GetSectionDetailResponse;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.MyCourseBookmarkData;
import com.brinovik.lesson.lessonmodel.SendLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.lessonmodel.SendUserFeedbackAPIResponse;
import com.brinovik.lesson.lessonmodel.SyncData;
import com.brinovik.lesson.lessonmodel.UserResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.WebInAppCommon;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only showLoginDialog and its private helpers use instance state; every other member is static
 * and builds what it needs per call, so an instance matters only for the dialog it shows.
 */
public class LessonCommon {
    /**
     * Receives the chosen roll number and name when showLoginDialog runs with needToStartActivity
     * false; while it is null, such a choice only records the mapping row and nothing else
     * happens.
     */
    private LoginDialogConfirmListener mLoginDialogConfirmListener = null;
    /**
     * Students already mapped to the course, reloaded on each showLoginDialog call and then read
     * by the dialog's text watcher and list tap handler, which index it by list position.
     */
    private ArrayList<LessonStudentMapping> recentUsers = null;
    /**
     * Compared with the maximum in the submit handler. It is set only when recentUsers is
     * non-empty, so otherwise it keeps its prior value, which is 0 on a new instance.
     */
    private int loggedInUserCountForLesson = 0;
    /**
     * Request codes handed to ActivityCompat.requestPermissions; the Activity's permission result
     * callback receives them and can tell which prompt was answered.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Requested together by verifyStoragePermissions, whose check before asking looks only at the
     * write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
    };


    /**
     * Set before showLoginDialog when the caller wants the chosen student delivered back instead
     * of a new LessonElementsPage being started.
     */
    public void setLoginDialogConfirmListener(LoginDialogConfirmListener loginDialogConfirmListener) {
        this.mLoginDialogConfirmListener = loginDialogConfirmListener;
    }

    /**
     * Builds and shows the login dialog for one lesson. Stored students of the course fill a list
     * that can be tapped to log in at once; otherwise a name and roll number are typed and
     * submitted. Either path then starts LessonElementsPage with the same six extras or calls the
     * listener, as needToStartActivity decides, and writes a lesson-student mapping when one is
     * needed.
     */
    public void showLoginDialog(final Context context, final int courseId, final int lessonId, final String lessonName,
                                final int maxUserCount, final boolean needToStartActivity) {
        recentUsers = null;
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        // Passes -1 in place of a lesson id, unlike isSyncPending and the sync code, which pass
        // the real lessonId; the dialog and all its handlers share the list it returns.
        recentUsers = lessonDatabaseManager.getAllAccessedStudents(courseId, -1);
        if(recentUsers != null && recentUsers.size() > 0) {
            // Example: three stored students give a count of 3, so with maxUserCount 3 the submit
            // button refuses typed logins while taps on the list still work, since the tap path
            // never checks the count.
            loggedInUserCountForLesson = recentUsers.size();
        }

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View mView = layoutInflaterAndroid.inflate(R.layout.lesson_dialog_multiuser_login, null);
        final AutoCompleteTextView userName = mView.findViewById(R.id.dialog_name);
        final EditText userRollNo = mView.findViewById(R.id.dialog_roll_number);
        final Button submitButton = mView.findViewById(R.id.submit_button);
        final Button cancelButton = mView.findViewById(com.facebook.R.id.cancel_button);
        final ListView listView = mView.findViewById(R.id.listview);
        TextView dialogMessage = mView.findViewById(R.id.dialog_message);
        View separator = mView.findViewById(R.id.separator1);
        final TextView lblLoginHeader = mView.findViewById(R.id.login_header);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);

        // Semibold for the message and header, regular for the inputs and buttons; both font files
        // are loaded from the app's assets.
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), dialogMessage, lblLoginHeader);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), userName, userRollNo, submitButton, cancelButton);

        alertDialogBuilderUserInput.setView(mView);
        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        // Shown before the listeners are attached; since all of them run on the main thread, no
        // input can reach the dialog until this method has returned.
        alertDialogAndroid.show();

        // Each roll number edit looks up stored students with that number and adjusts the name
        // field: several matches blank it and open a drop-down of their names, one match fills it,
        // and no match or an empty field clears it. Text that does not parse as a number makes the
        // filter return null when students exist, so only the empty test can clear, and "12a"
        // leaves the name as it was.
        userRollNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable value) {
                String[] filteredUserNameArray = filterUsernamesForRollNumber(recentUsers,
                        value.toString());

                if (filteredUserNameArray != null && filteredUserNameArray.length > 1) {
                    ArrayAdapter<String> userNameListAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_list_item_1, filteredUserNameArray);
                    userName.setText("");
                    userName.setThreshold(1);//will start working from first character
                    userName.setAdapter(userNameListAdapter);//setting the adapter data into the AutoCompleteTextView
                    userName.showDropDown();//this will start showing the dropdown

                } else if(filteredUserNameArray != null && filteredUserNameArray.length ==1){
                    userName.setText(filteredUserNameArray[0]);
                } else if((filteredUserNameArray != null && filteredUserNameArray.length == 0)
                        || !Common.isNonEmpty(value.toString())) {
                    userName.setText("");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence value, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {

            }
        });

        // The list, separator and header are made visible only when stored students exist; with
        // none, the dialog offers typed entry alone.
        if (recentUsers != null && recentUsers.size() > 0) {
            RecentLoginAdapter memberAdapter = new RecentLoginAdapter(context, R.layout.group_row_member_response,
                    recentUsers);
            listView.setAdapter(memberAdapter);
            separator.setVisibility(View.VISIBLE);
            lblLoginHeader.setText("All Users: ");
            lblLoginHeader.setVisibility(View.VISIBLE);
        }

        // A tap logs in as the student at that position, skipping both the maximum check and the
        // typed fields. The dialog closes first, then the lesson opens or the listener fires, and
        // a mapping is written only for entries whose mapping id is -1.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                alertDialogAndroid.dismiss();

                if (recentUsers != null) {
                    if (needToStartActivity) {
                        Intent lessonIntent = new Intent(context,
                                LessonElementsPage.class);
                        lessonIntent.putExtra("courseid", courseId);
                        lessonIntent.putExtra("lessonid", lessonId);
                        lessonIntent.putExtra("lessonname", lessonName);
                        lessonIntent.putExtra("maxusers", maxUserCount);
                        lessonIntent.putExtra("rollno", recentUsers.get(position).getRollNo());
                        lessonIntent.putExtra("studentname", recentUsers.get(position).getStudentName());
                        context.startActivity(lessonIntent);
                    } else {
                        if (mLoginDialogConfirmListener != null) {
                            mLoginDialogConfirmListener.onConfirmClicked(recentUsers.get(position).getRollNo(),
                                    recentUsers.get(position).getStudentName());
                        }
                    }
                    // Entries with mapping id -1 get a new row built from this course, lesson,
                    // roll number and name; entries with any other id are left as stored.
                    if (recentUsers.get(position).getLessonStudentMappingId() == -1) {
                        addLessonStudentMappingIdToDB(lessonDatabaseManager, courseId, lessonId,
                                recentUsers.get(position).getRollNo(),
                                recentUsers.get(position).getStudentName());
                    }
                }
            }
        });

        // Validates and logs in with the typed values. The user cap is checked first, then that
        // both trimmed fields are non-empty; only then is the keyboard hidden, the dialog
        // dismissed and the roll number parsed as a long. Unlike a list tap, this path always
        // writes a mapping row.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userNameString = userName.getText().toString().trim();
                final String userRollNoString = userRollNo.getText().toString().trim();

                Common.putDebugLog("userNameString:" + userNameString +
                        ":userRollNoString:" + userRollNoString);

                // Example: maxUserCount 2 with two stored students gives 2 >= 2, so the toast
                // appears and nothing else happens, even when both fields are filled.
                if(loggedInUserCountForLesson >= maxUserCount) {
                    GroupCommon.showToast(context, "Maximum login reached");
                } else if(!userNameString.equals("") && !userRollNoString.equals("")) {
                    GroupCommon.hideKeyBoardFromEditText(userName, context);
                    alertDialogAndroid.dismiss();

                    if (needToStartActivity) {
                        Intent lessonIntent = new Intent(context,
                                LessonElementsPage.class);
                        lessonIntent.putExtra("courseid", courseId);
                        lessonIntent.putExtra("lessonid", lessonId);
                        lessonIntent.putExtra("lessonname", lessonName);
                        lessonIntent.putExtra("maxusers", maxUserCount);
                        // The extras use the same keys as the list tap path, so LessonElementsPage
                        // receives the roll number as a long and the name as a string either way.
                        lessonIntent.putExtra("rollno", Long.parseLong(userRollNoString));
                        lessonIntent.putExtra("studentname", userNameString);
                        context.startActivity(lessonIntent);
                    } else {
                        if (mLoginDialogConfirmListener != null) {
                            mLoginDialogConfirmListener.onConfirmClicked(Long.parseLong(userRollNoString), userNameString);
                        }
                    }
                    addLessonStudentMappingIdToDB(lessonDatabaseManager, courseId, lessonId,
                            Long.parseLong(userRollNoString), userNameString);

                } else {
                    GroupCommon.showToast(context, "Enter name and roll number");
                }
            }
        });

        // Cancel only closes the dialog; no mapping is written and the listener is not called.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogAndroid.dismiss();
            }
        });

    }

    /**
     * Returns the names of stored students whose roll number equals the parsed text, in list
     * order. A null list gives null; an empty list gives an empty array because the parse inside
     * the loop never runs; text that fails to parse against a non-empty list throws inside the try
     * and gives null. Example: rolls 5, 7, 5 and text "5" give two names.
     */
    private String[] filterUsernamesForRollNumber(ArrayList<LessonStudentMapping> lessonStudentMappings,
                                                 String rollNoString) {
        String[] returnStringArray = null;
        if(lessonStudentMappings != null) {
            try {
                ArrayList<LessonStudentMapping> filteredLessonStudentMappingArrayList = new ArrayList<>();
                for(LessonStudentMapping lessonStudentMapping : lessonStudentMappings) {
                    if(lessonStudentMapping.getRollNo() ==
                            Long.parseLong(rollNoString)) {
                        filteredLessonStudentMappingArrayList.add(lessonStudentMapping);
                    }
                }

                // Sized after filtering so its length equals the match count, which the text
                // watcher uses to choose between drop-down, filling and clearing.
                returnStringArray = new String[filteredLessonStudentMappingArrayList.size()];
                for(int i =0; i < filteredLessonStudentMappingArrayList.size(); i++){
                    returnStringArray[i] = filteredLessonStudentMappingArrayList.get(i).getStudentName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnStringArray;
    }

    /**
     * Writes a fresh mapping row for this course, lesson and student with completion level 1, the
     * lowest value getCompletionLevel produces.
     */
    private void addLessonStudentMappingIdToDB(final LessonDatabaseManager lessonDatabaseManager,
                                               final int courseId, final int lessonId, final long rollNo,
                                               final String studentName) {
        LessonStudentMapping lessonStudentMapping = new LessonStudentMapping();
        lessonStudentMapping.setCourseId(courseId);
        lessonStudentMapping.setLessonId(lessonId);
        lessonStudentMapping.setRollNo(rollNo);
        lessonStudentMapping.setStudentName(studentName);
        lessonStudentMapping.setLessonCompletionLevel(1);
        Common.putDebugLog("Onclick - lessonStudentMapping:" + lessonStudentMapping.toJson());

        lessonDatabaseManager.addLessonStudentMapping(lessonStudentMapping);
    }

    /**
     * Implemented by callers that pass needToStartActivity false, to receive the student picked
     * from the list or typed in.
     */
    public interface LoginDialogConfirmListener {
        void onConfirmClicked(long rollNo, String studentName);
    }

    /**
     * Splits a comma-separated string into integers, logging and skipping any piece that fails to
     * parse. Example: "4,x,9" gives [4, 9]. Pieces are not trimmed, so "4, 9" gives only [4]
     * because " 9" fails. A string that Common.isNonEmpty rejects gives null, not an empty list.
     */
    public static ArrayList<Integer> convertStringToIntArrayList(final String currCardSequenceString) {
        ArrayList<Integer> currCardSequence = null;
        if (Common.isNonEmpty(currCardSequenceString)) {
            currCardSequence = new ArrayList<>();
            String currCardSequenceStringArray[] = currCardSequenceString.split(",");
            for (String card : currCardSequenceStringArray) {
                try {
                    currCardSequence.add(Integer.parseInt(card));
                } catch (NumberFormatException nfe) {
                    Common.putDebugLog("Exception: " + nfe.toString());
                }
            }
            Common.putDebugLog("Curr Sequence:" + currCardSequence.size());
        }

        return currCardSequence;
    }

    /**
     * Inverse of convertStringToIntArrayList: it builds "4,9," from [4, 9] and then cuts the final
     * comma. A null or empty list gives "".
     */
    public static String convertIntArrayListToString(final ArrayList<Integer> currCardSequence) {
        String currCardString = "";
        if (currCardSequence != null && !currCardSequence.isEmpty()) {
            for (int card : currCardSequence) {
                currCardString += (card + ",");
            }
            currCardString = currCardString.substring(0, currCardString.length() - 1);
        }

        return currCardString;
    }

    /**
     * Reports whether any element-student mapping id of any student of this lesson appears in
     * syncRowIDArray, returning on the first hit. With no students or no element mappings the
     * answer is false. syncRowIDArray must be non-null once any element mapping is found.
     */
    public static boolean isSyncPending(Context context, int courseId, int lessonId,
                                        ArrayList<Integer> syncRowIDArray) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        ArrayList<LessonStudentMapping> studentMappingArrayList =
                lessonDatabaseManager.getAllAccessedStudents(courseId, lessonId);
        if(studentMappingArrayList != null) {
            for (LessonStudentMapping studentMapping : studentMappingArrayList) {
                ArrayList<ElementStudentMapping> elementStudentMappingArrayList = lessonDatabaseManager.
                        getAllElementStudentMappingsForStudent(studentMapping.getLessonStudentMappingId());
                if(elementStudentMappingArrayList != null) {
                    for(ElementStudentMapping elementStudentMapping : elementStudentMappingArrayList) {
                        if(syncRowIDArray.contains(elementStudentMapping.getElementStudentMappingId())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Pushes every unsynced element response of a lesson, one request per student. For each
     * student, every element with unsynced rows becomes a UserResponse carrying those rows, their
     * coin total, the latest completion status, time spent on the element, the overall attempt
     * count and one SyncData entry per row. Students with nothing unsynced send nothing.
     */
    public static void sendAllUnsyncLessonResponses(final Context context, final int courseId,
                                                    final int lessonId) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        Common.putDebugLog("sendAllUnsyncLessonResponses: courseId: " + courseId + ":lessonId:" + lessonId);

        ArrayList<LessonStudentMapping> lessonStudentMappingArrayList =
                lessonDatabaseManager.getAllAccessedStudents(courseId, lessonId);
        Common.putDebugLog("sync1");
        if(lessonStudentMappingArrayList != null) {
            Common.putDebugLog("sync2");
            for(LessonStudentMapping lessonStudentMapping : lessonStudentMappingArrayList) {
                Common.putDebugLog("sync3: " + lessonStudentMapping.getLessonStudentMappingId());
                ArrayList<ElementStudentMapping> elementStudentMappingArrayList =
                        lessonDatabaseManager.getAllElementStudentMappingsForStudent(lessonStudentMapping.getLessonStudentMappingId());
                if(elementStudentMappingArrayList != null) {
                    Common.putDebugLog("sync4: " + elementStudentMappingArrayList.size());
                    // Reassigned from every response processed for the student, so the last one
                    // decides whether the whole batch goes to WebInAppCommon or to the lesson API.
                    boolean isWebInApp = false;
                    SendLessonResponseData sendLessonResponseData = new SendLessonResponseData();
                    for(ElementStudentMapping elementStudentMapping : elementStudentMappingArrayList) {
                        ArrayList<ElementResponse> elementResponseArrayList = lessonDatabaseManager.
                                getUnsyncdResponseFromDB(elementStudentMapping.getElementStudentMappingId());
                        Common.putDebugLog("sync5: " + elementStudentMapping.getElementStudentMappingId());
                        if(elementResponseArrayList != null) {
                            Common.putDebugLog("sync6: " + elementResponseArrayList.size());
                            // Example: three unsynced rows earning 2, 0 and 5 coins give a
                            // coinsTotal of 7 and three SyncData entries, each pairing a row id
                            // with that row's app sync counter.
                            int coinsTotal = 0;
                            ArrayList<SyncData> syncDataArray = new ArrayList<>();
                            for(ElementResponse elementResponse : elementResponseArrayList) {
                                Common.putDebugLog("elementResponse:" + elementResponse.toJson());
                                isWebInApp = elementResponse.getSlideResponse().isForWebInApp();
                                coinsTotal += elementResponse.getSlideResponse().getCoinsEarned();
                                SyncData syncData = new SyncData();
                                syncData.setRowId(elementResponse.getRowId());
                                // The server's reply carries SyncData back, and
                                // callSendResponseAPI stores each returned counter against its row
                                // id as the server sync counter.
                                syncData.setSyncCounter(elementResponse.getSlideResponse().getAppSyncCounter());
                                syncDataArray.add(syncData);
                            }
                            UserResponse userResponse = new UserResponse();
                            userResponse.setCourseId(courseId);
                            userResponse.setLessonId(lessonId);
                            userResponse.setElementId(elementStudentMapping.getElementId());
                            userResponse.setRollNo(lessonStudentMapping.getRollNo());
                            userResponse.setStudentName(lessonStudentMapping.getStudentName());
                            userResponse.setElementResponses(elementResponseArrayList);
                            userResponse.setCoinsTotal(coinsTotal);
                            userResponse.setLessonCompletionStatus(lessonDatabaseManager.
                                    getLessonCompletionLatestStatus(
                                            lessonStudentMapping.getLessonStudentMappingId()));

                            userResponse.setTimeTakenToCompleteElement(lessonDatabaseManager.
                                    getElementSpentTimeFromDB(lessonStudentMapping.getLessonStudentMappingId(),
                                            elementStudentMapping.getElementId()));
                            userResponse.setTotalAttemptsForAllLessons(sharedPreferenceHelper.get_USER_STAT_TOTAL_LESSON_ATTEMPTS());
                            userResponse.setSyncData(syncDataArray);

                            // Created lazily, so getUserResponses stays null when no element had
                            // unsynced rows, and the null test after the loop then skips sending.
                            if(sendLessonResponseData.getUserResponses() == null) {
                                sendLessonResponseData.setUserResponses(new ArrayList<UserResponse>());
                            }
                            Common.putDebugLog("Adding userResponse:" + userResponse.toJson());
                            sendLessonResponseData.getUserResponses().add(userResponse);
                        }
                    }
                    if(sendLessonResponseData.getUserResponses() != null) {
                        if(isWebInApp) {
                            WebInAppCommon.sendWebInAppResponse(context, sendLessonResponseData);
                        } else {
                            Common.putDebugLog("sync7: " + sendLessonResponseData.toJson());
                            callSendResponseAPI(context, sendLessonResponseData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one batch and settles its rows. With no connection nothing is sent and the rows keep
     * their state. Otherwise every row is flagged in progress before the call is queued; a 200
     * writes each returned counter, a 401 clears local data, other statuses reset the rows the
     * server lists, and a transport failure resets every row of the batch.
     */
    private static void callSendResponseAPI(final Context context, final SendLessonResponseData sendLessonResponseData) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        if (NetworkConnectionDetector.isConnected(context)) {
            Call<SendLessonResponseAPIResponse> sendLessonResponseAPIResponseCall =
                    AhaguruApp.getLessonRestClient().getRestService().sendLessonResponse(
                            sharedPreferenceHelper.get_USER_TOKEN(),
                            sendLessonResponseData);
            // Flagged before enqueue, so the flags are set by the time either callback runs;
            // onFailure uses this same batch object to clear them again.
            setSyncInProgressForUserResponse(context, sendLessonResponseData);
            sendLessonResponseAPIResponseCall.enqueue(new Callback<SendLessonResponseAPIResponse>() {
                @Override
                public void onResponse(Call<SendLessonResponseAPIResponse> call, Response<SendLessonResponseAPIResponse> response) {
                    GroupCommon.putDebugLog("Success" + " - sync response sent & received");
                    if (null != response && null != response.body()) {
                        // Only rows the server lists in SyncData are updated here, and no reset of
                        // the in-progress flag runs in this branch.
                        if (200 == response.body().getStatus()) {
                            ArrayList<SyncData> syncDataArray = response.body().getSyncDataArray();
                            if (syncDataArray != null) {
                                Common.putDebugLog("sync: userResponses size" + syncDataArray.size());
                                for (SyncData syncData : syncDataArray) {
                                    Common.putDebugLog("Updating sync rows: "
                                            + syncData.getRowId() + "::" + syncData.getSyncCounter());
                                    lessonDatabaseManager.updateServerSyncCounter(syncData.getRowId(),
                                            syncData.getSyncCounter());
                                }
                            }
                        } else if (401 == response.body().getStatus()) {

                            // Local data and preferences are cleared; sign-in opens only for an
                            // Activity context, because loadLogin casts the context to Activity.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                            if(context instanceof Activity) {
                                loadLogin(context);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            // Only rows named in the reply are reset; a reply without a SyncData
                            // array leaves every flag set.
                            resetSyncInProgressForSyncDataArray(context, response.body().getSyncDataArray());
                            Common.putDebugLog("Error in getMyLessons: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            resetSyncInProgressForSyncDataArray(context, response.body().getSyncDataArray());
                            try {
                                GroupCommon.putDebugLog("Error in getMyLessons: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendLessonResponseAPIResponse> call, Throwable t) {
                    // A transport failure brings no server list, so the flags are reset from the
                    // batch that was sent.
                    resetSyncInProgressForUserResponse(context, sendLessonResponseData);
                    GroupCommon.putDebugLog("sendLessonResponse api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        }
    }

    /**
     * Clears the in-progress flag of each row id the server returned; a null array means no rows
     * are touched.
     */
    private static void resetSyncInProgressForSyncDataArray(Context context, ArrayList<SyncData> syncDataArray) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        if (syncDataArray != null) {
            for (SyncData syncData : syncDataArray) {
                Common.putDebugLog("Updating sync rows: "
                        + syncData.getRowId() + "::" + syncData.getSyncCounter());
                lessonDatabaseManager.resetSyncInProgress(syncData.getRowId());
            }
        }
    }

    /**
     * Flags every row id in every UserResponse of the batch. getSyncData must be non-null for each
     * response, which sendAllUnsyncLessonResponses always sets.
     */
    private static void setSyncInProgressForUserResponse(Context context, final SendLessonResponseData sendLessonResponseData) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        if (sendLessonResponseData.getUserResponses() != null) {
            for (int counter = 0; counter < sendLessonResponseData.getUserResponses().size(); counter++) {
                UserResponse userResponse = sendLessonResponseData.getUserResponses().get(counter);
                for (int counter1 = 0; counter1 < userResponse.getSyncData().size(); counter1++) {
                    lessonDatabaseManager.setSyncInProgress(userResponse.getSyncData().get(counter1).getRowId());
                }
            }
        }
    }
    /**
     * Mirror of setSyncInProgressForUserResponse, clearing the flags on exactly the same rows.
     */
    private static void resetSyncInProgressForUserResponse(Context context, final SendLessonResponseData sendLessonResponseData) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        if (sendLessonResponseData.getUserResponses() != null) {
            for (int counter = 0; counter < sendLessonResponseData.getUserResponses().size(); counter++) {
                UserResponse userResponse = sendLessonResponseData.getUserResponses().get(counter);
                for (int counter1 = 0; counter1 < userResponse.getSyncData().size(); counter1++) {
                    lessonDatabaseManager.resetSyncInProgress(userResponse.getSyncData().get(counter1).getRowId());
                }
            }
        }
    }

    /**
     * Fetches a feedback form and, for formType 1 in the foreground, opens FeedbackActivity for a
     * result. fromBackgroundService suppresses the progress dialog, the form screen, sign-in on
     * 401 and error toasts. Both callbacks cast context to Activity, so it must be an Activity
     * even in background mode.
     */
    public static void callGetFeedbackFormAPI(final Context context, final int formType,
                                                final int courseId, final int lessonId,
                                                final int classRoomId, final boolean fromBackgroundService) {
    // formType 1: lesson feedback

        final ProgressDialog progressDialog = new ProgressDialog(context);
        // Always built but shown only in the foreground; every dismiss below also tests
        // fromBackgroundService, so a background call never touches it.
        progressDialog.setMessage("Please wait..");
        progressDialog.setIndeterminate(true);

        if(!fromBackgroundService) {
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        if (NetworkConnectionDetector.isConnected(context)) {
            Call<GetFeedbackFormServerResponse> getFeedbackFormServerResponseCall =
                    AhaguruApp.getLessonRestClient().getRestService()
                    .getFeedbackForm(sharedPreferenceHelper.get_USER_TOKEN(), formType,
                            courseId, lessonId, classRoomId);
            getFeedbackFormServerResponseCall.enqueue(new Callback<GetFeedbackFormServerResponse>() {
                @Override
                public void onResponse(Call<GetFeedbackFormServerResponse> call, Response<GetFeedbackFormServerResponse> response) {
                    GroupCommon.putDebugLog("Success" + " - sync response sent & received");
                    if(!((Activity) context).isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing() &&
                                !fromBackgroundService) {
                            progressDialog.dismiss();
                        }
                    }

                    if (null != response && null != response.body()) {
                        // A 200 with a form is acted on only for formType 1: the form is stored,
                        // linked to the lesson, and then the screen is started. Other form types,
                        // or a 200 without a form, change nothing.
                        if (200 == response.body().getStatus()) {
                            if(response.body().getFeedbackForm() != null &&
                                1 == formType) {
                                lessonDatabaseManager.addFeedbackForm(response.body().getFeedbackForm());
                                lessonDatabaseManager.updateLessonFeedbackFormIdInDB(lessonId,
                                        response.body().getFeedbackForm().getFormId());

                                if(!fromBackgroundService) {
                                    Intent feedBackIntent = new Intent(context, FeedbackActivity.class);
                                    feedBackIntent.putExtra("courseid", courseId);
                                    feedBackIntent.putExtra("lessonid", lessonId);

                                    // Both supported hosts use
                                    // SectionLessonList.FEEDBACK_ACTIVITY_REQ_CODE, so their
                                    // result handlers must match that code; any other Activity
                                    // gets no feedback screen at all.
                                    if(context instanceof SectionLessonList) {
                                        ((SectionLessonList)context).startActivityForResult(feedBackIntent,
                                                SectionLessonList.FEEDBACK_ACTIVITY_REQ_CODE);
                                    } else if(context instanceof FeaturedHomeActivity) {
                                        ((FeaturedHomeActivity)context).startActivityForResult(feedBackIntent,
                                                SectionLessonList.FEEDBACK_ACTIVITY_REQ_CODE);
                                    }
                                }
                            }

                        } else if (401 == response.body().getStatus()) {

                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                            if(!fromBackgroundService) {
                                loadLogin(context);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_NO_DATA == response.body().getStatus()) {
                            Common.putDebugLog("No data from getFeedbackForm API: " + response.body().getStatus());
                            // Course id 0 maps to the free-lesson slot, the same split
                            // callGetPendingFeedbackIdAPI uses when storing, so a no-data reply
                            // clears only the slot that applies.
                            if(courseId == 0) {
                                resetFreeLessonPendingFeedbackIds(sharedPreferenceHelper);
                            } else {
                                resetPendingFeedBackIds(sharedPreferenceHelper);
                            }
                        } else {
                            // Any other status closes the foreground Activity before its toast; in
                            // background mode only the log line runs.
                            if(!fromBackgroundService) {
                                ((Activity) context).finish();
                            }
                            try {
                                Common.putDebugLog("Error in getFeedbackForm: " + response.body().getStatus());
                                if(!fromBackgroundService) {
                                    Common.showToast(context, response.body().getMessage());
                                }
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetFeedbackFormServerResponse> call, Throwable t) {
                    // A transport failure finishes the Activity even for background calls, and the
                    // toast is shown in both modes.
                    if(!((Activity) context).isFinishing()) {
                        if (progressDialog != null && progressDialog.isShowing() &&
                                !fromBackgroundService) {
                            progressDialog.dismiss();
                        }
                    }
                    ((Activity) context).finish();
                    GroupCommon.putDebugLog("getFeedbackForm api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else if(!fromBackgroundService) {
            // Offline in the foreground, only the dialog is closed and no request or retry
            // follows; offline in the background does nothing.
            progressDialog.dismiss();
        }
    }

    /**
     * Zeroes all three stored pending-feedback values used for course lessons.
     */
    public static void resetPendingFeedBackIds(SharedPreferenceHelper sharedPreferenceHelper) {
        sharedPreferenceHelper.set_PENDING_FEEDBACK_COURSEID(0);
        sharedPreferenceHelper.set_PENDING_FEEDBACK_LESSONID(0);
        sharedPreferenceHelper.set_PENDING_FEEDBACK_FORMID(0);
    }

    /**
     * Zeroes only the free-lesson id; the shared form id keeps its stored value.
     */
    public static void resetFreeLessonPendingFeedbackIds(SharedPreferenceHelper sharedPreferenceHelper) {
        sharedPreferenceHelper.set_PENDING_FEEDBACK_FREE_LESSONID(0);
    }

    /**
     * Asks the server which lesson still awaits feedback and records it: course id 0 fills the
     * free-lesson slot, and any other id fills the course and lesson slots. A returned form is
     * stored, linked to its lesson, and its id is saved in the shared form-id preference. Offline
     * calls do nothing.
     */
    public static void callGetPendingFeedbackIdAPI(final Context context) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        if (NetworkConnectionDetector.isConnected(context)) {
            Call<GetFeedbackFormServerResponse> responseCall =
                    AhaguruApp.getLessonRestClient().getRestService().getPendingFeedback(
                            sharedPreferenceHelper.get_USER_TOKEN());
            responseCall.enqueue(new Callback<GetFeedbackFormServerResponse>() {
                @Override
                public void onResponse(Call<GetFeedbackFormServerResponse> call, Response<GetFeedbackFormServerResponse> response) {
                    GroupCommon.putDebugLog("Success" + " - sync response sent & received");

                    if (null != response && null != response.body()) {
                        if (200 == response.body().getStatus()) {

                            if(response.body().getCourseId() == 0) {
                                sharedPreferenceHelper.set_PENDING_FEEDBACK_FREE_LESSONID(
                                        response.body().getLessonId());
                            } else {
                                sharedPreferenceHelper.set_PENDING_FEEDBACK_COURSEID(response.body().getCourseId());
                                sharedPreferenceHelper.set_PENDING_FEEDBACK_LESSONID(response.body().getLessonId());
                            }

                            if(response.body().getFeedbackForm() != null) {
                                sharedPreferenceHelper.set_PENDING_FEEDBACK_FORMID(response.body().getFeedbackForm().getFormId());
                                lessonDatabaseManager.addFeedbackForm(response.body().getFeedbackForm());
                                lessonDatabaseManager.updateLessonFeedbackFormIdInDB(response.body().
                                                getLessonId(),
                                        response.body().getFeedbackForm().getFormId());
                            }

                        } else if (401 == response.body().getStatus()) {

                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                            if(context instanceof Activity) {
                                loadLogin(context);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            Common.putDebugLog("Error in getPendingFeedbackId: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getPendingFeedbackId: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetFeedbackFormServerResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getPendingFeedbackId api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        }
    }


    /**
     * Sends each unsynced feedback row as its own request, checking connectivity per row, so rows
     * met during an outage are skipped. A 200 marks the row the server names as synced; rows not
     * confirmed stay unsynced for a later call.
     */
    public static void sendUnsyncFeedbacks(final Context context) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        ArrayList<FeedbackResponse> feedbackResponseArrayList = lessonDatabaseManager.getUnsyncdFeedback();
        if(feedbackResponseArrayList != null) {
            for(FeedbackResponse feedbackResponse : feedbackResponseArrayList) {
                if (NetworkConnectionDetector.isConnected(context)) {
                    Call<SendUserFeedbackAPIResponse> sendUserFeedbackAPIResponseCall =
                            AhaguruApp.getLessonRestClient().getRestService().sendUserFeedback(
                                    sharedPreferenceHelper.get_USER_TOKEN(),
                                    feedbackResponse);
                    sendUserFeedbackAPIResponseCall.enqueue(new Callback<SendUserFeedbackAPIResponse>() {
                        @Override
                        public void onResponse(Call<SendUserFeedbackAPIResponse> call, Response<SendUserFeedbackAPIResponse> response) {
                            GroupCommon.putDebugLog("Success" + " - UserFeedback sent & received");
                            if (null != response && null != response.body()) {
                                if (200 == response.body().getStatus()) {
                                    // The row id comes from the reply rather than from the
                                    // feedbackResponse that was sent, so the server decides which
                                    // local row is marked.
                                    int syncdRowId = response.body().getSyncdRowId();

                                    Common.putDebugLog("Updating sync rows: " + syncdRowId);
                                    lessonDatabaseManager.setFeedbackSyncd(syncdRowId);
                                } else if (401 == response.body().getStatus()) {

                                    Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                                    if(context instanceof Activity) {
                                        loadLogin(context);
                                    }
                                } else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                                    Common.putDebugLog("Error in sendUserFeedback: " + response.body().getStatus());
                                    GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                                } else {
                                    try {
                                        GroupCommon.putDebugLog("Error in sendUserFeedback: " + response.body().getStatus());
                                        GroupCommon.showToast(context, response.body().getMessage());
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SendUserFeedbackAPIResponse> call, Throwable t) {
                            GroupCommon.putDebugLog("SendUserFeedbackAPIResponse api failure: " + t.getMessage());
                            Log.e("failure", "" + t.getMessage());
                            GroupCommon.showToast(context, "Server could not be reached");
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches bookmarks and bookmark attributes for a course, passing the stored admin
     * last-updated value for it, and writes each returned bookmark to the database. Unlike the
     * other network helpers here, being offline shows a toast.
     */
    public static void getMyCourseBookmarksFromServer(final Context context, final int courseId) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        if (NetworkConnectionDetector.isConnected(context)) {
            Call<GetMyBookmarkResponse> getMyBookmarkResponseCall = AhaguruApp.getLessonRestClient()
                    .getRestService().getMyBookmarks(sharedPreferenceHelper.get_USER_TOKEN(), courseId,
                            lessonDatabaseManager.getCourseBookmarkAdminLastUpdated(courseId));
            getMyBookmarkResponseCall.enqueue(new Callback<GetMyBookmarkResponse>() {
                @Override
                public void onResponse(Call<GetMyBookmarkResponse> call, Response<GetMyBookmarkResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    if (null != response && null != response.body()) {
                        if (200 == response.body().getStatus()) {
                            if(response.body().getGetMyBookmarkResponseData() != null) {
                                GetMyBookmarkResponseData getMyBookmarkResponseData =
                                        response.body().getGetMyBookmarkResponseData();
                                // Attributes and bookmarks are stored independently, so an empty
                                // list of one does not block storing the other.
                                if(Common.isNotNullOrEmpty(getMyBookmarkResponseData.getBookmarkAdminAttributes())) {
                                    lessonDatabaseManager.addCourseBookmarkAttributes(courseId,
                                            getMyBookmarkResponseData.getBookmarkAdminAttributes());
                                }
                                if(Common.isNotNullOrEmpty(getMyBookmarkResponseData.getBookmarks())) {
                                    for(Bookmark bookmark : getMyBookmarkResponseData.getBookmarks()) {
                                        lessonDatabaseManager.addMyBookmarkToDB(bookmark);
                                    }
                                }
                            }
                        } else if (401 == response.body().getStatus()) {

                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                            if(context instanceof Activity) {
                                loadLogin(context);
                            }

                        } else if (LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getMyCourseBookmarksFromServer: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getMyCourseBookmarksFromServer: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetMyBookmarkResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getMyCourseBookmarksFromServer api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Collects every unsynced bookmark of the course into one request, pairing each row id with
     * its app sync counter, and hands it to callManageMyBookmarksAPI; null from the database means
     * nothing is sent.
     */
    public static void sendAllUnsyncBookmarksForCourse(final Context context, final int courseId) {
        Common.putDebugLog("in sendAllUnsyncBookmarksForCourse..");
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);

        ArrayList<Bookmark> bookmarkArrayList = lessonDatabaseManager.
                getUnsyncdBookmarkFromDB(courseId);
        Common.putDebugLog("bm sync1");
        if(bookmarkArrayList != null) {
            MyCourseBookmarkData myCourseBookmarkData = new MyCourseBookmarkData();
            ArrayList<SyncData> syncDataArray = new ArrayList<>();
            for(Bookmark bookmark : bookmarkArrayList) {
                Common.putDebugLog("bookmark:" + bookmark.toJson());
                SyncData syncData = new SyncData();
                syncData.setRowId(bookmark.getRowId());
                syncData.setSyncCounter(bookmark.getAppSyncCounter());
                syncDataArray.add(syncData);
            }
            myCourseBookmarkData.setBookmarks(bookmarkArrayList);
            myCourseBookmarkData.setSyncData(syncDataArray);
            Common.putDebugLog("bm sync2: " + myCourseBookmarkData.toJson());
            callManageMyBookmarksAPI(context, myCourseBookmarkData);
        }
    }

    /**
     * Sends the bookmark batch; on 200 each returned SyncData updates that bookmark row's server
     * sync counter. It reuses the lesson-response reply type, reading only its status, message and
     * SyncData array.
     */
    private static void callManageMyBookmarksAPI(final Context context, final MyCourseBookmarkData myCourseBookmarkData) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        if (NetworkConnectionDetector.isConnected(context)) {
            Call<SendLessonResponseAPIResponse> manageMyBookmarksAPICall = AhaguruApp.getLessonRestClient()
                    .getRestService().manageMyBookmarks(sharedPreferenceHelper.get_USER_TOKEN(),
                            myCourseBookmarkData);

            manageMyBookmarksAPICall.enqueue(new Callback<SendLessonResponseAPIResponse>() {
                @Override
                public void onResponse(Call<SendLessonResponseAPIResponse> call, Response<SendLessonResponseAPIResponse> response) {
                    GroupCommon.putDebugLog("Success" + " - bookmark response sent & received");
                    if (null != response && null != response.body()) {
                        if (200 == response.body().getStatus()) {
                            ArrayList<SyncData> syncDataArray = response.body().getSyncDataArray();
                            if (syncDataArray != null) {
                                Common.putDebugLog("sync: bookmarks size" + syncDataArray.size());
                                for (SyncData syncData : syncDataArray) {
                                    Common.putDebugLog("Updating sync rows: "
                                            + syncData.getRowId() + "::" + syncData.getSyncCounter());
                                    lessonDatabaseManager.updateBMServerSyncCounter(syncData.getRowId(),
                                            syncData.getSyncCounter());
                                }
                            }
                        } else if (401 == response.body().getStatus()) {

                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);

                            if(context instanceof Activity) {
                                loadLogin(context);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_MISSING_DATA == response.body().getStatus()) {
                            Common.putDebugLog("Error in manageMyBookmarks: " + response.body().getStatus());
                            GroupCommon.showToast(context, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in manageMyBookmarks: " + response.body().getStatus());
                                GroupCommon.showToast(context, response.body().getMessage());
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendLessonResponseAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("manageMyBookmarks api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        }
    }

    public static void checkDeviceRestartAction(Context context) {
        // Time since boot, including sleep. A value smaller than the stored one
        // means the device has restarted since it was stored.

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        long elapsedTimeSinceBoot = SystemClock.elapsedRealtime();

        // Example: a stored 9,000,000 ms against an uptime of 60,000 ms after a reboot gives
        // 60,000 < 9,000,000, so every lesson assignment's expiry time is recalculated.
        if (elapsedTimeSinceBoot < sharedPreferenceHelper.get_MY_LESSONS_LAST_STORED_DEVICE_TIME()) {
            lessonDatabaseManager.recalculateExpiryTimeForAllLessonAssignmentsInDB();
        }

        // Stored on every call after the comparison, so the next call compares against this one;
        // storing first would hide a restart.
        sharedPreferenceHelper.set_MY_LESSONS_LAST_STORED_DEVICE_TIME(elapsedTimeSinceBoot);
    }

    /**
     * Opens sign-in as the root of a new task, removing the existing back stack, then finishes the
     * caller; context must be an Activity or the cast throws.
     */
    public static void loadLogin(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
    /**
     * The stored value is a deadline on the elapsedRealtime clock, and the lesson counts as
     * expired once uptime passes it. Example: deadline 5,000,000 and uptime 5,000,001 give true.
     */
    public static boolean isLessonExpired(Context context, int courseId, int lessonId) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        Common.putDebugLog("SystemClock.elapsedRealtime():" +  SystemClock.elapsedRealtime());

        long lessonElapsedTime = lessonDatabaseManager.getCalculatedElapsedTimeFromDB(courseId, lessonId);
        return (SystemClock.elapsedRealtime() > lessonElapsedTime);
    }

    /**
     * Free lessons compare wall-clock Unix seconds with the assignment's stored expiry date
     * instead of uptime. Example: expiry 1000 and current time 1001 give true. The assignment is
     * looked up twice, once for the log and once for the check.
     */
    public static boolean isFreeLessonExpired(Context context, int courseId, int lessonId) {
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        DatabaseHelper.getInstance(context);

        Common.putDebugLog("Elapse - System.currentTimeMillis()/1000:" +  System.currentTimeMillis()/1000);

        int lessonExpiryDateInServerTime = (int) (System.currentTimeMillis()/1000);

        Common.putDebugLog("getExpiryDate:" + lessonDatabaseManager.getLessonAssignmentFromDB(courseId, lessonId,null).toJson());

        return (lessonExpiryDateInServerTime > lessonDatabaseManager.getLessonAssignmentFromDB(courseId, lessonId,
                null).getExpiryDate());
    }

    /**
     * Turns a server-side time into an uptime deadline: the gap between lessonTime and the last
     * sync time, taken as seconds, is multiplied by 1000 and added to the current elapsedRealtime.
     * Example: lessonTime 10,000, last sync 9,400 and uptime 2,000,000 ms give 2,600,000. A
     * lessonTime before the last sync gives a deadline already past.
     */
    public static long getCalculatedElapsedTime(final SharedPreferenceHelper sharedPreferenceHelper,
                                                final long lessonTime) {
        long currServerSideElapsedTime = lessonTime;
        long timeDiffSinceSync = currServerSideElapsedTime-sharedPreferenceHelper.get_MY_LESSONS_LAST_SYNC_TIME();
        long currDeviceElapsedTime = SystemClock.elapsedRealtime();
        long calculatedElapsedTimeInMillis = currDeviceElapsedTime + (timeDiffSinceSync*1000);
        return calculatedElapsedTimeInMillis;
    }

    /**
     * Splits a comma list into booleans; Boolean.parseBoolean accepts only "true" in any case, so
     * "true,FALSE,yes" gives [true, false, false] and no piece is dropped. A string
     * Common.isNonEmpty rejects gives null.
     */
    public static ArrayList<Boolean> convertStringToBooleanArrayList(String booleanString) {
        ArrayList<Boolean> booleanArrayList = null;
        if(Common.isNonEmpty(booleanString)) {
            booleanArrayList = new ArrayList<>();
            String[] booleanStringArray = booleanString.split(",");
            for(String statusString : booleanStringArray) {
                booleanArrayList.add(Boolean.parseBoolean(statusString));
            }

            Common.putDebugLog("Boolean ArrayList:" + booleanArrayList.size());
        }

        return booleanArrayList;
    }

    /**
     * Inverse of convertStringToBooleanArrayList: [true, false] gives "true,false"; a null or
     * empty list gives "".
     */
    public static String convertBooleanArrayListToString(ArrayList<Boolean> booleanArrayList) {
        String returnBooleanString = "";
        if (booleanArrayList != null && !booleanArrayList.isEmpty()) {
            for (boolean status : booleanArrayList) {
                returnBooleanString += (status + ",");
            }
            returnBooleanString = returnBooleanString.substring(0, returnBooleanString.length() - 1);
        }

        return returnBooleanString;
    }

    // 1 = nothing seen, 2 = partly seen, 3 = all seen
    public static int getCompletionLevel(final ArrayList<Boolean> instructionsSeenArrayList) {
        // Starts at 1 and adds one per true entry, then maps the count. Example: [true, true,
        // false] reaches 3, unlike size+1 = 4, so the result is 2; [true, true] reaches 3 = size+1
        // and gives 3; all false or null stays 1. The second check runs only when some entry was
        // true, so size is never read on null.
        int completionLevel = 1;
        if(instructionsSeenArrayList != null){
            for(boolean status: instructionsSeenArrayList){
                if(status){
                    completionLevel = completionLevel + 1;
                }
            }
        }

        if(completionLevel != 1){
            if(completionLevel == instructionsSeenArrayList.size() + 1) {
                completionLevel = 3;
            } else {
                completionLevel = 2;
            }
        }


        return completionLevel;
    }

    /**
     * Fetches one section and stores it. A 401 clears local data without opening sign-in, failures
     * are only logged, and no connectivity check is made before queuing.
     */
    public static void getSectionDetails(final Context context, final int sectionId) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        Call<GetSectionDetailResponse> getSectionDetailAPICall =
                AhaguruApp.getLessonRestClient().getRestService()
                        .getSectionDetailsByID(sharedPreferenceHelper.get_USER_TOKEN(), sectionId);
        getSectionDetailAPICall.enqueue(new Callback<GetSectionDetailResponse>() {
            @Override
            public void onResponse(Call<GetSectionDetailResponse> call, Response<GetSectionDetailResponse> response) {
                GroupCommon.putDebugLog("Success");
                if(null != response && null != response.body()) {
                    if(200 == response.body().getStatus()) {
                        if(response.body().getSection() != null) {
                            lessonDatabaseManager.addSectionToDB(response.body().getSection());
                        }
                    } else if(401 == response.body().getStatus()) {
                        Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);
                    } else {
                        try {
                            GroupCommon.putDebugLog("server response failure " + response.body().getMessage());
                            GroupCommon.showToast(context, response.body().getMessage());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetSectionDetailResponse> call, Throwable t) {
                GroupCommon.putDebugLog("getUserName api failure: " + t.getMessage() + "t.getStackTrace():" + t.getStackTrace());
            }
        });
    }

    /**
     * Same pattern as getSectionDetails for one course, storing the result through addCourseToDB.
     */
    public static void getCourseDetails(final Context context, final int courseId) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        Call<GetCourseDetailResponse> getCourseDetailAPICall =
                AhaguruApp.getLessonRestClient().getRestService()
                        .getCourseDetailsByID(sharedPreferenceHelper.get_USER_TOKEN(), courseId);
        getCourseDetailAPICall.enqueue(new Callback<GetCourseDetailResponse>() {
            @Override
            public void onResponse(Call<GetCourseDetailResponse> call, Response<GetCourseDetailResponse> response) {
                GroupCommon.putDebugLog("Success");
                if(null != response && null != response.body()) {
                    if(200 == response.body().getStatus()) {
                        if(response.body().getCourse() != null) {
                            lessonDatabaseManager.addCourseToDB(response.body().getCourse());
                        }
                    } else if(401 == response.body().getStatus()) {
                        Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);
                    } else {
                        try {
                            GroupCommon.putDebugLog("server response failure " + response.body().getMessage());
                            GroupCommon.showToast(context, response.body().getMessage());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCourseDetailResponse> call, Throwable t) {
                GroupCommon.putDebugLog("getUserName api failure: " + t.getMessage() + "t.getStackTrace():" + t.getStackTrace());
            }
        });
    }

    /**
     * Same pattern as getSectionDetails for one lesson, storing the result through
     * addLessonMastersToDB.
     */
    public static void getLessonDetails(final Context context, final int lessonId) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);

        Call<GetLessonDetailResponse> getLessonDetailResponseCall =
                AhaguruApp.getLessonRestClient().getRestService()
                        .getLessonDetailsByID(sharedPreferenceHelper.get_USER_TOKEN(), lessonId);
        getLessonDetailResponseCall.enqueue(new Callback<GetLessonDetailResponse>() {
            @Override
            public void onResponse(Call<GetLessonDetailResponse> call, Response<GetLessonDetailResponse> response) {
                GroupCommon.putDebugLog("Success");
                if(null != response && null != response.body()) {
                    if(200 == response.body().getStatus()) {
                        if(response.body().getLesson() != null) {
                            lessonDatabaseManager.addLessonMastersToDB(response.body().getLesson());
                        }
                    } else if(401 == response.body().getStatus()) {
                        Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);
                    } else {
                        try {
                            GroupCommon.putDebugLog("server response failure " + response.body().getMessage());
                            GroupCommon.showToast(context, response.body().getMessage());
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetLessonDetailResponse> call, Throwable t) {
                GroupCommon.putDebugLog("getUserName api failure: " + t.getMessage() + "t.getStackTrace():" + t.getStackTrace());
            }
        });
    }

    /**
     * Grades a fill-in answer for types 4 and 3; any other type returns false. Type 4 compares
     * text ignoring case and whitespace runs; type 3 compares numbers exactly or within an
     * inclusive range from answerFormat.
     */
    public static boolean checkFillupAnswer(String correctAnswer, String userAnswer, AnswerFormat answerFormat,
                                            final int fillupType) {

        boolean isCorrect = false;
        if (fillupType == 4) {
            // Example: user input "  Blue   whale " becomes "Blue whale" and matches the key "blue
            // whale" once runs are collapsed and case is ignored; only the user side is trimmed.
            userAnswer = userAnswer.trim().replaceAll("\\s+", " ");
            correctAnswer = correctAnswer.replaceAll("\\s+", " ");
            if (userAnswer.equalsIgnoreCase(correctAnswer)) {
                isCorrect = true;
            }
        } else if (fillupType == 3) {

            Float ansFloat = new Float("0");
            Float userAnsFloat = new Float("0");

            //If exact number then no need to worry about other conditions.
            // If not check if there
            // are range1, range2 fields filled.And set in ranges accordingly.
            if (userAnswer.equals(correctAnswer)) {
                isCorrect = true;
            } else {
                // Strings such as "2.50" against "2.5" fail the plain equality above and reach
                // this branch, where the parsed floats compare equal.
                float range1Float = 0.0f, range2Float = 0.0f;
                try {
                    // A value that fails to parse keeps its 0 default. The key is parsed first, so
                    // an answer that is not a number is compared as 0.
                    ansFloat = Float.parseFloat(correctAnswer);
                    userAnsFloat = Float.parseFloat(userAnswer);
                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }

                // Bounds are read only when both are non-empty; a bound that fails to parse stops
                // the reading there and leaves any bound not yet read at 0.
                try {
                    if (answerFormat != null && Common.isNonEmpty(answerFormat.getRange1()) &&
                            Common.isNonEmpty(answerFormat.getRange2())) {

                        range1Float = Float.parseFloat(answerFormat.getRange1());
                        range2Float = Float.parseFloat(answerFormat.getRange2());
                    }
                } catch (Exception nfe) {
                    nfe.printStackTrace();
                }
                // A range counts only when at least one bound is non-zero, and both ends are
                // inclusive. Example: key 3.14 with range 3.1 to 3.2 accepts "3.15"; with both
                // bounds 0 only an equal value passes.
                if (userAnsFloat.equals(ansFloat) || ((range1Float != 0.0 || range2Float != 0.0) &&
                        range1Float <= userAnsFloat && range2Float >= userAnsFloat)) {
                    isCorrect = true;
                }

            }
        }

        return isCorrect;
    }

    /**
     * True from API level 23 upward, where dangerous permissions are granted at run time.
     */
    public static boolean shouldAskPermissions() {
        return (Build.VERSION.SDK_INT > 22);
    }

    /**
     * Checks the write permission and, when it is missing, asks for both storage permissions with
     * code 1. The toast appears at once, before the user answers, because the request is
     * asynchronous.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            Common.showToast(activity, "Storage permission is required. Please Allow it in your app settings");

        }
    }

    /**
     * Same flow as verifyStoragePermissions for the camera, using request code 2.
     */
    public static void verifyCameraPermissions(Activity activity) {
        // Check if we have Camera/photo permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA);
            Common.showToast(activity, "Camera permission is required. Please Allow it in your app settings");
        }
    }

    /**
     * Returns a reversed copy; the argument keeps its order.
     */
    public static <T> ArrayList<T> reverseList(final ArrayList<T> list) {
        ArrayList<T> reverse = new ArrayList<T>(list);
        Collections.reverse(reverse);
        return reverse;
    }

    public static int getContrastColor(int colorIntensity) {
        int d = 0;

        // Example: pure red (255,0,0) gives 255*299/1000 = 76, below 128, so white is returned;
        // pure yellow (255,255,0) gives (76245+149685)/1000 = 225, so black.
        int red = Color.red(colorIntensity);
        int blue = Color.blue(colorIntensity);
        int green = Color.green(colorIntensity);

        // weighted brightness of the color, in the 0..255 range
        int brightness = (red * 299 + green * 587 + blue * 114) / 1000;

        // using the brightness, determine whether the color is light or dark
        if (brightness >= 128.0) {
            d = Color.BLACK;
        }
        else {
            d = Color.WHITE;
        }

        return d;
    }

    /**
     * Descending values walked by the greedy loop in intToRoman, so the largest fitting symbol,
     * including pairs such as 900 and 4, is always taken first; each value has a matching entry in
     * map.
     */
    private static int[] bases = {1000, 900, 500, 400, 100, 90, 50, 40, 10,
            9, 5, 4, 1};
    /**
     * Shared lookup filled by intToRoman on every call; repeated puts write the same pairs again.
     */
    private static HashMap<Integer, String> map = new HashMap<>();

    /**
     * Reads a text file into one string with line breaks dropped. Version -1 reads the lesson
     * pack's lesson_json.txt; any other version reads MyResponse_<version>.txt from a folder named
     * MyResponse_ followed by mediaVersion and lessonId side by side. A missing file or read error
     * returns what was read, "" if nothing.
     */
    public static String loadJSONFromFile(final int lessonId, final int version, final int mediaVersion) {
        String json = "";
        File file;
        String lessonPath = LessonConstants.LESSON_PATH +
                "lessonpack_" + lessonId + File.separator;
        if (-1 == version) {

            file = new File(lessonPath, "lesson_json.txt");
        } else {
            // Example: mediaVersion 2, lessonId 15 and version 3 give folder MyResponse_215 and
            // file MyResponse_3.txt, because the numbers are appended as text, not added.
            file = new File(LessonConstants.LESSON_PATH + File.separator + "MyResponse_" + mediaVersion + lessonId +
                    File.separator, "MyResponse_" + version + ".txt");
        }

        Common.putDebugLog("loadJSONFromFile-file" + file.getAbsolutePath());

        try {

            FileInputStream is = new FileInputStream(file);

            BufferedReader reader = null;
            try {
                // Decoded as UTF-8; closing this reader in the finally block also closes the file
                // stream beneath it.
                reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so a file holding "a" and "b" on two
                    // lines reads back as "ab".
                    json += line;
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Read File-->", "Problem with opening the file");

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("Read File-->", "Problem with closing the file");
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Read File-->", "File Not Found");
        }


        Common.putDebugLog("jsondata:" + json);
        return json;
    }

    /**
     * Greedy conversion: the largest base that fits is subtracted and its symbol appended until
     * nothing fits. Example: 1994 gives M, CM, XC, IV, which is MCMXCIV. Zero or a negative number
     * gives "".
     */
    public static String intToRoman(int num) {

        map.put(1, "I");
        map.put(4, "IV");
        map.put(5, "V");
        map.put(9, "IX");
        map.put(10, "X");
        map.put(40, "XL");
        map.put(50, "L");
        map.put(90, "XC");
        map.put(100, "C");
        map.put(400, "CD");
        map.put(500, "D");
        map.put(900, "CM");
        map.put(1000, "M");

        StringBuilder sb = new StringBuilder();

        for (int i : bases) {
            while (num >= i) {
                sb.append(map.get(i));
                num = num - i;
            }
        }
        return sb.toString();
    }

    /**
     * Applies pixel margins only when the view's layout params support margins; otherwise nothing
     * changes. requestLayout makes the parent measure and place the view again with the new
     * values.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    public static boolean areDrawablesIdentical(Drawable drawableA, Drawable drawableB) {
        // A shared constant state is a quick match; when it fails, both drawables are rendered to
        // bitmaps and compared with sameAs, which also requires equal size and config.
        Drawable.ConstantState stateA = drawableA.getConstantState();
        Drawable.ConstantState stateB = drawableB.getConstantState();
        // If the constant state is identical, they are using the same drawable resource.
        // However, the opposite is not necessarily true.
        return (stateA != null && stateB != null && stateA.equals(stateB))
                || getBitmap(drawableA).sameAs(getBitmap(drawableB));
    }

    /**
     * A BitmapDrawable returns the bitmap it holds; any other drawable is drawn onto a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap result;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Some drawables have no intrinsic width - e.g. solid colours.
            if (width <= 0) {
                // Example: a plain color drawable reports -1 for both sizes and is rendered into a
                // 1x1 bitmap.
                width = 1;
            }
            if (height <= 0) {
                height = 1;
            }
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Bounds match the canvas so the drawable fills the whole bitmap when drawn.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return result;
    }

    /**
     * Same folder that loadJSONFromFile reads for version -1, with no separator added after
     * LESSON_PATH. Example: lessonId 7 gives LESSON_PATH + "lessonpack_7" + separator.
     */
    public static String getLessonPath(final int lessonId) {
        String lessonPath = LessonConstants.LESSON_PATH +
                "lessonpack_" + lessonId + File.separator;
        return lessonPath;
    }
}
