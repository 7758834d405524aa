/*
 * Shows the stored courses at once and then refreshes them. onCreate runs the restart check, draws
 * the list from the stored reply, starts the network fetch and asks for pending feedback, in that
 * order. A successful fetch stores the reply and its parts through storeMyLessons, and then
 * showCourses redraws from the database rather than from the reply, so the list matches what was
 * stored. The courses list is shared by showCourses and the click handler, which indexes into it
 * by position.
 */
package com.brinovik.lesson.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.Course;
import com.brinovik.lesson.lessonmodel.GetMyLessonsResponse;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.Section;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "My courses": the courses of the stored getMyLessons reply, refreshed from GET getMyLessons.json
 * (only changes since the stored last-updated value). Each course, lesson and lesson assignment is
 * stored in the lesson tables (expiry dates on the device's clock, worked out again after a restart).
 * It also asks which lesson still owes feedback. A tap opens the course's sections and lessons.
 */
public class CourseMainPage extends MixpanelActivity {

    private Context mContext;
    private LessonDatabaseManager mLessonDatabaseManager;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    private ListView courseList;
    private TextView emptyText;
    private ProgressBar progressBar;
    /**
     * Refilled in place by showCourses; final, so the click listener always reads the same list.
     */
    private final ArrayList<Course> courses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_course_main);
        mContext = this;
        mLessonDatabaseManager = new LessonDatabaseManager(this);
        mSharedPreferenceHelper = new SharedPreferenceHelper(this);
        courseList = findViewById(R.id.course_list);
        emptyText = findViewById(R.id.empty_text);
        progressBar = findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.action_title)).setText("My Courses");
        ((ImageView) findViewById(R.id.action_left_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Course course = courses.get(position);
                // The section list receives the course's id, name, full-course flag and sequential
                // flag.
                Intent intent = new Intent(mContext, SectionLessonList.class);
                intent.putExtra("courseid", course.getCourseId());
                intent.putExtra("coursename", course.getCourseName());
                intent.putExtra("isfullcourse", course.isFullCourse());
                intent.putExtra("issequential", course.isSequential());
                startActivity(intent);
            }
        });
        // Runs first, before the stored courses are shown.
        LessonCommon.checkDeviceRestartAction(mContext);
        // Stored courses appear even offline; the fetch then redraws them if it succeeds.
        showCourses();
        fetchMyLessons();
        LessonCommon.callGetPendingFeedbackIdAPI(mContext);
    }

    private void showCourses() {
        courses.clear();
        // The whole last reply is kept as one JSON value; a null reply or one without courses
        // leaves the list empty.
        GetMyLessonsResponse stored = GetMyLessonsResponse.fromJson(mLessonDatabaseManager.getMyLessonsFromDB());
        if (stored != null && stored.getCourses() != null) {
            courses.addAll(stored.getCourses());
        }
        // A new adapter on each call starts with no highlighted course; the empty text shows when
        // nothing is stored.
        courseList.setAdapter(new CourseListAdapter(mContext, R.layout.lesson_row_course, courses, false));
        emptyText.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void fetchMyLessons() {
        // Offline there is no request and no error, and the stored list stays.
        if (!NetworkConnectionDetector.isConnected(mContext)) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AhaguruApp.getLessonRestClient().getRestService()
                .getMyLessons(mSharedPreferenceHelper.get_USER_TOKEN(), mLessonDatabaseManager.getMyLessonsLastUpdated())
                .enqueue(new Callback<GetMyLessonsResponse>() {
                    @Override
                    public void onResponse(Call<GetMyLessonsResponse> call, Response<GetMyLessonsResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        GetMyLessonsResponse body = response.body();
                        // A null body, from an error status or an unparsable reply, only hides the
                        // spinner.
                        if (body == null) {
                            return;
                        }
                        if (body.getStatus() == 200) {
                            // A 200 reply without courses stores nothing but still redraws.
                            if (body.getCourses() != null) {
                                // Assignment expiry dates are in server time: the elapsed-time clock is set from this reply's time.
                                mSharedPreferenceHelper.set_MY_LESSONS_LAST_SYNC_TIME(body.getLastUpdated());
                                storeMyLessons(body);
                            }
                            showCourses();
                        } else if (body.getStatus() == 401) {
                            // A 401 clears the local data and opens login.
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            LessonCommon.loadLogin(mContext);
                        } else {
                            // Any other status shows the server's message.
                            GroupCommon.showToast(mContext, body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<GetMyLessonsResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        GroupCommon.putDebugLog("getMyLessons api failure: " + t.getMessage());
                        // A network failure keeps the stored list.
                        GroupCommon.showToast(mContext, "Server could not be reached");
                    }
                });
    }

    private void storeMyLessons(GetMyLessonsResponse body) {
        // The reply JSON and its last-updated value are stored together, so the next fetch asks
        // for changes since this reply.
        mLessonDatabaseManager.addMyLessonsToDB(body.toJson(), body.getLastUpdated());
        for (Course course : body.getCourses()) {
            mLessonDatabaseManager.addCourseToDB(course);
            // Null sections or lessons are skipped rather than treated as errors.
            if (course.getSections() == null) {
                continue;
            }
            for (Section section : course.getSections()) {
                mLessonDatabaseManager.addSectionToDB(section);
                if (section.getLessons() == null) {
                    continue;
                }
                for (Lesson lesson : section.getLessons()) {
                    mLessonDatabaseManager.addLessonMastersToDB(lesson);
                    // Each lesson is stored twice: once as lesson master data and once as an
                    // assignment under its course id.
                    mLessonDatabaseManager.addLessonAssignmentToDB(course.getCourseId(), lesson, mContext);
                }
            }
        }
    }
}
