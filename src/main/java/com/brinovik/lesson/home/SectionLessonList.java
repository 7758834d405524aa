/*
 * Lists a course's sections as header rows, each followed by its lesson rows, and keeps each
 * lesson's status TextView in a map by lesson id so download callbacks can refresh a single row.
 * onResume rebuilds the whole list through showSections and, for downloaded courses, requests a
 * feedback form saved as pending for this course. A lesson tap goes to onLessonClicked, which uses
 * the stored lesson status to choose between a toast, an update prompt, openLesson or a download.
 * In downloadLessonPack, LessonDownloader fetches the pack reply, ProgressDownloader streams the
 * zip, and Decompress unpacks it. The callbacks write statuses into the lesson table and end in
 * downloadFinished.
 */
package com.brinovik.lesson.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.Decompress;
import com.brinovik.lesson.general.DownloadProgressListener;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.LessonDownloader;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.lessonmodel.Course;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.GetMyLessonsResponse;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.Section;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.WebInAppCommon;
import com.brinovik.webinapp.model.GetLessonsResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The sections and lessons of one course. Web-in-app courses come from the "data" extra and open
 * their lessons through WebInAppCommon; other courses come from the stored getMyLessons reply and
 * their lessons are downloaded (lesson pack, then the user's stored responses when the server has
 * some) and opened offline. A lesson whose assignment allows several users opens the classroom
 * login first. A pending feedback form for this course is fetched when the screen shows.
 */
public class SectionLessonList extends MixpanelActivity {

    /** Request code of the feedback form LessonCommon opens from here (the form sends itself). */
    public static int FEEDBACK_ACTIVITY_REQ_CODE = 1005;

