/*
 * Shows the slides of one lesson element in a ViewPager. The slides come from one of three places:
 * a scanned QR payload, the local lesson database, or a web-in-app JSON payload carried in the
 * launching intent. On each page change, onPageSelected records view status and per-slide
 * completion in the database, pushes unsynced responses and relabels the navigation buttons. For
 * element type 4 the screen runs as a timed test. onResume works out the remaining seconds, a
 * CountDownTimer counts them down, and onPause, back navigation and submitTestAnswers store the
 * spent time and the current attempt. Broadcast receivers are registered in onResume and removed
 * in onPause; they react to connectivity changes and to a forced-exit broadcast.
 */
package com.brinovik.lesson.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.PageIndicator;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.qrslidemodel.QRSlides;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.lessonmodel.Element;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.Slide;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.WebInAppConstants;
import com.brinovik.webinapp.model.GetElementResponseData;
import com.flipkart.youtubeview.YouTubePlayerView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideActivity extends MixpanelActivity {

    private Context mContext = null;
    private LessonDatabaseManager mLessonDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    /**
     * Holds one flag per slide position, loaded from and written back to the database;
     * LessonCommon.getCompletionLevel returning 3 on it is treated as an already submitted test.
     * Only the non-QR branch of onCreate loads it.
     */
    ArrayList<Boolean> mCompletionarray = null;

    private LinearLayout m_actionbar = null;
    private TextView m_actionbarTitle = null;
    private ImageView m_actionbarLeft = null;
    private ImageView reportButton = null;
    private ImageView instructionButton = null;
    private ViewPager m_pager = null;
    private PageIndicator m_indicator = null;
    private SlidePagerAdapter m_adapter = null;
    private ArrayList<Slide> mSlides = null;
    /**
     * Passed to the error report dialog; nothing in this class assigns it, so it stays -1.
     */
    private int m_currQuestionId = -1;
    private JSONObject m_props = null;

    private int elementType;
    public int elementId;
    private String elementName = "";
    /**
     * Keys every response, view-status and attempt row used below; resolved from the lesson
     * mapping id and element id in onCreate, and left at -1 in QR mode.
     */
    public int mElementStudentMappingId = -1;
    public int mLessonStudentMappingId = -1;
    private LessonStudentMapping lessonStudentMapping = null;
    int mCourseId;
    int mLessonId;
    int mTestDurationInSecs;

    private LinearLayout navLayout = null;
    private Button nextButton = null;
    private Button prevButton = null;
    private TextView timerText = null;
    private CustomDialog dialog = null;
    /**
     * Page whose fragment saveAttempt saves. onPageSelected moves it only after saving, so a page
     * change saves the answer on the page being left.
     */
    private int prevPage = 0;

    public boolean isQRMode = false;
    public long mRollNo;
    private QRSlides qrSlides = null;

    private int elementCompletionLevel = 0;
    private ArrayList<ContentElement> instructionsArray = null;
    private View overlayDialog = null;
    private SlideFragmentSupportManager slideManager = null;

    /**
     * Slide id to open at; 0, the Bundle default for a missing key, means no jump.
     */
    private int gotoSlideId = 0;

    public RelativeLayout playerContainer = null;
    private CountDownTimer countDownTimer;
    public static YouTubePlayerView ytPlayerView;

    public RelativeLayout playerContainer2 = null;

    public boolean isWebInAppCourse = false;
    private GetElementResponseData elementResponseData;
    /**
     * Seconds already spent on a web-in-app test, taken from the intent and refreshed in onPause
     * so the next onResume resumes the clock.
     */
    private int timeTaken;
    /**
     * Set on every timer tick; spent time is derived as duration minus this value. For example, a
     * 600 s test ticking at 420 s left gives 180 spent seconds.
     */
    private int remainingTimeInSecs;
    /**
     * Becomes 1 once submitTestAnswers runs; while it is 0 a web-in-app test timer may be
     * restarted when connectivity returns.
     */
    private int testCompletionStatus;

    /**
     * Non-cancelable no-network notice, built once in createOfflineDialog and shown or hidden by
     * the connectivity receiver.
     */
    private AlertDialog alertDialog = null;
    /**
     * Shown after a submission; its confirm listener closes the screen.
     */
    private CustomDialog testOfflineDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_activity_detail);
        // The zoomed image of a tapped slide image lives in R.id.container on the back stack; hide the container once it is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    findViewById(R.id.container).setVisibility(View.GONE);
                }
            }
        });
        mContext = this;
        Common.checkMemory(mContext,"SlideActivity",false);

        dialog = new CustomDialog();
        mLessonDatabaseManager = new LessonDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        // Used to show the instruction overlay and, through onSlidePaused, on every page change
        // and back press.
        slideManager = new SlideFragmentSupportManager(mContext, null);
        // The intent must carry extras, since every value below is read from them; a missing int
        // key reads as 0 and a missing boolean as false.
        Bundle bundle = getIntent().getExtras();
        elementType = bundle.getInt("elementtype");
        elementId = bundle.getInt("elementid");
        elementName = bundle.getString("elementname");
        mLessonStudentMappingId = bundle.getInt("lessonstudentmappingid");
        mCourseId = bundle.getInt("courseid");
        mLessonId = bundle.getInt("lessonid");
        gotoSlideId = bundle.getInt("slideid");
        mTestDurationInSecs = bundle.getInt("elementtestduration");
        elementCompletionLevel = bundle.getInt("elementcompletionlevel");
        // Unchecked cast of a serializable list of instruction elements; it may be null when the
        // caller sends none.
        instructionsArray = (ArrayList) getIntent().getSerializableExtra("elementinstructions");
        isQRMode = bundle.getBoolean("mode_qr");
        mRollNo = bundle.getLong("rollno");
        isWebInAppCourse = bundle.getBoolean("webinappcourse", false);

        // Only web-in-app tests get spent time and completion status from the caller; native tests
        // read spent time from the database in onResume.
        if (isWebInAppCourse && elementType == 4) {
            timeTaken = bundle.getInt("time_taken");
            testCompletionStatus = bundle.getInt("test_completion_status");
        }

        // This order matters: setAdapter later uses m_pager, the buttons and m_indicator, and
        // setupInstructionOverlay needs instructionButton from setupActionBar and overlayDialog
        // from initializeVariables.
        initializeVariables();
        setupActionBar();
        setScribblePad();
        setupInstructionOverlay();

        createOfflineDialog();
        testOfflineDialog = new CustomDialog();
        testOfflineDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int action) {
                finish();
            }
        });

        // In QR mode the slides come from the JSON string under "data" and the adapter gets
        // element type -1. A parse failure is only printed, which leaves the pager without an
        // adapter.
        if (isQRMode) {
            String data = bundle.getString("data");
            if (data != null) {
                try {
                    qrSlides = QRSlides.fromJson(data);
                    setAdapter(qrSlides.getSlides(), -1);

                    //debug logging
                    GroupCommon.putDebugLog("slides: " + qrSlides.toJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The mapping id must be resolved first, because the cleanup, the completion array and
            // every slide write below are keyed on it.
            mElementStudentMappingId = mLessonDatabaseManager.getElementStudentMappingIdFromDB(mLessonStudentMappingId,
                    elementId);

            mLessonDatabaseManager.removeUnsubmittedMultimixAttempt(mElementStudentMappingId);

            // Loaded before refreshData because setAdapter calls onPageSelected(0) straight away,
            // and that can write into this array.
            mCompletionarray = mLessonDatabaseManager.getElementCompletionArrayFromDB(mLessonStudentMappingId,
                    elementId);

            refreshData(bundle);
            // Only outside QR mode does confirming the Finish Test dialog submit the test.
            dialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
                @Override
                public void onConfirmClicked(int action) {
                    submitTestAnswers();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Common.putDebugLog("SlideActivity onResume called..");
        mSharedPreferenceHelper.set_CURR_PAGE_ID(4);

        // Registered here and unregistered in onPause, so both receivers act only while this
        // screen is in the foreground.
        registerReceiver(broadcastReceiver, new IntentFilter("REFRESH_CURRENT_SLIDE"));
        registerReceiver(connectivityStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Timed tests pick one of three states: already completed (show the result and hide
        // navigation), time left (start the timer), or time exhausted (submit immediately). For
        // example, a 1800 s test with 600 s taken starts a 1200 s timer, while 1800 s or more
        // taken submits.
        if (!isQRMode && elementType == 4) {
            if (isWebInAppCourse) {
                int remainingSecs = mTestDurationInSecs - timeTaken;
                if (testCompletionStatus == 1) {
                    timerText.setVisibility(View.VISIBLE);
                    navLayout.setVisibility(View.GONE);
                    if (timeTaken != 0) {
                        // For example, 754 seconds taken prints "Test Completed in 12 mins 34
                        // secs".
                        timerText.setText("Test Completed in " + (timeTaken / 60) + " mins " + (timeTaken % 60) + " secs");
                    } else
                        timerText.setText("Test Completed");
                } else if (remainingSecs > 0) {
                    timerText.setVisibility(View.VISIBLE);
                    navLayout.setVisibility(View.VISIBLE);
                    startTimer(remainingSecs);
                } else {
                    navLayout.setVisibility(View.GONE);
                    timerText.setVisibility(View.VISIBLE);
                    timerText.setText("TIME'S UP! Test Completed in " + (timeTaken / 60) + " mins " + (timeTaken % 60) + " secs");
                    submitTestAnswers();
                }
            } else {
                // Native tests take spent seconds from the database, which onPause, onBackPressed
                // and submitTestAnswers write.
                int spentSecs = mLessonDatabaseManager.getElementSpentTimeFromDB(mLessonStudentMappingId,
                        elementId);
                int remainingSecs = mTestDurationInSecs - spentSecs;
                // Completion level 3 is read as already submitted, so only the result is shown and
                // navigation is hidden.
                if (LessonCommon.getCompletionLevel(mCompletionarray) == 3) {
                    timerText.setVisibility(View.VISIBLE);
                    navLayout.setVisibility(View.GONE);
                    if (spentSecs != 0) {
                        timerText.setText("Test Completed in " + (spentSecs / 60) + " mins " + (spentSecs % 60) + " secs");
                    } else
                        timerText.setText("Test Completed");
                } else if (remainingSecs > 0) {
                    timerText.setVisibility(View.VISIBLE);
                    navLayout.setVisibility(View.VISIBLE);
                    startTimer(remainingSecs);
                } else {
                    navLayout.setVisibility(View.GONE);
                    timerText.setVisibility(View.VISIBLE);
                    timerText.setText("TIME'S UP! Test Completed in " + (spentSecs / 60) + " mins " + (spentSecs % 60) + " secs");
                    submitTestAnswers();
                }
            }
        } else {
            // Non-test elements and QR mode get neither the clock nor the next/prev bar; pages
            // change by swiping.
            timerText.setVisibility(View.GONE);
            navLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The instruction button appears whenever instructions exist. The overlay opens by itself only
     * outside QR mode, for non-test elements, and when the caller passed completion level 1.
     */
    private void setupInstructionOverlay() {
        if (instructionsArray != null && instructionsArray.size() > 0) {
            instructionButton.setVisibility(View.VISIBLE);
            if (instructionsArray != null && !isQRMode && elementType != 4
                    && elementCompletionLevel == 1)
                showInstructionOverlay();
        }
    }

    /**
     * Also guards overlayDialog, which initializeVariables looks up and may not find.
     */
    private void showInstructionOverlay() {
        if (instructionsArray != null && overlayDialog != null && instructionsArray.size() > 0)
            slideManager.showInstruction(overlayDialog, instructionsArray, null, "Instructions");
    }

    private void initializeVariables() {
        navLayout = (LinearLayout) findViewById(R.id.nav_layout);
        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);

        timerText = (TextView) findViewById(R.id.text_timer);
        m_pager = (ViewPager) findViewById(R.id.fragment_pager);
        overlayDialog = findViewById(R.id.overlay_dialog);

        m_props = new JSONObject();

        // Next and prev share one listener that dispatches on the view id.
        Common.setOnClickListener(onClickListener, nextButton, prevButton);

        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(), timerText);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), nextButton, prevButton);
    }

    private RelativeLayout m_shareLayout = null;
    private ImageView arrow = null;
    private RelativeLayout scribbleLayout = null;
    private RelativeLayout scribbleInnerLayout = null;
    private SignaturePad signaturePad = null;
    private TextView clearButton;
    private TextView title;
    private boolean hidden = true;

    /**
     * Sets up a slide-out scribble panel. While hidden is true, the panel sits shifted right by
     * the inner layout's width; tapping the arrow animates it in or out over 600 ms and swaps the
     * arrow icon.
     */
    private void setScribblePad() {
        arrow = (ImageView) findViewById(R.id.scribble_arrow);
        scribbleLayout = (RelativeLayout) findViewById(R.id.scribble_layout);
        scribbleInnerLayout = (RelativeLayout) findViewById(R.id.scribble_inner_layout);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        clearButton = (TextView) findViewById(R.id.clear_pad);
        title = (TextView) findViewById(R.id.pad_title);

        signaturePad.setPenColor(getResources().getColor(R.color.black));
        signaturePad.setMinWidth(2);
        signaturePad.setMaxWidth(3);

        // Kept invisible until the delayed runnable below has moved it off-screen, since the inner
        // layout's width is 0 before the first layout pass.
        scribbleLayout.setVisibility(View.INVISIBLE);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(), title, clearButton);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When open, slide right by the inner width and show the open icon; when hidden,
                // slide back to 0 and show the close icon. The flag is flipped afterwards in both
                // cases.
                if (!hidden) {
                    ObjectAnimator translatey = ObjectAnimator.ofFloat(scribbleLayout,
                            "TranslationX",
                            new float[]{
                                    scribbleInnerLayout.getWidth()});
                    translatey.setDuration(600);
                    translatey.start();
                    arrow.setImageResource(R.mipmap.ic_open);
                } else {
                    ObjectAnimator translatey = ObjectAnimator.ofFloat(scribbleLayout,
                            "TranslationX",
                            new float[]{
                                    0});
                    translatey.setDuration(600);
                    translatey.start();
                    arrow.setImageResource(R.mipmap.ic_close);
                }
                hidden = !hidden;
            }
        });

        // After 600 ms, moves the panel to its hidden offset and only then makes it visible,
        // matching the initial hidden = true.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translatey = ObjectAnimator.ofFloat(scribbleLayout,
                        "TranslationX",
                        new float[]{
                                scribbleInnerLayout.getWidth()});
                // A duration of 000 is 0 ms, so the move happens instantly.
                translatey.setDuration(000);
                translatey.start();
                scribbleLayout.setVisibility(View.VISIBLE);
            }
        }, 600);
    }

    /**
     * Native elements load from the database and honour a bookmark jump; web-in-app elements parse
     * the "data" extra and open at the first slide.
     */
    private void refreshData(Bundle bundle) {
        if (!isWebInAppCourse) {
            Element element = mLessonDatabaseManager.getElementFromDB(elementId);
            // When no element is stored, no adapter is set and the pager stays empty.
            if (Common.isNotNullOrEmpty(element)) {
                Common.putDebugLog(element.toJson());
                mSlides = element.getSlides();
                setAdapter(mSlides, elementType);
                checkGotoSlide();
            }
        } else {
            elementResponseData = GetElementResponseData.fromJson(bundle.getString("data"));
            if (Common.isNotNullOrEmpty(elementResponseData)) {
                mSlides = elementResponseData.getSlides();
                setAdapter(mSlides, elementType);
            }
        }
    }

    /**
     * Finds the first slide whose id matches by a linear scan. For example, ids [11, 12, 13] with
     * gotoSlideId 13 give pos 2; no match shows a toast and stays on page 0.
     */
    private void checkGotoSlide() {
        if (gotoSlideId != 0) {
            int pos = -1;
            for (int i = 0; i < mSlides.size(); i++) {
                Slide slide = mSlides.get(i);
                if (slide.getSlideId() == gotoSlideId) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                m_pager.setCurrentItem(pos);
            } else {
                Common.showToast(mContext, "Bookmark link is currently not available");
            }
        }
    }

    /**
     * Builds a fresh adapter for the given slides and attaches the page listener. The page
     * indicator is bound only outside QR mode.
     */
    private void setAdapter(ArrayList<Slide> slides, int elementType) {
        m_adapter = new SlidePagerAdapter(getSupportFragmentManager(),
                slides, elementType, mElementStudentMappingId);
        m_pager.setAdapter(m_adapter);
        if (!isQRMode)
            m_indicator.setViewPager(m_pager);

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change first hides the keyboard and pauses the slide being left.
                Common.hideKeyboard(mContext);
                
                slideManager.onSlidePaused();

                // QR mode has no mapping id or stored rows, so all response and completion
                // bookkeeping is skipped.
                if (!isQRMode) {
                    Common.putDebugLog("question no:" + (position + 1) + " slideid: " + mSlides.get(position).getSlideId());
                    // A null response means this slide has no stored row yet; only then is its
                    // view status recorded and any auto-saved response pushed to the fragment.
                    SlideResponse resp = mLessonDatabaseManager.getResponseFromDB(mElementStudentMappingId,
                            mSlides.get(position).getSlideId(),
                            mSlides.get(position).getSlideType());
                    if (resp == null) {
                        // Web-in-app passes (true, whether the slide is type 2); native passes
                        // (false, true).
                        if (isWebInAppCourse) {
                            Common.putDebugLog("Calling updateViewStatus");
                            if (mSlides.get(position).getSlideType() == 2) {
                                mLessonDatabaseManager.updateViewStatus(mElementStudentMappingId,
                                        mSlides.get(position).getSlideId(), true, true);
                            } else {
                                mLessonDatabaseManager.updateViewStatus(mElementStudentMappingId, mSlides.get(position).getSlideId(),
                                        true, false);
                            }
                        } else {
                            mLessonDatabaseManager.updateViewStatus(mElementStudentMappingId, mSlides.get(position).getSlideId(),
                                    false, true);
                        }

                        // Type 2 slides count as complete just by being viewed, so their flag is
                        // saved and unsynced responses are pushed at once.
                        if (mSlides.get(position).getSlideType() == 2) {
                            mCompletionarray.set(position, true);
                            mLessonDatabaseManager.setElementCompletionArrayInDB(mContext, mElementStudentMappingId,
                                    mCompletionarray);
                            LessonCommon.sendAllUnsyncLessonResponses(mContext, mCourseId, mLessonId);
                        }

                        //auto saved answer response to check further
                        resp = mLessonDatabaseManager.getResponseFromDB(mElementStudentMappingId,
                                mSlides.get(position).getSlideId(), mSlides.get(position).getSlideType());

                        // Hands the freshly read response to the current fragment; instantiateItem
                        // returns the fragment the adapter already holds for that page. Type 4
                        // uses the two-options fragment, types 1 and 3 the general one, and other
                        // types receive nothing.
                        if (mSlides.get(position).getSlideType() == 4) {
                            SlideActivityTwoOptionsFragment fragment = (SlideActivityTwoOptionsFragment) m_adapter.instantiateItem(m_pager, m_pager.getCurrentItem());
                            if (fragment != null) {
                                fragment.updateResponse(resp);
                            }
                        } else if (mSlides.get(position).getSlideType() == 1
                                || mSlides.get(position).getSlideType() == 3) {
                            SlideActivityFragment fragment = (SlideActivityFragment) m_adapter.instantiateItem(m_pager, m_pager.getCurrentItem());
                            if (fragment != null) {
                                fragment.updateResponse(resp);
                            }
                        }
                    }

                    // Prev is dimmed on the first page.
                    if (position == 0) {
                        prevButton.setTextColor(getResources()
                                .getColor(R.color.white_trans_60));
                    } else {
                        prevButton.setTextColor(getResources()
                                .getColor(R.color.white));
                    }

                    // On the last page, next turns into a green "submit". The click listener
                    // checks this exact text before submitting, so the label and that check must
                    // stay in sync.
                    if (position == m_adapter.getCount() - 1) {
                        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(), nextButton);
                        nextButton.setText("submit");
                        nextButton.setTextColor(getResources()
                                .getColor(R.color.green));
                    } else {
                        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), nextButton);
                        nextButton.setText("next");
                        nextButton.setTextColor(getResources()
                                .getColor(R.color.white));
                    }

                    // Saves the page being left, found through prevPage, before prevPage moves to
                    // the new position.
                    if (SlideActivity.this.elementType == 4) {
                        saveAttempt();
                        prevPage = position;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        m_pager.addOnPageChangeListener(listener);
        // Called by hand because setting the adapter does not report the first page as selected,
        // and page 0 still needs its bookkeeping and button labels.
        listener.onPageSelected(0);
    }

    private void setupActionBar() {
        m_actionbar = (LinearLayout) findViewById(R.id.actionbar);
        m_actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);
        m_actionbarTitle = (TextView) findViewById(R.id.action_title);
        m_actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        reportButton = (ImageView) findViewById(R.id.report_button);
        instructionButton = (ImageView) findViewById(R.id.instruction_button);
        // The indicator is found here, so setupActionBar must run before setAdapter binds it.
        m_indicator = (PageIndicator) findViewById(R.id.indicator);

        m_actionbarTitle.setText(elementName);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), m_actionbarTitle);

        Common.setOnClickListener(onClickListener, instructionButton);

        m_actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        if (!isQRMode) {
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without storage permission a tap only requests it; after it is granted, the
                    // next tap takes the screenshot and opens the report dialog.
                    if (LessonCommon.shouldAskPermissions()
                            && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        LessonCommon.verifyStoragePermissions((Activity) mContext);
                    } else {
                        File file = Common.takeScreenshot(getWindow().getDecorView().getRootView());
                        Common.showErrorReportDialog(mContext, m_currQuestionId, file);
                    }
                }
            });
        } else {
            // In QR mode this button returns RESULT_OK with data "restart_scanner" to the caller
            // and closes the screen.
            reportButton.setImageResource(R.mipmap.ic_qr_white);
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setData(Uri.parse("restart_scanner"));
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            });
        }
    }

    public void playLottieAnimation(){
    }

    /**
     * Each press handles one thing, in this order: close the open scribble panel, else hide the
     * instruction overlay, else store an unsubmitted test's time and answer and leave.
     */
    @Override
    public void onBackPressed() {
        slideManager.onSlidePaused();
        if (!hidden){
            ObjectAnimator translatey = ObjectAnimator.ofFloat(scribbleLayout,
                    "TranslationX",
                    new float[]{
                            scribbleInnerLayout.getWidth()});
            translatey.setDuration(600);
            translatey.start();
            arrow.setImageResource(R.mipmap.ic_open);
            hidden = !hidden;
        }else if (overlayDialog.getVisibility() == View.VISIBLE) {
            overlayDialog.setVisibility(View.GONE);
        } else {
            // Stores spent time and the current answer for an unsubmitted test, then cancels the
            // timer so onFinish cannot submit after the screen is gone.
            if (elementType == 4
                    && LessonCommon.getCompletionLevel(mCompletionarray) != 3) {
                int spentSecs = mTestDurationInSecs - remainingTimeInSecs;
                mLessonDatabaseManager.setElementSpentTimeInDB(mLessonStudentMappingId,
                        elementId,
                        spentSecs);
                saveAttempt();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
            mLessonDatabaseManager.removeUnsubmittedMultimixAttempt(mElementStudentMappingId);
            // Passes the press to the current page when its fragment is a matrix puzzle or
            // mix-and-match fragment. A failed cast falls through to the next option, and only
            // when both fail does the activity's default back run.
            try {
                ((SlideActivityMatrixPuzzleFragment) m_adapter.instantiateItem(m_pager, m_pager.getCurrentItem())).onBackPressed();
            } catch (Exception e) {
                try {
                    ((SlideActivityMixAndMatchFragment) m_adapter.instantiateItem(m_pager, m_pager.getCurrentItem())).onBackPressed();
                } catch (Exception e1) {
                    super.onBackPressed();
                }
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.instruction_button) {
                showInstructionOverlay();
            } else if (id == R.id.next_button) {
                // Before the last page, next advances one page. On the last page with the "submit"
                // label, it saves the current answer and asks for confirmation; confirming calls
                // submitTestAnswers through the listener set in onCreate.
                if (m_pager.getCurrentItem() < m_adapter.getCount() - 1) {
                    m_pager.setCurrentItem(m_pager.getCurrentItem() + 1);
                } else if (m_pager.getCurrentItem() == m_adapter.getCount() - 1) {
                    if (nextButton.getText().equals("submit")) {
                        saveAttempt();
                        dialog.showDialog(mContext, "Finish Test", "Please confirm if you have completed the test and ready to submit your answers", -1);
                    }
                }
            } else if (id == R.id.prev_button) {
                // Prev does nothing on page 0.
                if (m_pager.getCurrentItem() > 0) {
                    m_pager.setCurrentItem(m_pager.getCurrentItem() - 1);
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that was never registered throws, so each failure is swallowed
        // to let onPause continue.
        if(connectivityStateReceiver != null){
            try {
                unregisterReceiver(connectivityStateReceiver);
            }catch(Exception e) {

            }
        }
        if(broadcastReceiver != null){
            try {
                unregisterReceiver(broadcastReceiver);
            }catch(Exception e) {

            }
        }
        // For an unsubmitted test, stores spent seconds so onResume restarts from the right
        // remaining time. For example, 1800 s duration with 1200 s left stores 600, and onResume
        // then computes 1800 - 600 = 1200.
        if (elementType == 4
                && LessonCommon.getCompletionLevel(mCompletionarray) != 3) {
            int spentSecs = mTestDurationInSecs - remainingTimeInSecs;
            mLessonDatabaseManager.setElementSpentTimeInDB(mLessonStudentMappingId,
                    elementId,
                    spentSecs);
            // Web-in-app tests read timeTaken, not the database, in onResume, so it is refreshed
            // here while the test is unsubmitted.
            if (isWebInAppCourse && testCompletionStatus == 0) {
                timeTaken = spentSecs;
            }
            saveAttempt();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Saves the answer on prevPage unless completion level is 3. It tries the general fragment
     * first and then the two-options fragment; if neither cast fits, it records the exception in
     * Crashlytics, toasts and closes the screen.
     */
    private void saveAttempt() {
        if (LessonCommon.getCompletionLevel(mCompletionarray) != 3)
            try {
                SlideActivityFragment fragment = (SlideActivityFragment) m_adapter.instantiateItem(m_pager, prevPage);
                if (fragment != null)
                    fragment.saveAttemptForTest();
            } catch (ClassCastException e1) {
                try {
                    SlideActivityTwoOptionsFragment fragment = (SlideActivityTwoOptionsFragment) m_adapter.instantiateItem(m_pager, prevPage);
                    if (fragment != null)
                        fragment.saveAttemptForTest();
                } catch (ClassCastException e2) {
                    e2.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e2);
                    Common.showToast(mContext, "Type not supported");
                    finish();
                }
            }
    }

    /**
     * Marks one slide position complete and writes the whole array back; this is a no-op when the
     * array was never loaded, as in QR mode.
     */
    public void setmCompletionArray(int position) {
        if (mCompletionarray != null && mLessonDatabaseManager != null) {
            mCompletionarray.set(position, true);
            mLessonDatabaseManager.setElementCompletionArrayInDB(mContext, mElementStudentMappingId, mCompletionarray);
        }
    }

    /**
     * Marks every slide complete and stores the array; submitTestAnswers calls it after filling in
     * unseen responses.
     */
    public void setmCompletionArray() {
        if (mCompletionarray != null && mLessonDatabaseManager != null) {
            for (int i = 0; i < mCompletionarray.size(); i++) {
                mCompletionarray.set(i, true);
            }
            mLessonDatabaseManager.setElementCompletionArrayInDB(mContext, mElementStudentMappingId, mCompletionarray);
        }
    }

    /**
     * Advances one page, or on the last page runs the back-press path, which also stores an
     * unsubmitted test's time and answer.
     */
    public void goToNextQuestion() {
        if (m_pager != null) {
            if (m_pager.getCurrentItem() < (m_adapter.getCount() - 1)) {
                m_pager.setCurrentItem(m_pager.getCurrentItem() + 1);
            } else if (m_pager.getCurrentItem() == m_adapter.getCount() - 1) {
                onBackPressed();
            }
        }
    }

    private void startTimer(int secs) {
        // Counts down secs seconds in 1 s ticks; each tick sets remainingTimeInSecs, which
        // spent-time math depends on.
        countDownTimer = new CountDownTimer(secs * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

                remainingTimeInSecs = (int) millisUntilFinished / 1000;

                // Splits milliseconds into h:m:s by subtracting the larger units. For example,
                // 3725000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, shown as
                // "01:02:05".
                String hms = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );
                timerText.setText("Remaining Time: " + hms);
            }

            // When time runs out the test is submitted automatically.
            public void onFinish() {
                timerText.setText("TIME'S UP!!");
                Common.showToast(mContext, "Test time completed. Your answers will be automatically saved!");
                submitTestAnswers();
            }
        }.start();
    }

    /**
     * Cancels the timer, marks the test done, stores spent time and saves the current page's
     * answer before the attempt is marked submitted, so the last answer is part of it.
     */
    private void submitTestAnswers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        testCompletionStatus = 1;
        int spentSecs = mTestDurationInSecs - remainingTimeInSecs;
        mLessonDatabaseManager.setElementSpentTimeInDB(mLessonStudentMappingId,
                elementId,
                spentSecs);
        saveAttempt();
        mLessonDatabaseManager.submitTestAttemptToDB(mElementStudentMappingId);

        // Every slide with no stored response gets an unseen placeholder, so the submitted attempt
        // has a row for each slide.
        for (Slide slide : mSlides) {
            SlideResponse response = mLessonDatabaseManager.getResponseFromDB(mElementStudentMappingId,
                    slide.getSlideId(),
                    slide.getSlideType());

            if (response == null) {
                mLessonDatabaseManager.saveUnseenTestResponseToDB(mElementStudentMappingId,
                        slide.getSlideId(),
                        isWebInAppCourse);
            }
        }
        setmCompletionArray();  //update completion array

        // When online, logs the online-submit event, pushes unsynced responses and confirms. When
        // offline, logs the offline-submit event and shows the no-network message while responses
        // stay in the local database. Both dialogs close the screen on confirm.
        if (Common.isConnected(mContext)) {
            try {
                JSONObject props = new JSONObject();
                props.put("Course id", mCourseId);
                props.put("Lesson id", mLessonId);
                ((MixpanelActivity) mContext).track(LessonConstants.LN_STRING_MIXPANEL_ONLINE_SUBMIT,
                        props);
            } catch (JSONException e) {
                Log.d("MYAPP", "Unable to add properties to JSONObject", e);
            }

            LessonCommon.sendAllUnsyncLessonResponses(mContext, mCourseId, mLessonId);
            testOfflineDialog.showConfirmDialog(mContext, "", LessonConstants.LN_MSG_TEST_ONLINE_SUBMIT, "OK", null, false);
        } else {
            try {
                JSONObject props = new JSONObject();
                props.put("Course id", mCourseId);
                props.put("Lesson id", mLessonId);
                ((MixpanelActivity) mContext).track(LessonConstants.LN_STRING_MIXPANEL_OFFLINE_SUBMIT,
                        props);
            } catch (JSONException e) {
                Log.d("MYAPP", "Unable to add properties to JSONObject", e);
            }

            testOfflineDialog.showConfirmDialog(mContext, LessonConstants.LN_TITLE_NO_NETWORK, LessonConstants.LN_MSG_TEST_OFFLINE_SUBMIT, "OK", null, false);
        }
    }

    private void showOfflineDialog() {
        // Both checks keep the dialog from being shown twice or dismissed when not shown.
        if (alertDialog != null && !alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    private void hideOfflineDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void createOfflineDialog() {
        // Lollipop and later get the Material dialog theme without an action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_NoActionBar).create();
        } else {
            alertDialog = new AlertDialog.Builder(mContext).create();
        }
        alertDialog.setCancelable(false);
        alertDialog.setMessage(WebInAppConstants.WEBINAPP_ERROR_NO_NETWORK);
        // Created with a null listener and overridden in onShow, because getButton returns null
        // before the dialog is shown. The overriding listener also skips the default
        // dismiss-on-tap.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Refresh",
                (DialogInterface.OnClickListener) null);

        //Overriding Positive Click Listener after show
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int connectivityStatus = Common.getConnectivityStatus(mContext);
                        // Refresh closes the dialog only once a connection exists; otherwise it
                        // stays open.
                        if (connectivityStatus != Constants.TYPE_NOT_CONNECTED) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Any "REFRESH_CURRENT_SLIDE" broadcast received while resumed leaves the page with the
     * duplicate-answer error.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("broadcast onReceive");
            Common.showErrorAndExitPage(context, WebInAppConstants.WEBINAPP_ERROR_DUPLICATE_ANSWER);
        }
    };

    /**
     * Acts only for web-in-app courses. Losing the network shows the offline dialog and, for
     * tests, cancels and clears the timer, so remainingTimeInSecs keeps the last tick's value.
     */
    private BroadcastReceiver connectivityStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (isWebInAppCourse) {
                int connectivityStatus = Common.getConnectivityStatus(mContext);
                if (connectivityStatus == Constants.TYPE_NOT_CONNECTED) {
                    Common.putDebugLog("network status is not connected");
                    showOfflineDialog();
                    if (elementType == 4) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                } else {
                    Common.putDebugLog("network status is connected:" + connectivityStatus);
                    hideOfflineDialog();
                    // On reconnect, an unsubmitted test restarts the clock from the last remaining
                    // seconds; the null check stops a second timer from starting while one is
                    // already running.
                    if (elementType == 4) {
                        if (testCompletionStatus == 0) {
                            // if timer is null only then restart
                            if (countDownTimer == null) {
                                startTimer(remainingTimeInSecs);
                            }
                        }
                    }
                }
            }
        }
    };

}
