/*
 * Shows the courses returned by a web login as two lists: courses of type 11, which can be opened
 * here, and all other courses, which only show a toast when tapped. onCreate reads the login
 * response JSON from the "courselist" intent extra, binds the views, wires the click listeners and
 * the logout dialog, then fills both lists through setAdapter. setAdapter uses getCourseList to
 * split webLoginResponseData's courses by type. Tapping a supported course stores its id, passes
 * it to that list's adapter and asks WebInAppCommon for its lessons. Confirming logout calls
 * WebInAppCommon's logout, clears the stored web token and closes the screen.
 */
package com.brinovik.webinapp.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.home.CourseListAdapter;
import com.brinovik.lesson.lessonmodel.Course;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.Utility;
import com.brinovik.webinapp.general.WebInAppCommon;
import com.brinovik.webinapp.model.WebLoginResponseData;

import java.util.ArrayList;

public class WebCourseList extends MixpanelActivity{

    /**
     * Parsed from the "courselist" extra, and left null when that extra is null or empty, in which
     * case setAdapter sets no adapter on either list.
     */
    private WebLoginResponseData webLoginResponseData = null;
    private ArrayList<Course> webAppInCourseList;
    private ArrayList<Course> nonWebInAppCourseList;
    private TextView titleText;
    TextView emptyText = null;

    private ListView webInAppCourseListview = null;
    private ListView nonWebInAppCourseListview = null;

    private CourseListAdapter webAppListAdapter;
    private CourseListAdapter nonWebAppListAdapter;

    /**
     * Id of the last tapped supported course, -1 until the first tap.
     */
    private int selectedCourseId = -1;
    private LessonDatabaseManager mLessonDatabaseManager;

    private CustomDialog dialog;
    private Context mContext;
    private RelativeLayout webInAppCourseListLayout, nonWebInAppCourseListLayout;
    private TextView webInAppCourseListTitle, nonWebInAppCourseListTitle;

    private SharedPreferenceHelper mSharedPreferenceHelper;

    private ImageView actionbarLeft = null;
    private ImageView actionbarRight = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Common.checkMemory(WebCourseList.this,"WebCourseList",false);

        setContentView(R.layout.webinapp_courselist);

        mContext = WebCourseList.this;

        dialog = new CustomDialog();

        // getExtras returns null for an intent without extras, so this screen has to be started
        // with the "courselist" extra present.
        Bundle extraData = getIntent().getExtras();

        String courseListJson = extraData.getString("courselist");

        if(Common.isNotNullOrEmpty(courseListJson))
            webLoginResponseData = WebLoginResponseData.fromJson(courseListJson);

        mSharedPreferenceHelper=new SharedPreferenceHelper(mContext);

        mLessonDatabaseManager = new LessonDatabaseManager(mContext);

        // Both setup steps must run before the listeners below are attached, since those listeners
        // are set on the list views found in initializeViews.
        setupActionbar();

        initializeViews();

        webInAppCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions map straight onto webAppInCourseList because the supported adapter is
                // built from that same list; the check covers a tap arriving while the list is
                // still null.
                if(Common.isNotNullOrEmpty(webAppInCourseList)) {

                    Common.putDebugLog("course id:" + webAppInCourseList.get(position).getCourseId());

                    // The id is stored and handed to the adapter's updateItem before the lessons
                    // are requested.
                    selectedCourseId = webAppInCourseList.get(position).getCourseId();

                    if(webAppListAdapter!=null)
                        webAppListAdapter.updateItem(selectedCourseId);

                    WebInAppCommon.getLessonsForCourse(mContext, webAppInCourseList.get(position)
                            .getCourseId(), webAppInCourseList.get(position).getCourseName());

                }

            }
        });

        webInAppCourseListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // Returning false marks the long press as not handled.
                return false;
            }
        });

        nonWebInAppCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

               // Courses of any type other than 11 only get this message; nothing is opened.
               Common.showToast(mContext, "This course is not accessible in mobile app.");

            }
        });

        // Fires only when the user confirms the dialog opened from the right action bar icon; pos
        // is not used here.
        dialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int pos) {

                WebInAppCommon.callWebLogout(mContext);
                mSharedPreferenceHelper.resetWebToken();
               finish();

            }
        });
        // Needs both webLoginResponseData and the list views, so it runs after the extra is parsed
        // and initializeViews has run.
        setAdapter();

    }

    /*
    * This function sets up and enables the upper action bar of
    * this activity.
    * */
    private void setupActionbar() {
        titleText = (TextView) findViewById(R.id.logo_text);
        actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView) findViewById(R.id.profile);

        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarRight.setImageResource(R.mipmap.ic_exit_group);
        actionbarRight.setVisibility(View.VISIBLE);


        actionbarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        actionbarRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.showDialog(mContext, "", "Do you want to logout from your web account?", 0);
            }
        });

        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf",this.getAssets(), titleText);
        titleText.setText("Courses");
    }

    /**
     * This function initializes all the views required for this activity
     * from the layout file.
     */
    private void initializeViews() {

        webInAppCourseListview = (ListView) findViewById(R.id.course_listview);

        nonWebInAppCourseListview = (ListView) findViewById(R.id.unsupported_course_listview);

        emptyText = (TextView) findViewById(R.id.emptyText);

        webInAppCourseListLayout = (RelativeLayout) findViewById(R.id.supported_courselist_layout);

        nonWebInAppCourseListLayout = (RelativeLayout) findViewById(R.id.unsupported_courselist_layout);

        webInAppCourseListTitle = (TextView) findViewById(R.id.title1);

        nonWebInAppCourseListTitle = (TextView) findViewById(R.id.title2);

        // The ListView shows emptyText whenever it has no adapter or its adapter is empty, which
        // covers missing login data and a login with no type 11 courses.
        webInAppCourseListview.setEmptyView(emptyText);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), emptyText, webInAppCourseListTitle, nonWebInAppCourseListTitle);
    }

    /**
     * This method sets adapter to lessons list
     */
    private void setAdapter() {


        // With no login data neither branch runs, so both layouts keep the visibility set in the
        // layout file.
        if(Common.isNotNullOrEmpty(webLoginResponseData)) {

            // getCourseList always returns a new list, never null, so the condition below reduces
            // to the size check.
            webAppInCourseList = getCourseList(true);

            if (Common.isNotNullOrEmpty(webAppInCourseList) && webAppInCourseList.size() > 0) {

                    webInAppCourseListLayout.setVisibility(View.VISIBLE);

            // The last argument is true for this list and false for the other list's adapter,
            // which is how CourseListAdapter is told which list it serves.
            webAppListAdapter = new CourseListAdapter(mContext, R.layout.lesson_row_course,
                    webAppInCourseList, true);

                webInAppCourseListview.setAdapter(webAppListAdapter);

                Utility.setListViewHeightBasedOnChildren(webInAppCourseListview);

            }
            else
                webInAppCourseListLayout.setVisibility(View.GONE);

            nonWebInAppCourseList = getCourseList(false);

            if (Common.isNotNullOrEmpty(nonWebInAppCourseList) && nonWebInAppCourseList.size() > 0) {

                nonWebInAppCourseListLayout.setVisibility(View.VISIBLE);

                nonWebAppListAdapter = new CourseListAdapter(mContext, R.layout.lesson_row_course,
                        nonWebInAppCourseList, false);

                nonWebInAppCourseListview.setAdapter(nonWebAppListAdapter);

                Utility.setListViewHeightBasedOnChildren(nonWebInAppCourseListview);

                // The message is hidden whenever other courses exist, even if there are no
                // supported ones; when neither list has courses it stays as the supported list's
                // empty view.
                emptyText.setVisibility(View.GONE);
            }
            else
                nonWebInAppCourseListLayout.setVisibility(View.GONE);

        }
    }

    /**
     * This method returns ArrayList<Course> for web-in-app or not
     * @param webInApp
     * @return
     */
    private ArrayList<Course> getCourseList(boolean webInApp) {

        // With webInApp true it keeps type 11 courses and with false every other type, so the two
        // calls split the courses with no overlap and none left out; for course types [11, 3, 11],
        // true gives two courses and false gives one.
        ArrayList<Course> courseList = new ArrayList<>();

        for (Course course :
                webLoginResponseData.getCourses()) {

            // course type 11 marks a web-in-app course
            if(webInApp && course.getCourseType() == 11)
                courseList.add(course);
            else if(!webInApp && course.getCourseType() != 11)
                courseList.add(course);

        }

        return courseList;
    }
}