    private Context mContext;
    private LessonDatabaseManager mLessonDatabaseManager;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    private int courseId;
    private boolean isWebInAppCourse;
    private String dataJson;
    private LinearLayout sectionContainer;
    /**
     * Maps lesson id to its status view. showSections clears and refills it, and setStatus ignores
     * ids that have no row on screen. If a lesson id appears in two sections, only the last row is
     * kept.
     */
    private final HashMap<Integer, TextView> statusViews = new HashMap<>();
    /**
     * A blocking dialog shown for the whole download. downloadFinished and onDestroy dismiss it.
     */
    private ProgressDialog dialog = null;
    /**
     * Kept in a field because decompressCompleted calls its unpack methods after the stream and
     * the unzip have finished.
     */
    private LessonDownloader lessonDownloader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_section_lesson_list);
        mContext = this;
        mLessonDatabaseManager = new LessonDatabaseManager(this);
        mSharedPreferenceHelper = new SharedPreferenceHelper(this);
        Bundle bundle = getIntent().getExtras();
        courseId = bundle.getInt("courseid");
        isWebInAppCourse = bundle.getBoolean("webinappcourse", false);
        dataJson = bundle.getString("data");
        sectionContainer = findViewById(R.id.section_container);
        ((TextView) findViewById(R.id.action_title)).setText(bundle.getString("coursename", ""));
        findViewById(R.id.action_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Bookmarks are fetched once per creation, only for downloaded courses and only when
        // online.
        if (!isWebInAppCourse && NetworkConnectionDetector.isConnected(mContext)) {
            LessonCommon.getMyCourseBookmarksFromServer(mContext, courseId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSections();
        // A stored lesson id of 0 means no feedback is pending. The form is requested only when
        // the stored course id matches this course and a connection is present.
        int pendingLessonId = mSharedPreferenceHelper.get_PENDING_FEEDBACK_LESSONID();
        if (!isWebInAppCourse && pendingLessonId != 0 && mSharedPreferenceHelper.get_PENDING_FEEDBACK_COURSEID() == courseId
                && NetworkConnectionDetector.isConnected(mContext)) {
            Lesson lesson = mLessonDatabaseManager.getLessonFromDB(pendingLessonId);
            // The version number comes from the stored lesson, or is 0 when the lesson is not
            // stored.
            LessonCommon.callGetFeedbackFormAPI(mContext, 1, courseId, pendingLessonId,
                    lesson != null ? lesson.getVersionNo() : 0, false);
        }
    }

    /**
     * Web-in-app sections come from the "data" extra. Otherwise the stored getMyLessons JSON is
     * parsed and the first course with a matching id supplies the sections. An unparsable reply, a
     * missing course list or no matching course gives null.
     */
    private ArrayList<Section> loadSections() {
        if (isWebInAppCourse) {
            GetLessonsResponseData data = GetLessonsResponseData.fromJson(dataJson);
            return data != null ? data.getSectionLessons() : null;
        }
        GetMyLessonsResponse myLessons = GetMyLessonsResponse.fromJson(mLessonDatabaseManager.getMyLessonsFromDB());
        if (myLessons != null && myLessons.getCourses() != null) {
            for (Course course : myLessons.getCourses()) {
                if (course.getCourseId() == courseId) {
                    return course.getSections();
                }
            }
        }
        return null;
    }

    private void showSections() {
        sectionContainer.removeAllViews();
        statusViews.clear();
        ArrayList<Section> sections = loadSections();
        // A null or empty section list shows the empty text. A section with no lessons still gets
        // its header row.
        findViewById(R.id.empty_text).setVisibility(sections == null || sections.isEmpty() ? View.VISIBLE : View.GONE);
        if (sections == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (Section section : sections) {
            View header = inflater.inflate(R.layout.lesson_row_section, sectionContainer, false);
            ((TextView) header.findViewById(R.id.section_name)).setText(section.getSectionName());
            sectionContainer.addView(header);
            if (section.getLessons() == null) {
                continue;
            }
            for (final Lesson lesson : section.getLessons()) {
                View row = inflater.inflate(R.layout.lesson_row_section_lesson, sectionContainer, false);
                ((TextView) row.findViewById(R.id.lesson_name)).setText(lesson.getLessonName());
                TextView status = row.findViewById(R.id.lesson_status);
                statusViews.put(lesson.getLessonId(), status);
                // Web-in-app rows show a blank status because their lessons are not downloaded
                // here.
                status.setText(isWebInAppCourse ? "" : statusText(lesson.getLessonId()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLessonClicked(lesson);
                    }
                });
                sectionContainer.addView(row);
            }
        }
    }

    private String statusText(int lessonId) {
        // A lesson with no stored copy counts as status 1 and reads "Download". Status 4 shows a
        // live percentage only for the lesson id that ProgressDownloader is tracking. For example,
        // lesson 7 at 42% reads "Downloading - 42%", while any other lesson in status 4 reads
        // "Downloading - 0%".
        Lesson stored = mLessonDatabaseManager.getLessonFromDB(lessonId);
        int status = stored != null ? stored.getStatus() : 1;
        switch (status) {
            case 2:
                return "Not published";
            case 4:
                return "Downloading - " + (ProgressDownloader.LESSON_ID == lessonId ? ProgressDownloader.LESSON_DOWNLOAD_PROGRESS : 0) + "%";
            case 5:
                return "Unpacking";
            case 6:
                return "Open";
            case 7:
                return "Update available";
            default:
                return "Download";
        }
    }

    /**
     * Refreshes a single row from the stored status; lessons not drawn are skipped.
     */
    private void setStatus(int lessonId) {
        TextView status = statusViews.get(lessonId);
        if (status != null) {
            status.setText(statusText(lessonId));
        }
    }

    private void onLessonClicked(final Lesson item) {
        final int lessonId = item.getLessonId();
        if (isWebInAppCourse) {
            WebInAppCommon.getElementsForLesson(mContext, courseId, lessonId, item.getLessonName());
            return;
        }
        // Expiry is checked only when the assignment has a nonzero expiry date. An expired lesson
        // is blocked before its status is looked at, even when it is already downloaded.
        final Lesson assignment = mLessonDatabaseManager.getLessonAssignmentFromDB(courseId, lessonId, mContext);
        if (assignment != null && assignment.getExpiryDate() != 0 && LessonCommon.isLessonExpired(mContext, courseId, lessonId)) {
            GroupCommon.showToast(mContext, "Your access to this lesson has expired.");
            return;
        }
        Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
        // A lesson with no stored copy counts as status 1, so it falls through to the download
        // branch.
        int status = lesson != null ? lesson.getStatus() : 1;
        if (status == 2) {
            GroupCommon.showToast(mContext, LessonConstants.LN_ERROR_UNPUBLISHED);
        } else if (ProgressDownloader.IS_LESSON_DOWNLOADING || status == 4 || status == 5) {
            GroupCommon.showToast(mContext, LessonConstants.LN_ERROR_DOWNLOAD_IN_PROGRESS);
        } else if (status == 7) {
            new AlertDialog.Builder(mContext)
                    .setMessage("A new version of this lesson is available. Do you want to update it now?")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            startDownloadWithPermission(lessonId, true);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int id) {
                            openLesson(lessonId, item.getLessonName(), assignment);
                        }
                    }).show();
        } else if (status == 6) {
            openLesson(lessonId, item.getLessonName(), assignment);
        } else {
            // Status 1 and any status not handled above, for example 3, start a fresh download.
            startDownloadWithPermission(lessonId, false);
        }
    }

    private void startDownloadWithPermission(int lessonId, boolean isVersionUpdate) {
        // When the permission still has to be granted, this branch only asks for it and no
        // download starts. A later tap, once the permission is granted, starts the download.
        if (LessonCommon.shouldAskPermissions()
                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            LessonCommon.verifyStoragePermissions((Activity) mContext);
        } else {
            downloadLessonPack(lessonId, isVersionUpdate);
        }
    }

    /** One user opens the lesson directly; a classroom lesson (max users > 1) asks who is learning. */
    private void openLesson(int lessonId, String lessonName, Lesson assignment) {
        // A missing assignment, or a max-users value of 0 or less, is treated as a single user.
        int maxUsers = assignment != null && assignment.getMaxUsers() > 0 ? assignment.getMaxUsers() : 1;
        if (maxUsers > 1) {
            // For classroom lessons, the login dialog handles what happens next; this screen does
            // not start LessonElementsPage itself.
            new LessonCommon().showLoginDialog(mContext, courseId, lessonId, lessonName, maxUsers, true);
            return;
        }
        Intent intent = new Intent(mContext, LessonElementsPage.class);
        intent.putExtra("courseid", courseId);
        intent.putExtra("lessonid", lessonId);
        intent.putExtra("maxusers", maxUsers);
        intent.putExtra("lessonname", lessonName);
        intent.putExtra("rollno", -1L);
        intent.putExtra("studentname", "");
        startActivity(intent);

        // Adds the signed-in user's mapping under the key (courseId, lessonId, -1, "").
        // LessonElementsPage.setStudent looks up that same key and adds a mapping itself if it
        // finds none.
        LessonStudentMapping mapping = new LessonStudentMapping();
        mapping.setCourseId(courseId);
        mapping.setLessonId(lessonId);
        mapping.setRollNo(-1L);
        mapping.setStudentName("");
        mapping.setLessonCompletionLevel(1);
        mLessonDatabaseManager.addLessonStudentMapping(mapping);
    }

    /** Ends a download (a stored lesson pack keeps its status 6 when only its responses failed). */
    private void downloadFinished(int lessonId, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (message != null) {
            GroupCommon.showToast(mContext, message);
        }
        // Resets ProgressDownloader's shared state to not downloading, lesson -1, 0%, so that taps
        // on any lesson are accepted again.
        ProgressDownloader.setStaticVariables(false, -1, 0);
        Lesson stored = mLessonDatabaseManager.getLessonFromDB(lessonId);
        // Any stored lesson not at status 6 falls back to 1 and reads "Download" again. For
        // example, a pack that fails while at status 4 or 5 returns to 1.
        if (stored != null && stored.getStatus() != 6) {
            mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
        }
        setStatus(lessonId);
    }

    private void downloadLessonPack(final int lessonId, final boolean isVersionUpdate) {
        if (!NetworkConnectionDetector.isConnected(mContext)) {
            GroupCommon.showToast(mContext, "Check the network connection.");
            return;
        }
        // The same listener object is later handed to ProgressDownloader and to Decompress, so it
        // receives progress, unzip and response callbacks alike.
        lessonDownloader = new LessonDownloader(mContext, courseId, lessonId, isVersionUpdate, false, new DownloadProgressListener() {
            @Override
            public void getLessonPackSuccess(Call<GetLessonResponse> call, Response<GetLessonResponse> response) {
                if (response.body() == null) {
                    downloadFinished(lessonId, "Download Failed.");
                } else if (response.body().getStatus() != 200 || response.body().getGetLessonResponseData() == null) {
                    downloadFinished(lessonId, response.body().getMessage());
                } else {
                    // The pack status travels through ProgressDownloader and Decompress as
                    // downloadStatus. A version update gives 4. Otherwise it is 3 when the server
                    // reports responses available (1), and 2 when it does not. For example, a
                    // first download for a user with saved answers gets 3.
                    int packStatus = isVersionUpdate ? 4 : (response.body().getGetLessonResponseData().getIsResponseAvailable() == 1 ? 3 : 2);
                    // Stored as 4 before streaming starts, so the row reads "Downloading" and
                    // further taps are refused.
                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 4);
                    new ProgressDownloader(response.body().getGetLessonResponseData().getFileURL(),
                            new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId + ".zip"), this, packStatus)
                            .download(lessonId, 0L);
                    setStatus(lessonId);
                }
            }

            @Override
            public void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t) {
                downloadFinished(lessonId, "Server could not be reached");
            }

            @Override
            public void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call,
                                                 Response<GetLessonResponseAPIResponse> response, int callCount) {
                if (response.body() == null) {
                    downloadFinished(lessonId, "Download Failed.");
                } else if (response.body().getStatus() != 200 && (response.body().getStatus() != 500 || callCount > 5)) {
                    downloadFinished(lessonId, response.body().getMessage());
                }
            }

            @Override
            public void getLessonResponseFailure(Call<GetLessonResponseAPIResponse> call, Throwable t) {
                downloadFinished(lessonId, "Server could not be reached");
            }

            @Override
            public void update(final long contentLength, final long bytesRead, final boolean done, final File file,
                               final int downloadStatus) {
                final DownloadProgressListener listener = this;
                // The body is posted to the UI thread because it updates the status view and the
                // dialog state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            // The percentage is computed in long arithmetic before narrowing to
                            // int. For example, 5,000,000 of 20,000,000 bytes gives 25.
                            ProgressDownloader.setStaticVariables(true, lessonId, (int) (bytesRead * 100L / contentLength));
                        } else {
                            // Lesson packs move to 5 while they unzip. Response zips
                            // (downloadStatus 1) leave the lesson at its current status.
                            if (downloadStatus != 1) {
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 5);
                            }
                            // Decompress reports back to this same listener through
                            // decompressCompleted, carrying the same downloadStatus.
                            new Decompress(file, listener, downloadStatus).unzip();
                        }
                        setStatus(lessonId);
                    }
                });
            }

            @Override
            public void decompressCompleted(int downloadStatus, File file) {
                // Packs load the lesson JSON (file index -1) into the database and then delete
                // that file. Response zips load MyResponse_1.txt, MyResponse_2.txt and so on,
                // stopping at the first missing number.
                if (downloadStatus != 1) {
                    Lesson lesson = Lesson.fromJson(LessonCommon.loadJSONFromFile(lessonId, -1, mSharedPreferenceHelper.get_USER_ID()));
                    lessonDownloader.unpackLessonToDB(lesson, lessonId, downloadStatus);
                    GroupCommon.deleteRecursive(new File(LessonCommon.getLessonPath(lessonId) + "lesson_json.txt"));
                } else {
                    // The user id and the lesson id are joined without a separator; for example,
                    // user 15 and lesson 3 give "MyResponse_153".
                    String folder = LessonConstants.LESSON_PATH + "MyResponse_" + mSharedPreferenceHelper.get_USER_ID() + lessonId;
                    for (int i = 1; new File(folder, "MyResponse_" + i + ".txt").exists(); i++) {
                        lessonDownloader.unpackResponseToDB(SendLessonResponseData.fromJson(
                                LessonCommon.loadJSONFromFile(lessonId, i, mSharedPreferenceHelper.get_USER_ID())));
                    }
                    GroupCommon.deleteRecursive(new File(folder));
                }
                // The downloaded zip is deleted in both cases.
                GroupCommon.deleteRecursive(file);
                if (downloadStatus != 1) {
                    // Only pack downloads mark the lesson as 6.
                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 6);
                }
                // A pack whose user has stored responses (3) downloads them next: the download ends after them.
                if (downloadStatus != 3) {
                    downloadFinished(lessonId, null);
                }
            }

            @Override
            public void downloadCancelledOrInterrupted(int errorCode, final String message) {
                // downloadFinished is posted to the UI thread because it touches the dialog and
                // the status view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFinished(lessonId, "Download Failed.");
                    }
                });
            }
        });
        // The dialog appears before the download starts and cannot be cancelled, so no other row
        // can be tapped while the download runs.
        dialog = ProgressDialog.show(mContext, "", "Please wait..", true);
        dialog.setCancelable(false);
        lessonDownloader.startDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing mid-download is dismissed so it does not stay attached to a
        // destroyed activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
