/*
 * Shows the user's school lessons in an expandable list grouped by school, and handles adding a
 * school and downloading, updating, opening and deleting its lessons. On creation it reads the
 * database first, then asks the server for changes since the last sync, saves any reply to the
 * database and rebuilds the list from there. Each rebuild creates a new adapter. Tapping a row
 * either opens the lesson, starts or cancels a download, or offers an update, depending on the
 * school's code status and the lesson's status number. Download callbacks set a lesson to 4 while
 * downloading, 5 once the file is complete and 6 after unpacking, or back to 1 after a failed
 * request or a cancel, and they keep the adapter and database in step through ProgressDownloader's
 * static downloading flag and lesson id.
 */
package com.brinovik.schoollesson.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.FloatingActionButton;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.Decompress;
import com.brinovik.lesson.general.DownloadProgressListener;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.LessonDownloader;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseData;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.schoollesson.general.SchoolLessonCommon;
import com.brinovik.schoollesson.localstorage.SchoolLessonDatabaseManager;
import com.brinovik.schoollesson.schoollessonmodel.GetSchoolLessonsResponse;
import com.brinovik.schoollesson.schoollessonmodel.GetSchoolLessonsResponseData;
import com.brinovik.schoollesson.schoollessonmodel.School;
import com.brinovik.schoollesson.schoollessonmodel.SchoolLesson;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for the school lessons screen; schoolLessons, the adapter and the two database managers
 * are instance state shared by every list rebuild, row tap, context menu and download callback
 * below.
 */
public class SchoolLessonList extends MixpanelActivity {

    private Context mContext = null;
    private ImageView actionbarLeft = null, actionbarRight = null;
    private ExpandableListView sectionLessonListView = null;
    private View emptyLayout = null;
    private TextView titleText;
    TextView emptyTextSchool;
    private SchoolLessonListAdapter adapter = null;

    TextView emptyText = null;
    /**
     * Stays 0 on this screen; it is handed to the adapter, the delete calls, the free-lesson
     * expiry checks and every download.
     */
    private int courseId;
    private ArrayList<LessonStudentMapping> recentUsers = new ArrayList<LessonStudentMapping>();
    /**
     * Downloader of the pack being fetched from this screen; set in getLessonPackSuccess and
     * cleared after unpacking or a cancel, so the cancel paths test it for null before calling
     * cancel().
     */
    private ProgressDownloader progressDownloader = null;
    private Parcelable state = null;
    /**
     * Confirm dialog for updating a lesson; its listener passes the lesson and school ids on to
     * updateLesson.
     */
    private CustomDialog dialog = null;
    AlertDialog addSchoolDialog = null;
    private CustomDialog deleteDialog = null;
    private CustomDialog deleteLocally = null;

    /**
     * One group per school with its lessons; list group and child positions index straight into
     * it, so it must be the same list the current adapter was built from.
     */
    private ArrayList<SchoolLesson> schoolLessons = null;
    private SchoolLessonDatabaseManager mSchoolLessonDatabaseManager;
    private LessonDatabaseManager mLessonDatabaseManager;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Lesson and school ids waiting for the storage permission; -1 means nothing is pending, and
     * both return to -1 once the stored download has been started.
     */
    private int mLessonIdOfPermissionRequest = -1, mSchoolIdOfPermissionRequest = -1;
    private boolean isFullCourse, isSequential;

    private LessonDownloader lessonDownloader = null;
    private FloatingActionButton fabAddSchoolCode = null;
    private LinearLayout fabLinearLayout = null;

    private ProgressBar loader = null;

