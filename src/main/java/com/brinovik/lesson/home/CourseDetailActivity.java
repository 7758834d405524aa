/*
 * Shows a course's preview page: header image, title, price, up to four stats, free sample
 * lessons, description blocks and one button that either opens the purchase page in a browser or
 * goes to the course. On every resume the page is first drawn from the local database by
 * fetchCourseDetails. A server request then refreshes the cached preview, course and lesson
 * records and calls fetchCourseDetails again, so the screen is always redrawn from the database
 * rather than from the reply. Tapping a free lesson either opens it at once or downloads its pack
 * through LessonDownloader, whose listener downloads, unzips and unpacks the pack into the
 * database before opening the lesson page. ProgressDownloader's static progress state and the
 * blocking dialog are reset on the failure and cancel paths and in onDestroy.
 */
package com.brinovik.lesson.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.AppBarStateChangeListener;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.model.CoursePreviewDetails;
import com.brinovik.ahaguru.model.DescriptionElement;
import com.brinovik.ahaguru.model.GetCoursePreviewDetailsResponse;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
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
import com.brinovik.lesson.lessonmodel.GetLessonResponseData;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDetailActivity extends MixpanelActivity {

    private Context mContext = null;
    private TextView actionBarTitle;
    private TextView courseNameTextView;
    private TextView courseInfo1;
    private TextView courseInfo2;
    private TextView offerPrice;
    private TextView originalPrice;
    private TextView discount;
    private TextView buyButton;

    private ImageView headerImage;
    private AppBarLayout appBarLayout = null;

    private LinearLayout previewLessonsContainer = null;
    private LinearLayout courseDescContainer = null;

    private TextView noOfHours;
    private TextView noOfHoursLabel;
    private TextView noOfQuestions;
    private TextView noOfQuestionsLabel;
    private TextView noOfVideos;
    private TextView noOfVideosLabel;
    private TextView noOfEnrolledStudents;
    private TextView noOfEnrolledStudentsLabel;
    private ProgressBar progressBar = null;

    /**
     * Starts as the launching intent's image URL, but updateUI overwrites it with the thumbnail
     * URL from the preview details.
     */
    private String imageUrl;
    /**
     * Local course id from the "courseid" extra, or -1 when absent; with -1, fetchCourseDetails
     * does nothing, so nothing is drawn from the database.
     */
    private int mCourseId;
    /**
     * Course id sent to the server for the preview request, or -1 when the "web_courseid" extra is
     * absent.
     */
    private int mWebCourseId;
    private String mCourseName;
    private DatabaseHelper dbHelper = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    /**
     * Holds the running pack download; set back to null when unpacking finishes or the download is
     * cancelled.
     */
    private ProgressDownloader progressDownloader = null;
    private LessonDatabaseManager mLessonDatabaseManager = null;
    private FreeLessonAdapter lessonAdapter = null;
    /**
     * Kept as a field because decompressCompleted calls its unpack methods; a second
     * downloadLessonPack call replaces it with the new downloader.
     */
    private LessonDownloader lessonDownloader= null;
    /**
     * Cached course row that updateUI reads to decide whether the user already has the full
     * course; fetchCourseDetails loads it before calling updateUI.
     */
    private Course mCourseDetailsFromDB = null;
    /**
     * Modal, non-cancelable dialog shown while a lesson pack downloads; the listener callbacks and
     * onDestroy dismiss it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.checkMemory(CourseDetailActivity.this, "CourseDetailActivity",false);
        setContentView(R.layout.activity_course_detail);
        mContext = this;

        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        mLessonDatabaseManager = new LessonDatabaseManager(mContext);
        dbHelper = DatabaseHelper.getInstance(mContext);

        // Missing keys fall back to null for the image and -1 for both course ids.
        Bundle bundle = getIntent().getExtras();
        imageUrl = bundle.getString("imageurl", null);
        mCourseId = bundle.getInt("courseid", -1);
        mWebCourseId = bundle.getInt("web_courseid", -1);

        // setupToolbar runs first because the app bar listener added in initializeVariables shows
        // and hides the title view that setupToolbar looks up.
        setupToolbar();
        initializeVariables();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this page, so cached data shows at once and a server refresh
        // follows; the server callback calls fetchCourseDetails again to redraw.
        fetchCourseDetails();
        getCoursePreviewDetails(mContext, mCourseId, mWebCourseId);
    }

    private void setupToolbar() {
        // set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both the action bar title and the collapsing toolbar title are turned off, so the only
        // title is the custom TextView, which starts hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        actionBarTitle = (TextView) findViewById(R.id.toolbar_title);
        actionBarTitle.setVisibility(View.GONE);
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), actionBarTitle);

        ImageView imageView = (ImageView) findViewById(com.brinovik.ahaguru.R.id.back_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom back arrow behaves like the system back button.
                onBackPressed();
            }
        });
    }

    private void initializeVariables() {
        headerImage = (ImageView) findViewById(R.id.header_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        courseNameTextView = (TextView) findViewById(R.id.course_name);
        courseInfo1 = (TextView) findViewById(R.id.course_info1);
        courseInfo2 = (TextView) findViewById(R.id.course_info2);
        offerPrice = (TextView) findViewById(R.id.offer_price);
        originalPrice = (TextView) findViewById(R.id.original_price);
        discount = (TextView) findViewById(R.id.discount);

        previewLessonsContainer = (LinearLayout) findViewById(R.id.preview_lessons_container);
        courseDescContainer = (LinearLayout) findViewById(R.id.course_info_container);

        noOfHours = (TextView) findViewById(R.id.no_of_hours);
        noOfHoursLabel = (TextView) findViewById(R.id.no_of_hours_label);
        noOfQuestions = (TextView) findViewById(R.id.no_of_questions);
        noOfQuestionsLabel = (TextView) findViewById(R.id.no_of_questions_label);
        noOfVideos = (TextView) findViewById(R.id.no_of_videos);
        noOfVideosLabel = (TextView) findViewById(R.id.no_of_videos_label);
        noOfEnrolledStudents = (TextView) findViewById(R.id.no_of_enrolled_students);
        noOfEnrolledStudentsLabel = (TextView) findViewById(R.id.no_of_enrolled_students_label);

        buyButton = (TextView) findViewById(R.id.buy_button);

        // The custom title shows only when the bar is fully collapsed and hides again once
        // expansion starts; other states leave its visibility as it is.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPAND_STARTED) {
                    if(actionBarTitle != null) {
                        actionBarTitle.setVisibility(View.GONE);
                    }
                } else if (state == State.COLLAPSED) {
                    //COLLAPSED
                    if(actionBarTitle != null) {
                        actionBarTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Labels use the regular weight, course info and prices semibold, and the price, button
        // and stat numbers bold.
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", getAssets(),
                noOfHoursLabel, noOfQuestionsLabel, noOfVideosLabel, noOfEnrolledStudentsLabel);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(),
                courseInfo1, courseInfo2, originalPrice, discount, courseNameTextView);

        Common.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(),
                offerPrice, buyButton, noOfHours, noOfQuestions, noOfVideos, noOfEnrolledStudents);
    }

    /**
     * Loads the cached course and preview rows for mCourseId. With a cached preview it draws it,
     * hides the spinner and shows the buy button; without one it hides the button and shows the
     * spinner, which only the server callback hides again. Any exception, including one from
     * updateUI, is printed and swallowed, which can leave the page half drawn.
     */
    private void fetchCourseDetails() {
        if(mCourseId != -1) {
            try {
                // Loaded before updateUI runs because updateUI reads it to choose between the
                // course button and the buy button.
                mCourseDetailsFromDB = mLessonDatabaseManager.getCourseFromDB(mCourseId);

                CoursePreviewDetails coursePreviewDetails = dbHelper.getCoursePreviewDetailsFromDB(mCourseId);
                if(coursePreviewDetails != null) {
                    updateUI(coursePreviewDetails);
                    progressBar.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                } else {
                    buyButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUI(CoursePreviewDetails response) {
        try {
            // Logs the full preview as JSON; a failure here is caught on its own so it cannot stop
            // the redraw.
            GroupCommon.putDebugLog(" --- " + response.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values are worked out up front and bound into the button's click listener by
        // setUpBuyButton.
        String actionUrl = getActionUrl(response);
        String purchaseCourseId = getPurchaseCourseId(response);

        // Reads through preview container and course masters without null checks; a null there
        // throws, and fetchCourseDetails catches it.
        mCourseName = response.getPreviewInfoContainer().getCourseMasters().getCourseName();

       // to remove views from previous page
        previewLessonsContainer.removeAllViews();
        // Both containers are emptied because updateUI runs on every resume and again after each
        // server reply; without this the free lesson list and description blocks would be appended
        // once more each time.
        courseDescContainer.removeAllViews();

        // The thumbnail from the preview replaces the intent's image URL; an empty value falls
        // back to the placeholder image.
        imageUrl = response.getPreviewInfoContainer().getCourseBasicInfo().getThumbnailURL();

        Common.setTextView(courseNameTextView, response.getPreviewInfoContainer().getCourseBasicInfo().getItemTitle());
        // The collapsed-bar title is only set when a title exists, so a null title keeps whatever
        // text it had.
        if(response.getPreviewInfoContainer().getCourseBasicInfo().getItemTitle() != null) {
            actionBarTitle.setText(response.getPreviewInfoContainer().getCourseBasicInfo().getItemTitle());
        }

        Common.setTextView(courseInfo1, response.getPreviewInfoContainer().getCourseBasicInfo().getItemInfo1());
        Common.setTextView(courseInfo2, response.getPreviewInfoContainer().getCourseBasicInfo().getItemInfo2());

        if(Common.isNonEmpty(imageUrl))
            Common.displayimage(mContext, imageUrl, headerImage, R.mipmap.image2);
        else
            headerImage.setImageResource(R.mipmap.image2);

        // The price block is filled only when a price object exists; the discount is shown as the
        // percentage plus a suffix, so 20 becomes "20% OFF".
        if(response.getPreviewInfoContainer().getCourseBasicInfo().getPrice() != null) {
            Common.setTextView(offerPrice,
                    response.getPreviewInfoContainer().getCourseBasicInfo().getPrice().getOfferPrice());
            Common.setTextView(originalPrice,
                    response.getPreviewInfoContainer().getCourseBasicInfo().getPrice().getOriginalPrice());
            Common.setTextView(discount,
                    response.getPreviewInfoContainer().getCourseBasicInfo().getPrice().getDiscountPercent() + "% OFF");
        }

        // Stats are matched to views by position: index 0 to hours, 1 to questions, 2 to videos
        // and 3 to enrolled students. A list of two entries fills only the first two pairs and
        // leaves the rest with their layout text. Each value is joined with "" to make a string,
        // so 12 becomes "12".
        if(response.getCurrentInfoContainer().getDisplayStats() != null) {
            if(response.getCurrentInfoContainer().getDisplayStats().size() > 0) {
                Common.setHtmlString(noOfHoursLabel,
                        response.getCurrentInfoContainer().getDisplayStats().get(0).getStatDisplayString());
                Common.setHtmlString(noOfHours,
                        response.getCurrentInfoContainer().getDisplayStats().get(0).getStatValue() + "");
            }
            if(response.getCurrentInfoContainer().getDisplayStats().size() > 1) {
                Common.setHtmlString(noOfQuestionsLabel,
                        response.getCurrentInfoContainer().getDisplayStats().get(1).getStatDisplayString());
                Common.setHtmlString(noOfQuestions,
                        response.getCurrentInfoContainer().getDisplayStats().get(1).getStatValue() + "");
            }
            if(response.getCurrentInfoContainer().getDisplayStats().size() > 2) {
                Common.setHtmlString(noOfVideosLabel,
                        response.getCurrentInfoContainer().getDisplayStats().get(2).getStatDisplayString());
                Common.setHtmlString(noOfVideos,
                        response.getCurrentInfoContainer().getDisplayStats().get(2).getStatValue() + "");
            }
            if(response.getCurrentInfoContainer().getDisplayStats().size() > 3) {
                Common.setHtmlString(noOfEnrolledStudentsLabel,
                        response.getCurrentInfoContainer().getDisplayStats().get(3).getStatDisplayString());
                Common.setHtmlString(noOfEnrolledStudents,
                        response.getCurrentInfoContainer().getDisplayStats().get(3).getStatValue() + "");
            }
        }

        // The course counts as owned when the cached course is a full course or the server says it
        // is assigned; then no free lessons are listed and the button leads into the course.
        // Otherwise free lessons are listed when there are any and the button leads to purchase.
        if((mCourseDetailsFromDB != null && mCourseDetailsFromDB.isFullCourse())
                || response.getCurrentInfoContainer().isAssigned()) {
            setUpBuyButton("Goto Course", actionUrl, purchaseCourseId);
        } else {
            if(response.getPreviewInfoContainer().getFreeLessons() != null
                    && response.getPreviewInfoContainer().getFreeLessons().size() > 0) {
                addFreeLessons(previewLessonsContainer, response.getPreviewInfoContainer().getFreeLessons());
            }

            setUpBuyButton("Buy this course", actionUrl, purchaseCourseId);
        }

        // Description blocks are added in both the owned and the not-owned case.
        addCourseDescription(courseDescContainer, response.getPreviewInfoContainer().getCourseDescriptions());
    }

    /**
     * Inflates a titled vertical list of free lessons; the list is only attached to the container
     * when the lesson list is non-empty.
     */
    private View addFreeLessons(LinearLayout container, final ArrayList<Lesson> lessonlist) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dynamic_recyclerview_vertical, null);

        RecyclerView recentlistView = (RecyclerView) view.findViewById(R.id.vertical_list);
        TextView subtitle = (TextView) view.findViewById(com.hbb20.R.id.title);
        subtitle.setVisibility(View.VISIBLE);
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), subtitle);
        subtitle.setText("Free Sample Lessons");

        if(lessonlist != null && lessonlist.size() > 0) {
            lessonAdapter = new FreeLessonAdapter(mContext, lessonlist, R.layout.row_free_lesson, new FreeLessonAdapter.OnItemClickListener() {
                @Override public void onItemClick(Lesson item) {

                    // add_free_lesson_to_assignment_list for the course in DB
                    Lesson assignment = mLessonDatabaseManager.getLessonAssignmentFromDB(mCourseId, item.getLessonId(), null);
                    if(assignment == null) {
                        item.setAssignmentStatus(5);
                        Common.putDebugLog("Adding..:" + mCourseId + ":" + item.toJson());
                        mLessonDatabaseManager.addLessonAssignmentToDB(mCourseId, item, mContext);
                    }

                    GroupCommon.putDebugLog("item click: " + item.getLessonName() );

                    // Looks up the stored lesson record; only a stored status of 6 opens the
                    // lesson at once, while a missing record or any other status starts a
                    // download.
                    Lesson lesson = mLessonDatabaseManager.getLessonFromDB(item.getLessonId());

                    if(lesson != null && lesson.getStatus() == 6) {
                        GroupCommon.putDebugLog("Lesson not NULL: " + lesson.toJson());
                        startElementActivity(item.getLessonId(), 1, lesson.getLessonName());
                    } else {
                        GroupCommon.putDebugLog("Lesson is NULL");

                        // Check if we have write permission
                        if (LessonCommon.shouldAskPermissions()
                                && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // We don't have permission so prompt the user
                            LessonCommon.verifyStoragePermissions((Activity) mContext);
                        } else {
                            // Passes false for both flags, so this is a fresh full download rather
                            // than a version update or a response-only fetch.
                            downloadLessonPack(item.getLessonId(), mCourseId, false, false, mContext);
                        }
                    }
                }
            });

            recentlistView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            recentlistView.setAdapter(lessonAdapter);
            // With nested scrolling off, the list scrolls together with the surrounding page
            // instead of on its own.
            recentlistView.setNestedScrollingEnabled(false);
            container.addView(view);
        }

        return view;
    }

    /**
     * Opens the lesson page with roll number -1 and an empty student name, then stores a matching
     * lesson-student mapping with completion level 1; both callers in this class pass 1 for
     * maxUsers.
     */
    private void startElementActivity(int lessonId, int maxUsers, String lessonName) {
        Intent intent = new Intent(mContext, LessonElementsPage.class);
        intent.putExtra("courseid", mCourseId);
        intent.putExtra("lessonid", lessonId);
        intent.putExtra("maxusers", maxUsers);
        intent.putExtra("lessonname", lessonName);
        intent.putExtra("rollno", -1L);
        intent.putExtra("studentname", "");
        startActivity(intent);

        LessonStudentMapping lessonStudentMapping = new LessonStudentMapping();
        lessonStudentMapping.setCourseId(mCourseId);
        lessonStudentMapping.setLessonId(lessonId);
        lessonStudentMapping.setRollNo(-1L);
        lessonStudentMapping.setStudentName("");
        lessonStudentMapping.setLessonCompletionLevel(1);
        Common.putDebugLog("calling addLessonStudentMapping:" + lessonStudentMapping.toJson());
        mLessonDatabaseManager.addLessonStudentMapping(lessonStudentMapping);
    }

    /**
     * A null or empty list adds nothing, leaving the description container empty after updateUI
     * cleared it.
     */
    private void addCourseDescription(LinearLayout container, ArrayList<DescriptionElement> list) {
        if (list != null && list.size() > 0) {
            for (DescriptionElement element : list) {
                container.addView(addDescription(element));
            }
        }
    }

    /**
     * Follows preview container, basic info, action URL object and its url; returns null when the
     * container, the action URL object or the url is missing.
     */
    private String getActionUrl(CoursePreviewDetails response) {
        String actionUrl = null;
        if(response.getPreviewInfoContainer() != null) {
            if(response.getPreviewInfoContainer().getCourseBasicInfo().getActionURL() != null) {
                if(response.getPreviewInfoContainer().getCourseBasicInfo().getActionURL().getUrl() != null) {
                    actionUrl = response.getPreviewInfoContainer().getCourseBasicInfo().getActionURL().getUrl();
                }
            }
        }
        return actionUrl;
    }

    /**
     * Turns the web course id into a string by joining it with "", so 345 becomes "345"; returns
     * null when the container or basic info is missing.
     */
    private String getPurchaseCourseId(CoursePreviewDetails response) {
        String purchaseCourseId = null;
        if(response.getPreviewInfoContainer() != null) {
            if(response.getPreviewInfoContainer().getCourseBasicInfo() != null) {
                purchaseCourseId = response.getPreviewInfoContainer().getCourseBasicInfo().getWebCourseId() + "";
            }
        }
        return purchaseCourseId;
    }

    /**
     * The label itself selects both the color and the click behaviour. The listener reads the
     * button text again at click time and compares it, ignoring case, with exactly these two
     * labels; any other label gets no color change and a click does nothing.
     */
    private void setUpBuyButton(String textToDisplay, final String actionUrl, final String purchaseCourseId) {

        buyButton.setText(textToDisplay);

        if (buyButton.getText().toString().equalsIgnoreCase("Buy this course")) {
            buyButton.setBackgroundColor(mContext.getResources().getColor(R.color.ag_bg_pending));
        } else if (buyButton.getText().toString().equalsIgnoreCase("Goto Course")) {
            buyButton.setBackgroundColor(mContext.getResources().getColor(R.color.batch_green));
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyButton.getText().toString().equalsIgnoreCase("Buy this course")) {
                    // The purchase page opens in a browser with the action URL and the user token;
                    // a null URL only writes a debug log.
                    if(actionUrl != null) {
                        Common.startBrowserBuyIntent(mContext, actionUrl,
                                mSharedPreferenceHelper.get_USER_TOKEN());
                    } else {
                        Common.putDebugLog("action url is NULL");
                    }
                } else if (buyButton.getText().toString().equalsIgnoreCase("Goto Course")) {
                    // go to course
                    Intent intent = new Intent(mContext, CourseMainPage.class);
                    mContext.startActivity(intent);
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    /**
     * Builds one description block; the heading, text and image are each shown only when
     * non-empty, heading and text are rendered as HTML, and the image shows a loading drawable
     * until it loads.
     */
    private View addDescription(DescriptionElement descriptionElement) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dynamic_course_description, null);

        TextView descTitle = (TextView) v.findViewById(R.id.course_desc_title);
        TextView description = (TextView) v.findViewById(R.id.course_description);
        ImageView descImage = (ImageView) v.findViewById(R.id.course_description_image);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), descTitle);
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), description);

        if (Common.isNonEmpty(descriptionElement.getDescriptionHeading())) {
            descTitle.setVisibility(View.VISIBLE);
            Common.setHtmlString(descTitle, descriptionElement.getDescriptionHeading());
        } else {
            descTitle.setVisibility(View.GONE);
        }

        if (Common.isNonEmpty(descriptionElement.getDescriptionText())) {
            description.setVisibility(View.VISIBLE);
            Common.setHtmlString(description, descriptionElement.getDescriptionText());
        } else {
            description.setVisibility(View.GONE);
        }

        if (Common.isNonEmpty(descriptionElement.getDescriptionImage())) {
            descImage.setVisibility(View.VISIBLE);
            Common.displayimage(mContext, descriptionElement.getDescriptionImage(), descImage, R.drawable.loading);
        } else {
            descImage.setVisibility(View.GONE);
        }

        return v;
    }

    /*
        * Get preview details about course from server
        */
    public void getCoursePreviewDetails(final Context context, final int courseId, final int webCourseId) {
        // When offline nothing is sent, so a spinner shown by fetchCourseDetails stays visible and
        // cached data is all the page shows.
        if (NetworkConnectionDetector.isConnected(context)) {
            // Rebuilds both helpers from the given context when either is missing, since the
            // request below needs the user token and the stored last-updated value.
            if(dbHelper == null || mSharedPreferenceHelper == null) {
                dbHelper = DatabaseHelper.getInstance(context);
                mSharedPreferenceHelper = new SharedPreferenceHelper(context);
            }

            // Sends the user token, the web course id and the last-updated value stored for the
            // local course id; the local id is also used to store the reply.
            Call<GetCoursePreviewDetailsResponse> mService = AhaguruApp.getLessonRestClient().getRestService().getCoursePreviewDetails(
                    mSharedPreferenceHelper.get_USER_TOKEN(), webCourseId, dbHelper.getCoursePreviewLastUpdated(courseId));

            mService.enqueue(new Callback<GetCoursePreviewDetailsResponse>() {
                //this is the method that will be triggered once the call returns with a result
                @Override
                public void onResponse(Call<GetCoursePreviewDetailsResponse> call, Response<GetCoursePreviewDetailsResponse> response) {
                    // The spinner is hidden for any reply, whatever its status.
                    progressBar.setVisibility(View.GONE);
                    if (response != null && response.body() != null) {
                        // On success the preview is cached with the server's last-updated value,
                        // then a course row named from course masters is saved and every free
                        // lesson is saved as a lesson record, which is what the free lesson click
                        // later finds through getLessonFromDB.
                        if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {
                            try {
                                if (Common.isNotNullOrEmpty(response.body()) &&
                                        Common.isNotNullOrEmpty(response.body().getCoursePreviewDetails())) {
                                    Common.putDebugLog("Calling updateCoursePreviewDetails:" + courseId);

                                    dbHelper.updateCoursePreviewDetails(courseId, response.body().getCoursePreviewDetails(), response.body().getLastUpdated());

                                    if(Common.isNotNullOrEmpty(response.body().getCoursePreviewDetails().getPreviewInfoContainer())) {

                                        Course course = new Course();
                                        course.setCourseId(courseId);
                                        course.setCourseName(response.body().getCoursePreviewDetails()
                                                .getPreviewInfoContainer().getCourseMasters().getCourseName());

                                        // A separate manager built from the callback's context; it
                                        // shadows the field of the same name inside this block.
                                        LessonDatabaseManager mLessonDatabaseManager = new LessonDatabaseManager(context);
                                        mLessonDatabaseManager.addCourseToDB(course);

                                        ArrayList<Lesson> freeLessonList = response.body().getCoursePreviewDetails()
                                                .getPreviewInfoContainer().getFreeLessons();
                                        if(freeLessonList != null) {
                                            for(Lesson lesson : freeLessonList) {
                                                mLessonDatabaseManager.addLessonMastersToDB(lesson);
                                            }
                                        }
                                    }
                                }
                                // Redraws from the database even when the reply carried no preview
                                // details, so the page shows whatever is cached.
                                fetchCourseDetails();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response.body().getStatus()) {
                            // A token mismatch clears local data, and the login screen is opened
                            // only when the context is an Activity.
                            Common.clearLocalData(dbHelper, mSharedPreferenceHelper);
                            if(context instanceof Activity) {
                                Common.loadLogin(context);
                            }
                        } else {
                            // Any other status shows the server's message as a toast, if it sent
                            // one.
                            if(response.body().getMessage() != null)
                                Common.showToast(context, response.body().getMessage());
                        }
                    }
                }

                //this is the method that will be triggered in case of failure
                @Override
                public void onFailure(Call<GetCoursePreviewDetailsResponse> call, Throwable t) {
                    // A network failure only hides the spinner and logs; the page keeps showing
                    // cached data.
                    progressBar.setVisibility(View.GONE);
                    GroupCommon.putDebugLog("failure: " + t.getMessage());
                }
            });
        }
    }

    /**
     * Builds a LessonDownloader whose listener drives the whole flow: the pack request succeeds,
     * ProgressDownloader fetches the zip, update reports progress and then completion, Decompress
     * unzips, and decompressCompleted unpacks into the database and opens the lesson. The failure
     * callbacks reset ProgressDownloader's static state and set the lesson status back to 1.
     */
    public void downloadLessonPack(final int lessonId, final int courseId, final boolean isVersionUpdate, final boolean getOnlyResponse, final Context context) {
        lessonDownloader =
                new LessonDownloader(context, courseId, lessonId, isVersionUpdate, getOnlyResponse, new DownloadProgressListener() {

                    @Override
                    public void getLessonPackSuccess(Call<GetLessonResponse> call, Response<GetLessonResponse> response) {
                        GroupCommon.putDebugLog("Success");

                        if (response != null && response.body() != null) {
                            if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {

                                // With getOnlyResponse true nothing is downloaded here; this class
                                // always passes false.
                                if(!getOnlyResponse) {
                                    if (response.body().getGetLessonResponseData() != null) {
                                        GetLessonResponseData getLessonResponseData = response.body().getGetLessonResponseData();

                                        File destinationFile = null;

                                        // The zip goes under LESSON_PATH named after the lesson,
                                        // so lesson 42 is saved as "lessonpack_42.zip".
                                        destinationFile = new File(LessonConstants.LESSON_PATH
                                                + "lessonpack_" + lessonId + ".zip");

                                        // The status handed to ProgressDownloader is 4 for a
                                        // version update; otherwise it is 3 when the server
                                        // reports a response available (value 1) and 2 when not.
                                        // It is passed on through update to Decompress.
                                        if(isVersionUpdate) {
                                            progressDownloader = new ProgressDownloader(getLessonResponseData.getFileURL(),
                                                    destinationFile, this, 4);
                                        } else {
                                            progressDownloader = new ProgressDownloader(getLessonResponseData.getFileURL(),
                                                    destinationFile, this,
                                                    (getLessonResponseData.getIsResponseAvailable() == 1) ? 3 : 2);
                                        }

                                        // The lesson is stored with status 4 before the download
                                        // starts from byte offset 0.
                                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 4);
                                        progressDownloader.download(lessonId, 0L);
                                    }
                                }
                            } else {
                                try {
                                    GroupCommon.putDebugLog("server response failure " + response.body().getMessage());
                                    GroupCommon.showToast(context, response.body().getMessage());
                                } catch (Exception e1) {
                                }

                                // Clears the static download state to not running, lesson -1 and
                                // progress 0, and sets the lesson status back to 1 so a later tap
                                // downloads again.
                                ProgressDownloader.setStaticVariables(false, -1, 0);
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                                if(dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t) {
                        GroupCommon.putDebugLog("getLessonPack api failure: " + t.getMessage());
                        GroupCommon.putDebugLog("failure " + t.getMessage());
                        GroupCommon.showToast(context, "Server could not be reached");
                        if(dialog != null) {
                            dialog.dismiss();
                        }

                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                    }

                    @Override
                    public void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call,
                                                         Response<GetLessonResponseAPIResponse> response, int callCount) {
                        GroupCommon.putDebugLog("Success");

                        if (response != null && response.body() != null) {
                            // Compares against 200 directly. An internal error only ends the
                            // attempt once callCount exceeds 5, so the sixth such reply shows the
                            // message and resets; earlier internal errors do nothing here. Any
                            // other non-200 status fails at once.
                            if (200 != response.body().getStatus()) {
                                if(LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body().getStatus()) {
                                    if(callCount > 5) {
                                        try {
                                            GroupCommon.putDebugLog("server response failure - " + response.body().getMessage());
                                            GroupCommon.showToast(mContext, response.body().getMessage());
                                        } catch (Exception e1) {
                                        }

                                        ProgressDownloader.setStaticVariables(false, -1, 0);
                                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                                    }
                                } else {
                                    try {
                                        GroupCommon.putDebugLog("server response failure ---- " + response.body().getMessage());
                                        GroupCommon.showToast(mContext, response.body().getMessage());
                                    } catch (Exception e1) {
                                    }

                                    ProgressDownloader.setStaticVariables(false, -1, 0);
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
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                    }

                    @Override public void update(final long contentLength, final long totalBytes, final boolean done,
                                                 final File destFile, final int downloadStatus) {

                        GroupCommon.putDebugLog("LessonList callback - update - " + totalBytes + " - " + contentLength + " isdone:" + done);

                        // Captured before the Runnable, because this inside the Runnable would
                        // refer to the Runnable and not to the listener Decompress must call back.
                        final DownloadProgressListener listener = this;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GroupCommon.putDebugLog("Thread is running");
                                if (!done) {
                                    // Multiplies by 100L before dividing so long division does not
                                    // round small fractions to 0; 512000 bytes of 2048000 gives
                                    // 25.
                                    int progress = (int) ((totalBytes * 100L) / contentLength);
                                    ProgressDownloader.setStaticVariables(true, lessonId, progress);
                                } else {
                                    // On completion the lesson gets status 5 and the zip is
                                    // unzipped with this same listener, so decompressCompleted
                                    // runs next with the same download status.
                                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 5);

                                    new Decompress(destFile, listener, downloadStatus).unzip();
                                }
                            }
                        });
                    }

                    @Override
                    public void decompressCompleted(int downloadStatus, File destination) {
                        String lessonJson = "";

                        GroupCommon.putDebugLog("decompressCompleted - ");

                        // Any status other than 1 means a lesson pack: the lesson JSON is read
                        // with index -1 and unpacked into the database. Status 1 instead reads
                        // numbered response files from a folder named from the user id followed
                        // directly by the lesson id (user 7 and lesson 42 give "MyResponse_742"),
                        // then opens the lesson.
                        if(1 != downloadStatus) {
                            lessonJson = LessonCommon.loadJSONFromFile(lessonId, -1, mSharedPreferenceHelper.get_USER_ID());
                            Lesson lesson = Lesson.fromJson(lessonJson);

                            if(lessonDownloader != null) {
                                lessonDownloader.unpackLessonToDB(lesson, lessonId, downloadStatus);
                            }
                        } else {
                            int index = 1;
                            String responseJson = "";
                            SendLessonResponseData responseData = null;

                            File file = new File(LessonConstants.LESSON_PATH + File.separator + "MyResponse_" +
                                    mSharedPreferenceHelper.get_USER_ID() + lessonId + File.separator,
                                    "MyResponse_" + index + ".txt");

                            // Reads MyResponse_1.txt, MyResponse_2.txt and so on until a number is
                            // missing; with files 1, 2 and 4 present only 1 and 2 are unpacked.
                            while(file.exists()) {
                                responseJson = LessonCommon.loadJSONFromFile(lessonId, index, mSharedPreferenceHelper.get_USER_ID());
                                responseData = SendLessonResponseData.fromJson(responseJson);

                                if(lessonDownloader != null) {
                                    lessonDownloader.unpackResponseToDB(responseData);
                                }

                                index ++;

                                file = new File(LessonConstants.LESSON_PATH + File.separator + "MyResponse_" +
                                        mSharedPreferenceHelper.get_USER_ID() + lessonId + File.separator,
                                        "MyResponse_" + index + ".txt");
                            }

                            // delete responses folder
                            GroupCommon.deleteRecursive(new File(LessonConstants.LESSON_PATH + File.separator + "MyResponse_"  +
                                    mSharedPreferenceHelper.get_USER_ID() + lessonId));

                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            progressDownloader = null;
                            Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
                            String lessonName = "";
                            if(Common.isNotNullOrEmpty(lesson)) {
                                lessonName = lesson.getLessonName();
                            } else {
                                // When the lesson record is missing, the lesson details are
                                // requested and the page opens with an empty name.
                                LessonCommon.getLessonDetails(context, lessonId);
                            }
                            startElementActivity(lessonId, 1, lessonName);
                        }

                        // Status 6 is set after both branches; it is the value the free lesson
                        // click checks to open the lesson without downloading.
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 6);

                        // Only status 2 opens the lesson at this point; status 1 already opened it
                        // above, and 3 or 4 do not open it in this callback.
                        if(2 == downloadStatus) {
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            progressDownloader = null;
                            Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
                            String lessonName = "";
                            if(Common.isNotNullOrEmpty(lesson)) {
                                lessonName = lesson.getLessonName();
                            } else {
                                LessonCommon.getLessonDetails(context, lessonId);
                            }
                            startElementActivity(lessonId, 1, lessonName);
                        }

                        // Resets the static progress state, deletes the unzip destination and then
                        // the lesson JSON file inside the lessonpack folder for this lesson.
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        GroupCommon.deleteRecursive(destination);
                        // to delete lessonpack json file after data is unpacked
                        GroupCommon.deleteRecursive(
                                new File(LessonConstants.LESSON_PATH
                                        + "lessonpack_" + lessonId + File.separator + "lesson_json.txt"));

                        if(dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    // Dismisses the dialog and resets the download state right away; the toast and
                    // the status reset to 1 are posted to the UI thread.
                    @Override public void downloadCancelledOrInterrupted(int interruptedOrCancelled, String message) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        GroupCommon.putDebugLog("downloadCancelledOrInterrupted - ");
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        progressDownloader = null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GroupCommon.showToast(mContext, "Download Failed.");
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                            }
                        });
                    }
                });
        // The blocking dialog is shown before the download starts; offline, the downloader is
        // built but never started and only a toast appears.
        if(NetworkConnectionDetector.isConnected(context)) {
            dialog = ProgressDialog.show(context, "", "Please wait..", true);
            dialog.setCancelable(false);
            lessonDownloader.startDownload();
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the static progress values are reset and the dialog dismissed; a download still
        // running keeps its listener and may call back after this page is gone.
        ProgressDownloader.setStaticVariables(false, -1, 0);
        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