    /**
     * Wires views and listeners, then reads stored lessons before calling the server, because the
     * local read sets isEmptySchoolInDB, which decides whether the server call shows the loader
     * and falls back to the add-school dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.checkMemory(this, "SchoolLessonList", false);
        setContentView(R.layout.lesson_lessonlist);

        getIntent().getExtras();
        courseId =0;

        mContext = this;
        dialog = new CustomDialog();
        deleteDialog = new CustomDialog();
        deleteLocally = new CustomDialog();

        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        mLessonDatabaseManager = new LessonDatabaseManager(mContext);
        mSchoolLessonDatabaseManager = new SchoolLessonDatabaseManager(mContext);

        titleText = (TextView) findViewById(R.id.logo_text);
        actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);
        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        fabLinearLayout = findViewById(R.id.fab_add_layout);
        fabAddSchoolCode = findViewById(R.id.fab_add_schoolcode);
        loader = findViewById(R.id.loader);

        // The add-school button is shown even when lessons are already listed, so a further school
        // can be added at any time.
        fabLinearLayout.setVisibility(View.VISIBLE);
        fabAddSchoolCode.setVisibility(View.VISIBLE);

        actionbarLeft.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        titleText.setText("School Lessons");

        sectionLessonListView = (ExpandableListView) findViewById(R.id.section_lesson_list);

        emptyLayout = findViewById(R.id.emptyTextLayout);
        emptyText = findViewById(R.id.emptyTextSchoolDetail1);
        emptyTextSchool = findViewById(R.id.emptyTextSchool);
        // When the adapter is unset or has no groups, the list shows emptyLayout in place of rows.
        sectionLessonListView.setEmptyView(emptyLayout);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), emptyText);
        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf",getAssets(),titleText,emptyTextSchool);

        // Leaves 250 pixels below the last row so it can scroll above the floating add button.
        sectionLessonListView.setPadding(0, 0, 0, 250);

        fabAddSchoolCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSchoolDialog();
            }
        });

        sectionLessonListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // onChildElementClicked compares the passed view's id with the status and
                // download-icon ids, so the branch taken depends on which view arrives here;
                // returning false does not consume the click.
                onChildElementClicked(v, groupPosition, childPosition);
                return false;
            }
        });

        // Confirming the update dialog downloads that lesson again as a version update.
        dialog.setSchoolCustomDialogConfirmListener(new CustomDialog.SchoolCustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int lessonId, int schoolId) {
                updateLesson(lessonId, schoolId);
            }
        });

        // On confirm, the lesson is deleted from the table for course 0 and its row removed; the
        // null check covers a confirm before any list was built.
        deleteDialog.setSchoolCustomDialogConfirmListener(new CustomDialog.SchoolCustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int lessonId, int schoolCode) {
                mLessonDatabaseManager.deleteLessonFromTable(lessonId, courseId);
                if (adapter != null) {
                    adapter.removeLesson(lessonId);
                }
            }
        });

        fetchAllSchoolLessonsFromDB();
        callGetAllSchoolLessonsFromServer();
    }

    /**
     * Builds a fresh dialog for a school code and passcode and keeps it in addSchoolDialog, which
     * onStop and fetchAllSchoolLessonsFromDB dismiss. An exception while inflating or showing is
     * logged and reported to the crash reporter, and the screen carries on.
     */
    private void showAddSchoolDialog() {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View promptView = layoutInflater.inflate(R.layout.schoollesson_dialog_add_school, null);
            TextView dialogMessage = promptView.findViewById(R.id.dialog_message);
            EditText dialogSchoolCode = promptView.findViewById(R.id.dialog_schoolcode);
            EditText dialogPassCode = promptView.findViewById(R.id.dialog_passcode);
            Button btnDone = promptView.findViewById(R.id.submit_button);
            Button btnCancel = promptView.findViewById(com.facebook.R.id.cancel_button);
            TextView messageToSchoolTextview = promptView.findViewById(R.id.message_to_schools);
            final ImageView contactToSchools = promptView.findViewById(R.id.contact_to_schools);
            final TextView contactUs = promptView.findViewById(R.id.contacttxt_to_schools);

            GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), dialogSchoolCode, dialogPassCode, btnDone, btnCancel,
                    dialogMessage, messageToSchoolTextview, contactUs);
            GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), dialogMessage);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
            dialogBuilder.setView(promptView);
            addSchoolDialog = dialogBuilder.create();

            // Android refuses to show a dialog for a finishing activity, so the dialog is shown
            // only while this one is active; otherwise it is built but never shown.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                addSchoolDialog.show();
            }

            // The contact icon and its text share onClickListener, which treats both ids the same
            // way.
            Common.setOnClickListener(onClickListener, contactToSchools, contactUs);

            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both fields are trimmed, so input of only spaces counts as empty. The dialog
                    // closes only after a request is sent; offline or with an empty field it stays
                    // open for another try.
                    if (Common.isConnected(mContext)) {
                        String schoolCode = dialogSchoolCode.getText().toString().trim();
                        String passCode = dialogPassCode.getText().toString().trim();
                        if (Common.isNonEmpty(schoolCode) && Common.isNonEmpty(passCode)) {
                            callGetSchoolLessons(schoolCode, passCode);
                            addSchoolDialog.dismiss();
                        } else {
                            Common.showToast(mContext, "SchoolCode / PassCode can not be empty.");
                        }
                    } else {
                        Common.showInternetError(mContext);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSchoolDialog.dismiss();
                }
            });
        } catch (Exception e) {
            Common.putDebugLog(e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Click handler for the dialog's contact icon and text; any other view id falls through with
     * no action.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.contact_to_schools:
                case R.id.contacttxt_to_schools:
                    Common.contactUS(mContext, 9600100090l);
                    break;
            }
        }
    };

    /**
     * Fetches the user's school lessons with the token and the stored last-sync value, saves any
     * returned lessons and reloads the list from the database. The loader appears only when
     * nothing is stored locally. A 401 clears local data and opens login; with nothing stored, an
     * empty reply, a null body, a failed call or no network all lead to the add-school dialog.
     */
    public void callGetAllSchoolLessonsFromServer() {
        if (NetworkConnectionDetector.isConnected(mContext)) {
            if(isEmptySchoolInDB) {
                loader.setVisibility(View.VISIBLE);
            }

            AhaguruApp.getSchoolLessonRestClient().getRestService().getAllSchoolLessons(mSharedPreferenceHelper.get_USER_TOKEN(),
                    mSharedPreferenceHelper.get_SCHOOL_LESSONS_LAST_SYNC_TIME()).enqueue(new Callback<GetSchoolLessonsResponse>() {
                @Override
                public void onResponse(Call<GetSchoolLessonsResponse> call, Response<GetSchoolLessonsResponse> response) {
                    // Hidden first on every reply, whatever its status, so the loader does not
                    // stay up after an answer.
                    loader.setVisibility(View.GONE);
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            if (response.body().getGetSchoolLessonsResponseData() != null) {
                                GetSchoolLessonsResponseData getSchoolLessonsResponseData = response.body().getGetSchoolLessonsResponseData();
                                if (Common.isNotNullOrEmpty(getSchoolLessonsResponseData.getSchoolLessons())) {
                                    // Lessons go into the database first and the list is rebuilt
                                    // from the database, not from the reply.
                                    SchoolLessonCommon.addSchoolAndLessons(getSchoolLessonsResponseData, mContext);
                                    fetchAllSchoolLessonsFromDB();
                                } else {
                                    if(isEmptySchoolInDB) {
                                        showAddSchoolDialog();
                                    }
                                }
                            }
                            // Saved on every 200 reply, even one without lessons, so the next call
                            // sends this newer lastUpdated value.
                            mSharedPreferenceHelper.set_SCHOOL_LESSONS_LAST_SYNC_TIME(response.body().getLastUpdated());
                        } else if (401 == response.body().getStatus()) {
                            // An unauthorised reply wipes local data and preferences, then sends
                            // the user to login.
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if (mContext instanceof Activity) {
                                LessonCommon.loadLogin(mContext);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getAllSchoolLessons: " + response.body().getStatus());
                            GroupCommon.showToast(mContext, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            // Other statuses show the server's own message; the catch keeps a
                            // failure while logging or toasting inside the callback.
                            try {
                                GroupCommon.putDebugLog("Error in getAllSchoolLessons: " + response.body().getStatus());
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (isEmptySchoolInDB) {
                        showAddSchoolDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetSchoolLessonsResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getAllSchoolLessons api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(mContext, "Server could not be reached");
                    loader.setVisibility(View.GONE);
                    if(isEmptySchoolInDB) {
                        showAddSchoolDialog();
                    }
                }
            });
        } else {
            // Offline with an empty database, the user goes straight to the add-school dialog;
            // with stored lessons nothing more happens.
            if(isEmptySchoolInDB) {
                showAddSchoolDialog();
            }
        }
    }

    /**
     * Adds a school by code and passcode: a non-cancelable progress dialog is shown, the server is
     * asked for that school's lessons, and on success they are saved and the list is reloaded from
     * the database. The reply, failure and offline paths each dismiss the dialog, the first two
     * only while the activity is not finishing.
     */
    public void callGetSchoolLessons(final String schoolCode, final String passCode) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setMessage("Please wait..");
        dialog.setIndeterminate(true);
        dialog.show();
        dialog.setCancelable(false);

        if (NetworkConnectionDetector.isConnected(mContext)) {
            AhaguruApp.getSchoolLessonRestClient().getRestService().getSchoolLessons(mSharedPreferenceHelper.get_USER_TOKEN(),
                    schoolCode, passCode).enqueue(new Callback<GetSchoolLessonsResponse>() {
                @Override
                public void onResponse(Call<GetSchoolLessonsResponse> call, Response<GetSchoolLessonsResponse> response) {
                    // mContext is this activity, so the cast holds; dismissing only while not
                    // finishing keeps the callback off a window that is being torn down.
                    if(!((Activity) mContext).isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            if (response.body().getGetSchoolLessonsResponseData() != null) {
                                GetSchoolLessonsResponseData getSchoolLessonsResponseData = response.body().getGetSchoolLessonsResponseData();
                                if (Common.isNotNullOrEmpty(getSchoolLessonsResponseData.getSchoolLessons())) {
                                    // Only the first entry's school is checked: code status 2
                                    // shows an expired notice and 3 a not-found notice, and the
                                    // lessons are saved below in either case.
                                    if(Common.isNotNullOrEmpty(getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool()) && getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool().getCodeStatus() == 2) {
                                        Common.showToast(mContext, getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool().getSchoolName() + ": SchoolCode expired." );
                                    }
                                    if(Common.isNotNullOrEmpty(getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool()) && getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool().getCodeStatus() == 3) {
                                        Common.showToast(mContext, getSchoolLessonsResponseData.getSchoolLessons().get(0).getSchool().getSchoolName() + ": SchoolCode does not exist." );
                                    }
                                    SchoolLessonCommon.addSchoolAndLessons(getSchoolLessonsResponseData, mContext);
                                }
                                // The list reloads even when the reply held no lessons, so
                                // fetchAllSchoolLessonsFromDB runs its empty-state and add-dialog
                                // logic again.
                                fetchAllSchoolLessonsFromDB();

                            }
                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if (mContext instanceof Activity) {
                                LessonCommon.loadLogin(mContext);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body().getStatus()) {
                            GroupCommon.putDebugLog("Error in getSchoolLessons: " + response.body().getStatus());
                            GroupCommon.showToast(mContext, "Oops. Looks like something has gone wrong. Contact the app provider.");
                        } else {
                            try {
                                GroupCommon.putDebugLog("Error in getSchoolLessons: " + response.body().getStatus());
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetSchoolLessonsResponse> call, Throwable t) {
                    if(!((Activity) mContext).isFinishing()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    GroupCommon.putDebugLog("getSchoolLessons api failure: " + t.getMessage());
                    Log.e("failure", "" + t.getMessage());
                    GroupCommon.showToast(mContext, "Server could not be reached");
                }
            });
        } else {
            // Offline: the progress dialog shown above is closed right after the internet error.
            Common.showInternetError(mContext);
            dialog.dismiss();
        }
    }

    /**
     * Downloads a lesson again as a version update: non-video files in its pack folder are
     * removed, the row and database go back to status 1, and downloadLessonPack runs with
     * isVersionUpdate true, which passes 4 to the ProgressDownloader instead of 2 or 3.
     */
    private void updateLesson(final int lessonId, final int schoolId) {
        File lessonPack = new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId + "");
        GroupCommon.deleteRecursiveNonVideoFiles(lessonPack);
        adapter.updateStatus(lessonId, 1);
        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
        boolean isVersionUpdate = true;

        downloadLessonPack(lessonId, courseId, schoolId, isVersionUpdate, false, mContext);
    }

    /**
     * Opens the elements page for a lesson under course 0 with roll number -1 and an empty student
     * name, then records a lesson-student mapping with those values and completion level 1. The
     * roll number is put as a long extra, so the receiving page must read it as a long.
     */
    private void startElementActivity(int lessonId, int maxUsers, String lessonName, int schoolId) {
        int studentRollNo = -1;
        Intent showElementList = new Intent(mContext, LessonElementsPage.class);
        showElementList.putExtra("courseid", 0);
        showElementList.putExtra("lessonid", lessonId);
        showElementList.putExtra("maxusers", maxUsers);
        showElementList.putExtra("lessonname", lessonName);
        showElementList.putExtra("rollno", (long) studentRollNo);
        showElementList.putExtra("studentname", "");
        showElementList.putExtra("schoolid", schoolId);
        startActivity(showElementList);

        LessonStudentMapping lessonStudentMapping = new LessonStudentMapping();
        lessonStudentMapping.setCourseId(0);
        lessonStudentMapping.setLessonId(lessonId);
        lessonStudentMapping.setRollNo((long) studentRollNo);
        lessonStudentMapping.setStudentName("");
        lessonStudentMapping.setLessonCompletionLevel(1);
        Common.putDebugLog("calling addLessonStudentMapping:" + lessonStudentMapping.toJson());
        mLessonDatabaseManager.addLessonStudentMapping(lessonStudentMapping);
    }

    /**
     * Picks the action for a tapped lesson. With school code status 1: status 7 on the status view
     * offers an update, status 1 on the download icon starts or cancels a download, status 2
     * reports it unpublished, and an assigned status 6 or 7 lesson opens. With any other code
     * status, status 6 or 7 lessons open and others report the code expired.
     */
    public void onChildElementClicked(final View v, final int groupPosition, final int position) {
        School school = schoolLessons.get(groupPosition).getSchool();
        final Lesson lesson = (Lesson) schoolLessons.get(groupPosition).getLessons().get(position);
        GroupCommon.putDebugLog("assig stat: " + lesson.getAssignmentStatus() + " status: " + lesson.getStatus());

        if((school.getCodeStatus() == 1) && (lesson.getStatus() != 6 || lesson.getStatus() != 7 || !LessonCommon.isFreeLessonExpired(mContext, courseId, lesson.getLessonId()))) {
            if ((lesson.getAssignmentStatus() == 1 || lesson.getAssignmentStatus() == 0) && lesson.getStatus() == 7 && v.getId() == R.id.row_status) {
                // When the storage permission is missing, only the system request is raised and
                // the update dialog is not shown, so the user taps again after granting.
                if (LessonCommon.shouldAskPermissions() &&
                        (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
                    LessonCommon.verifyStoragePermissions((Activity) mContext);
                } else {
                    dialog.showSchoolDialog(mContext, "", "Want to update this lesson?", lesson.getLessonId(), school.getSchoolId());
                }
            } else if (lesson.getAssignmentStatus() == 1 && lesson.getStatus() == 1 && v.getId() == R.id.download_or_arrow_icon) {
                // A download starts only when no lesson is marked as downloading. Otherwise a tap
                // on the lesson already downloading cancels it, and a tap on any other lesson
                // shows the in-progress notice.
                if (!ProgressDownloader.IS_LESSON_DOWNLOADING) {
                    requestWriteExternalStoragePermission(lesson.getLessonId(), school.getSchoolId());
                } else {
                    if (ProgressDownloader.IS_LESSON_DOWNLOADING && ProgressDownloader.LESSON_ID == lesson.getLessonId()) {
                        // With a null downloader the ids still match, so the next check fails and
                        // the tap has no effect.
                        if (progressDownloader != null) {
                            progressDownloader.cancel();
                            return;
                        }
                    }
                    if (ProgressDownloader.IS_LESSON_DOWNLOADING && ProgressDownloader.LESSON_ID != lesson.getLessonId()) {
                        GroupCommon.showToast(mContext, LessonConstants.LN_ERROR_DOWNLOAD_IN_PROGRESS);
                    }
                }

            } else if (lesson.getStatus() == 2) {
                GroupCommon.showToast(mContext, LessonConstants.LN_ERROR_UNPUBLISHED);
            } else if (lesson.getStatus() == 6 || lesson.getStatus() == 7) {
                // Only assigned lessons open here; lessons for more than one user, or whose free
                // period has expired, are ignored without a notice.
                if (lesson.getAssignmentStatus() == 1) {
                    if (lesson.getMaxUsers() == 1 && !LessonCommon.isFreeLessonExpired(mContext, courseId, lesson.getLessonId())) { //call single user activity
                        if (adapter != null) {
                            adapter.updateLinkItem(groupPosition, position);
                        }
                        startElementActivity(lesson.getLessonId(), lesson.getMaxUsers(), lesson.getLessonName(), school.getSchoolId());
                    }
                }
            }
        } else {
            // Outside code status 1, lessons with status 6 or 7 still open without the assignment
            // check; any other status only shows the expired notice.
            if(lesson.getStatus() == 6 || lesson.getStatus() == 7) {
                if (lesson.getMaxUsers() == 1 && !LessonCommon.isFreeLessonExpired(mContext, courseId, lesson.getLessonId())) { //call single user activity
                    if (adapter != null) {
                        adapter.updateLinkItem(groupPosition, position);
                    }
                    startElementActivity(lesson.getLessonId(), lesson.getMaxUsers(), lesson.getLessonName(), school.getSchoolId());
                }
            } else {
                GroupCommon.showToast(mContext,"SchoolCode Expired");
            }
        }
    }

    /**
     * Starts the download at once if storage permission is held; otherwise it stores the lesson
     * and school ids and either explains first or requests directly, and
     * onRequestPermissionsResult starts the stored download once granted.
     */
    private void requestWriteExternalStoragePermission(int lessonId, int schoolId) {
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Common.putDebugLog("Show explanation and request permission..");
                mLessonIdOfPermissionRequest = lessonId;
                mSchoolIdOfPermissionRequest = schoolId;
                showMessageOKCancel("WRITE_EXTERNAL_STORAGE is required to continue");
            } else {
                mLessonIdOfPermissionRequest = lessonId;
                mSchoolIdOfPermissionRequest = schoolId;
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Permission has already been granted
            downloadLessonPack(lessonId, courseId, schoolId, false, false, mContext);
        }
    }

    /**
     * Same values as DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE; as final fields with
     * constant values they can serve as case labels below.
     */
    final int BUTTON_NEGATIVE = -2;
    final int BUTTON_POSITIVE = -1;
    /**
     * Rationale dialog buttons: OK raises the system permission request and Cancel only closes the
     * dialog, leaving the stored ids set.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {


        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {

                case BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(SchoolLessonList.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    dialog.dismiss();
                    break;

                case BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * OK and Cancel both go to listener, which tells them apart by the button value in which.
     */
    private void showMessageOKCancel(String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
    }

    /**
     * On grant, the download for the ids stored by requestWriteExternalStoragePermission starts
     * and both ids return to -1; an empty or denied result only shows the settings notice.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Common.putDebugLog("Permission Granted..");
                    if (mLessonIdOfPermissionRequest != -1) {
                        downloadLessonPack(mLessonIdOfPermissionRequest, courseId, mSchoolIdOfPermissionRequest, false, false, mContext);
                        mLessonIdOfPermissionRequest = -1;
                        mSchoolIdOfPermissionRequest = -1;
                    }
                } else {
                    Common.putDebugLog("Permission Denied..");
                    Common.showToast(this, "WRITE_EXTERNAL_STORAGE is required to continue. Please grant the permission from App Settings.");
                }
                return;
            }
        }
    }

    /**
     * Each time the screen comes back to the foreground, unsent feedback is pushed and the app
     * version is checked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LessonCommon.sendUnsyncFeedbacks(mContext);
        Common.checkApplicationVersion(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the add-school dialog when the screen stops so it does not outlive the activity's
     * window.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (Common.isNotNullOrEmpty(addSchoolDialog)) {
            addSchoolDialog.dismiss();
        }
    }

    /**
     * Replaces the adapter with a new one over the given groups, registers the long-press menu,
     * expands every group so all schools' lessons are visible, then calls checkActiveDownload so a
     * lesson still downloading shows status 4 in the new adapter.
     */
    private void refreshList(ArrayList<SchoolLesson> schoolLessons, Context mContext) {
        emptyTextSchool.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        adapter = new SchoolLessonListAdapter(mContext, schoolLessons, courseId);
        sectionLessonListView.setAdapter(adapter);
        registerForContextMenu(sectionLessonListView);
        try {
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                sectionLessonListView.expandGroup(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkActiveDownload();
    }

    /**
     * True after a database read found no school lessons; the server call reads it to decide on
     * the loader and the add-school fallback.
     */
    boolean isEmptySchoolInDB = false;

    /**
     * Reloads all school lessons from the database and shows either them or the empty texts. The
     * flag is tested before it is set, so the first empty read shows no dialog, while a later
     * empty read shows one again. Example: adding a school that returns no lessons reloads here,
     * finds the flag already true and shows the add-school dialog.
     */
    public void fetchAllSchoolLessonsFromDB() {
        schoolLessons = mSchoolLessonDatabaseManager.getAllMySchoolLessonsFromDB(mContext);
        if(schoolLessons == null || schoolLessons.size() < 1) {
            // Any dialog already open is closed first, so this path does not stack a second one on
            // top.
            if (Common.isNotNullOrEmpty(addSchoolDialog)) {
                addSchoolDialog.dismiss();
            }

            if(isEmptySchoolInDB) {
                showAddSchoolDialog();
            }
            emptyText.setVisibility(View.VISIBLE);
            emptyTextSchool.setVisibility(View.VISIBLE);
            isEmptySchoolInDB = true;
        }   else {
            isEmptySchoolInDB = false;
            refreshList(schoolLessons, mContext);
        }
    }

    /**
     * Reads the static download state and, when a download runs, marks that lesson's row as 4.
     */
    private void checkActiveDownload() {
        if (ProgressDownloader.IS_LESSON_DOWNLOADING) {
            if (adapter != null) {
                adapter.updateStatus(ProgressDownloader.LESSON_ID, 4);
            }
        }
    }

    /**
     * Builds a long-press menu for lesson rows only, titled with the lesson name: statuses 4 and 5
     * get Cancel unless the school's code status is 2, and statuses 6 and 7 get Delete Lesson.
     * Both items use id 1 with the group position as group id; other statuses get no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);

        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);

        // Only child items get a context menu
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            menu.setHeaderTitle(((Lesson) schoolLessons.get(groupPos).getLessons().get(childPos)).getLessonName());
            int lessonStatus = ((Lesson) schoolLessons.get(groupPos).getLessons().get(childPos)).getStatus();
            if (lessonStatus == 5 || lessonStatus == 4) {
                if (schoolLessons.get(groupPos).getSchool().getCodeStatus() != 2) {
                    menu.add(groupPos, 1, 0, "Cancel");
                }
            } else if (lessonStatus == 6 || lessonStatus == 7) {
                menu.add(groupPos, 1, 0, "Delete Lesson");
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        // Positions stay 0 unless the menu came from a child row; onCreateContextMenu adds items
        // only for child rows.
        int groupPos = 0, childPos = 0;

        if (ExpandableListView.getPackedPositionType(menuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            groupPos = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
            childPos = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);
        }

        // Reads the lesson at the stored positions, so schoolLessons must still match the list the
        // menu was opened on.
        final Lesson lesson = (Lesson) schoolLessons.get(groupPos).getLessons().get(childPos);

        int lessonId = -1;

        lessonId = lesson.getLessonId();

        switch (item.getItemId()) {
            // Cancel and Delete Lesson share id 1; both reset the row to status 1 and delete the
            // lesson from the database. Cancel also stops the lesson's running download.
            case 1:
                // Stops a download only when this screen holds a downloader for this lesson;
                // otherwise only the status reset and database delete below run.
                if (progressDownloader != null && ProgressDownloader.LESSON_ID == lessonId) {
                    progressDownloader.cancel();
                }
                adapter.updateStatus(lessonId, 1);
                mLessonDatabaseManager.deleteLessonFromDB(lessonId, false, true);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds a LessonDownloader whose listener takes one lesson through the pack request, the file
     * download with progress, unzip and saving to the database. When connected, the row and
     * database are set to 4 and startDownload is called; offline only a notice is shown and
     * startDownload is not called. With getOnlyResponse true, a successful pack reply does not
     * start the file download here.
     */
    public void downloadLessonPack(final int lessonId, final int courseId, final int schoolId, final boolean isVersionUpdate, final boolean getOnlyResponse, Context context) {
        lessonDownloader = new LessonDownloader(context, courseId, lessonId, isVersionUpdate, getOnlyResponse, new DownloadProgressListener() {
            @Override
            public void getLessonPackSuccess(Call<GetLessonResponse> call, final Response<GetLessonResponse> response) {
                GroupCommon.putDebugLog("Success");
                if (response != null && response.body() != null) {
                    if (200 == response.body().getStatus()) {
                        if (!getOnlyResponse) {
                            if (response.body().getGetLessonResponseData() != null) {
                                GetLessonResponseData getLessonResponseData = response.body().getGetLessonResponseData();
                                // The zip goes to lessonpack_<id>.zip beside the lessonpack_<id>
                                // folder and is deleted in decompressCompleted.
                                File destinationFile = new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId + ".zip");
                                // A version update passes 4; otherwise 3 when the reply says
                                // responses are available and 2 when not, so
                                // getIsResponseAvailable() of 1 gives 3 and 0 gives 2.
                                if (isVersionUpdate) {
                                    progressDownloader = new ProgressDownloader(getLessonResponseData.getFileURL(), destinationFile, this, 4);
                                } else {
                                    progressDownloader = new ProgressDownloader(getLessonResponseData.getFileURL(), destinationFile, this, getLessonResponseData.getIsResponseAvailable() == 1 ? 3 : 2);
                                }
                                // Row and database are marked 4 before the download call starts.
                                adapter.updateStatus(lessonId, 4);
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 4);
                                progressDownloader.download(lessonId, 0);
                            }
                        }
                    } else {
                        try {
                            GroupCommon.putDebugLog("server response failure " + response.body().getMessage());
                            GroupCommon.showToast(context, response.body().getMessage());
                        } catch (Exception e) {
                        }
                        // Any non-200 pack reply clears the static download state and puts the
                        // lesson back to 1 so it can be tapped again; the catch lets a failure
                        // while showing the message still reach this reset.
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        adapter.updateStatus(lessonId, 1);
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                    }
                }
            }

            @Override
            public void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t) {
                GroupCommon.putDebugLog("getLessonPack api failure: " + t.getMessage());
                GroupCommon.putDebugLog("failure " + t.getMessage());
                GroupCommon.showToast(context, "Server could not be reached");
                // A failed pack request resets the static state, the row and the database status,
                // as a bad reply does.
                ProgressDownloader.setStaticVariables(false, -1, 0);
                adapter.updateStatus(lessonId, 1);
                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
            }

            @Override
            public void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call, Response<GetLessonResponseAPIResponse> response, int status) {
                GroupCommon.putDebugLog("Success");
                if (response != null && response.body() != null) {
                    if (200 != response.body().getStatus()) {
                        if (LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body().getStatus()) {
                            if (status > 5) {
                                try {
                                    GroupCommon.putDebugLog("server response failure - " + response.body().getMessage());
                                    GroupCommon.showToast(mContext, response.body().getMessage());
                                } catch (Exception e) {
                                }

                                ProgressDownloader.setStaticVariables(false, -1, 0);
                                adapter.updateStatus(lessonId, 1);
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                            }
                        } else {
                            try {
                                GroupCommon.putDebugLog("server response failure ---- " + response.body().getMessage());
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            } catch (Exception e) {
                            }
                            ProgressDownloader.setStaticVariables(false, -1, 0);
                            adapter.updateStatus(lessonId, 1);
                            mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                        }

                    }
                }
            }

            @Override
            public void getLessonResponseFailure(Call<GetLessonResponseAPIResponse> call, Throwable t) {
                GroupCommon.putDebugLog("getLessonPack api failure: " + t.getMessage());
                GroupCommon.putDebugLog("failure " + t.getMessage());
                GroupCommon.showToast(mContext, "Server could not be reached");
                ProgressDownloader.setStaticVariables(false, -1, 0);
                adapter.updateStatus(lessonId, 1);
                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
            }

            @Override
            public void update(final long contentLength, final long bytesRead, final boolean done, final File destinationFile, final int zipFileStatus) {
                GroupCommon.putDebugLog("LessonList callback - update - " + bytesRead + " - " + contentLength + " isdone:" + done);
                final DownloadProgressListener listener = this;
                runOnUiThread(new Runnable() {
                    public void run() {
                        GroupCommon.putDebugLog("Thread is running");
                        // Computed in long before narrowing: 250 of 1000 bytes gives 25000 / 1000
                        // = 25; a finished download counts as 100 without dividing.
                        int percentage = done ? 100 : (int) (bytesRead * 100L / contentLength);
                        if (!done) {
                            // While running, the static state records this lesson and its
                            // percentage and the row stays at 4; on completion the row and
                            // database move to 5 and unzipping starts.
                            ProgressDownloader.setStaticVariables(true, lessonId, percentage);
                            adapter.updateStatus(lessonId, 4);
                        } else {
                            adapter.updateStatus(lessonId, 5);
                            mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 5);
                            Decompress decompress = new Decompress(destinationFile, listener, zipFileStatus);
                            decompress.unzip();
                        }
                    }
                });
            }

            @Override
            public void decompressCompleted(int zipFileStatus, File destinationFile) {
                GroupCommon.putDebugLog("decompressCompleted - ");
                if (1 != zipFileStatus) {
                    String lessonJson = LessonCommon.loadJSONFromFile(lessonId, -1, mSharedPreferenceHelper.get_USER_ID());
                    Lesson lesson = Lesson.fromJson(lessonJson);
                    //add lesson to db
                    if (lessonDownloader != null) {
                        lessonDownloader.unpackLessonToDB(lesson, lessonId, zipFileStatus);
                    }
                } else {
                    // Reads MyResponse_1.txt, MyResponse_2.txt and so on until the first missing
                    // number, so a gap ends the scan: with files 1 and 2 present, two responses
                    // are saved and the loop stops at 3. The folder name joins user id and lesson
                    // id with no separator, so user 12 and lesson 3 give MyResponse_123.
                    for (int i = 1; true; i++) {
                        File responsesFile = new File(LessonConstants.LESSON_PATH + File.separator +
                                "MyResponse_" + mSharedPreferenceHelper.get_USER_ID() + lessonId + File.separator,
                                "MyResponse_" + i + ".txt");

                        //load each response file into db
                        if (responsesFile.exists()) {
                            SendLessonResponseData sendLessonResponseData = SendLessonResponseData.fromJson(LessonCommon.loadJSONFromFile(lessonId, i, mSharedPreferenceHelper.get_USER_ID()));
                            if (lessonDownloader != null) {
                                lessonDownloader.unpackResponseToDB(sendLessonResponseData);
                            }
                        } else {
                            break;
                        }
                    }
                    // The response folder is removed once its files are in the database.
                    File rootFile = new File(LessonConstants.LESSON_PATH + File.separator + "MyResponse_" + mSharedPreferenceHelper.get_USER_ID() + lessonId);
                    GroupCommon.deleteRecursive(rootFile);
                }
                Common.putDebugLog("*schoolexpiry* Downloaded lesson: " + lessonId + " for school: " + schoolId);
                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 6);
                // The school row must exist in the database; its lessonValidityDays sets how long
                // the new assignment lasts.
                School school = mSchoolLessonDatabaseManager.getSchoolFromDB(schoolId);
                int daysValidity = school.getLessonValidityDays();
                SchoolLessonCommon.updateOrAddSchoolLessonAssignmentInDB(lessonId, daysValidity, context);

                // The static state is reset with false and -1, the same reset the failure paths
                // use, before the row is shown as 6.
                ProgressDownloader.setStaticVariables(false, -1, 0);
                adapter.updateStatus(lessonId, 6);

                GroupCommon.deleteRecursive(destinationFile);
                File lessonJson = new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId + File.separator + "lesson_json.txt");
                GroupCommon.deleteRecursive(lessonJson);
                progressDownloader = null;
            }

            @Override
            public void downloadCancelledOrInterrupted(int zipFileStatus, String lessonAPIJson) {
                GroupCommon.putDebugLog("downloadCancelledOrInterrupted - ");
                ProgressDownloader.setStaticVariables(false, -1, 0);
                progressDownloader = null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        GroupCommon.showToast(mContext, "Download Failed.");
                        adapter.updateStatus(lessonId, 1);
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);

                    }
                });
            }
        });

        if (NetworkConnectionDetector.isConnected(context)) {
            adapter.updateStatus(lessonId, 4);
            mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 4);
            lessonDownloader.startDownload();
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Closes this screen when the activity started with FEEDBACK_ACTIVITY_REQ_CODE comes back
     * cancelled; other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FEEDBACK_ACTIVITY_REQ_CODE && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Request code that onActivityResult checks before closing the screen.
     */
    public static int FEEDBACK_ACTIVITY_REQ_CODE = 1005;
}
