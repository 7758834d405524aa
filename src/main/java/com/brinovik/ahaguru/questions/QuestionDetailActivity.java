/*
 * Displays a pager of questions in one of two modes, chosen by the qr_code extra. In the normal
 * mode, refreshData loads today's question set from the database, and view flags kept in shared
 * preferences track which pages were opened. In that mode onResume also posts unsynced answers and
 * closes the screen once the day's set is no longer current. In QR mode the pager holds the single
 * question parsed from the data extra, and the share button returns to the scanner instead. Both
 * modes use setAdapter, which wires the indicator, view tracking and analytics, plus a scribble
 * pad that slides over the question.
 */
package com.brinovik.ahaguru.questions;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.CustomViewPager;
import com.brinovik.ahaguru.customviews.PageIndicator;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.general.PostUnsyncdData;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.model.Question;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.general.LessonCommon;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the questions of the day (or a single scanned QR question) in a pager,
 * with a slide-in scribble pad.
 */
public class QuestionDetailActivity extends MixpanelActivity {
    private ImageView m_actionbarLeft,m_actionbarRight,m_actionBarShare,arrow;
    private CustomViewPager m_pager;
    private QuestionPagerAdapter m_adapter;
    private PageIndicator m_indicator=null;
    private ProgressDialog progressDialog=null;
    private DatabaseHelper m_databaseHelper=null;
    /**
     * One flag per question, indexed like forTheDay's question list and the stored answer status
     * array; a flag becomes true once its page has been shown. Only filled outside QR mode.
     */
    private Boolean[] view_status_array=null;
    private RelativeLayout m_shareLayout;
    private LinearLayout m_actionbar;
    SharedPreferenceHelper m_sharedPreferenceHelper=null;

    private ForTheDay forTheDay=null;

    private Context m_context=null;
    private JSONObject m_props;
    /**
     * Id of the question on screen, attached to error reports; it stays -1 until a page is
     * recorded, and always in QR mode.
     */
    private int m_currQuestionId=-1;
    private RelativeLayout scribbleLayout,scribbleInnerLayout;
    private SignaturePad signaturePad;
    private ImageView reportButton;
    private TextView clearButton,title;
    /**
     * True while the scribble pad is slid away; the arrow and the back button both toggle it.
     */
    private boolean hidden=true;
    public boolean MODE_QR=false;
    private File f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_question_detail);

        Bundle b = getIntent().getExtras();

        if(b!=null)
        {
           MODE_QR = b.getBoolean("qr_code",false);
        }

        // MODE_QR must already be read here, because setupActionBar picks the buttons' behavior
        // from it.
        setupActionBar();

        m_pager= (CustomViewPager) findViewById(R.id.fragment_pager);

                m_props = new JSONObject();

                m_context=this;



                Common.checkMemory(this, "QuestionDetailActivity", true);

                m_sharedPreferenceHelper = new SharedPreferenceHelper(m_context);

                m_databaseHelper=DatabaseHelper.getInstance(m_context);


        setScribblePad();

        if(!MODE_QR){

            refreshData();

      }
      else {
            // b is non-null here, since MODE_QR can only be true when extras exist; the pager gets
            // just this one question and an empty date.
            String result = b.getString("data","");

            ArrayList<Question> questions = new ArrayList<Question>();
            questions.add(Question.fromJson(result));

            setAdapter(questions, "");

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!MODE_QR)
        {
        m_sharedPreferenceHelper.set_CURR_PAGE_ID(3);

        //check for unsynced data from previous session
        PostUnsyncdData psd=new PostUnsyncdData(m_context);
            m_sharedPreferenceHelper.set_IS_FROM_HOME(true);
        // Unsynced answers are only posted when Common.isConnected reports a connection; otherwise
        // they wait for a later resume.
        if(Common.isConnected(m_context))
        {
            Common.putDebugLog("checkForUnsyncdAnswers9");
            psd.checkForUnsyncdAnswers();
        }

        Common.putDebugLog("QuestionDetailActivity onResume called..");

        // The screen closes when Common.isLaunchedForTheDay is false. It also closes when the home
        // screen has stored a launch date (anything other than the NO_PREF default) that differs
        // from LAST_LAUNCH_DATE, which the toast reports as a closed AFTD.
        if(!Common.isLaunchedForTheDay(QuestionDetailActivity.this)){
            finish();
        }
        else if(!m_sharedPreferenceHelper.get_HOME_LAST_LAUNCH_DATE().equals("NO_PREF") && !m_sharedPreferenceHelper.get_LAST_LAUNCH_DATE().equals(m_sharedPreferenceHelper.get_HOME_LAST_LAUNCH_DATE()))
        {
            Common.putDebugLog("This AFTD is closed. Try today's AFTD."+m_sharedPreferenceHelper.get_LAST_LAUNCH_DATE()+":vs:"+m_sharedPreferenceHelper.get_HOME_LAST_LAUNCH_DATE());
            Common.showToast(QuestionDetailActivity.this,"This AFTD is closed. Try today's AFTD.");
            finish();
        }
    }

    }

    private void setScribblePad() {
        arrow = (ImageView)findViewById(R.id.scribble_arrow);
        scribbleLayout = (RelativeLayout)findViewById(R.id.scribble_layout);
        scribbleInnerLayout = (RelativeLayout)findViewById(R.id.scribble_inner_layout);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        clearButton = (TextView)findViewById(R.id.clear_pad);
        title = (TextView)findViewById(R.id.pad_title);

        signaturePad.setPenColor(getResources().getColor(R.color.black));
        signaturePad.setMinWidth(2);
        signaturePad.setMaxWidth(3);

        // Kept invisible until the delayed task below has pushed it aside, so the pad never
        // flashes fully open at start.
        scribbleLayout.setVisibility(View.INVISIBLE);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(),title, clearButton);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });

        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Closing shifts the pad right by the inner layout's width, leaving on screen only
                // the part of scribbleLayout outside that width; opening returns the translation
                // to 0.
                if (!hidden) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(scribbleLayout, "TranslationX", scribbleInnerLayout.getWidth());
                    animator.setDuration(600);
                    animator.start();
                    arrow.setImageResource(R.mipmap.ic_open);


                } else {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(scribbleLayout, "TranslationX", 0);
                    animator.setDuration(600);
                    animator.start();

                    arrow.setImageResource(R.mipmap.ic_close);

                }
                hidden = !hidden;

            }
        });

        // Delayed 600 ms so the layout has been measured, because getWidth returns 0 before layout
        // and the pad would not move. A duration of 0 makes the shift instant before the pad is
        // shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(scribbleLayout, "TranslationX", scribbleInnerLayout.getWidth());
                animator.setDuration(0);
                animator.start();
                scribbleLayout.setVisibility(View.VISIBLE);
            }
        },600);
    }

    private void refreshData(){

            AFTD_Question_table aftd_question=m_databaseHelper.getAFTDQuestion();

            // With no stored question set, preferences and the whole database are cleared and the
            // user is sent to the login screen.
            if(aftd_question==null)
            {
                DatabaseHelper instance = DatabaseHelper.getInstance(m_context);
                m_sharedPreferenceHelper.clearpreference();
                instance.clearalldb();
                if(m_context instanceof Activity)
                {
                    Common.loadLogin(m_context);
                }
            }
            else
            {

                forTheDay=ForTheDay.fromJson(aftd_question.getAftd_questions());
                    view_status_array = m_sharedPreferenceHelper.get_VIEW_STATUS();


                // The first load has no stored flags, so they are initialised for the current
                // question count and then read back from preferences.
                if (view_status_array==null)
                {
                    Common.initialise_view_status_array(forTheDay.getQuestions().size(), m_sharedPreferenceHelper,m_context);
                    view_status_array=m_sharedPreferenceHelper.get_VIEW_STATUS();
                }

                setAdapter(forTheDay.getQuestions(),aftd_question.getAftd_date());


            }

    }

    /**
     * Records the first view of page pos, and does nothing in QR mode, where forTheDay and
     * view_status_array are null. On a first view, a question of type 2 has its stored answer
     * status moved from "u" to "v". The view flag is then set, the arrays are saved, and -1 goes
     * to Common.update_badgecount. Example: flags [false,false,false] and opening page 1 saves
     * [false,true,false] and adjusts the badge once; opening page 1 again changes nothing. A
     * non-numeric qnType makes parseInt throw.
     */
    private void update_view_status_array(int pos)
    {
        if(!MODE_QR) {
            // Updated on every call, so reports name the page now shown even when it was seen
            // before.
            m_currQuestionId = forTheDay.getQuestions().get(pos).getAftd_id();

            Common.putDebugLog("update_view_status_array called.." + m_currQuestionId);

                if (!view_status_array[pos]) {

                    if (Integer.parseInt(forTheDay.getQuestions().get(pos).getQnType()) == 2) {

                        Common.putDebugLog("setting view stat to v for slide");
                        String[] answer_array;

                        answer_array = m_sharedPreferenceHelper.get_USER_ANS_STATUS();

                        if (answer_array[pos].equals("u")) {
                            answer_array[pos] = "v";
                            m_sharedPreferenceHelper.set_USER_ANS_STATUS(answer_array);
                        }
                    }

                    view_status_array[pos] = true;
                    m_sharedPreferenceHelper.set_VIEW_STATUS(view_status_array);

                    Common.update_badgecount(-1, m_sharedPreferenceHelper, m_context);

                }
        }

    }

    private void setAdapter(ArrayList<Question> questions, String aftd_date)
    {
        m_adapter = new QuestionPagerAdapter(getSupportFragmentManager(), questions,aftd_date);

        m_pager.setAdapter(m_adapter);
        if(!MODE_QR)
        m_indicator.setViewPager(m_pager);

        Common.putDebugLog("question no on load"+m_pager.getCurrentItem());
        Common.putDebugLog("question no id ");
        Common.putDebugLog("update_view_status_array called.. from setAdapter");
        // The listener is only added below, and ViewPager does not report the starting page
        // through onPageSelected, so the first page is recorded here.
        update_view_status_array(m_pager.getCurrentItem());


        try {
            // Analytics page numbers are 1-based; the same m_props object is reused and its value
            // overwritten for each page.
            m_props.put("question no", m_pager.getCurrentItem() + 1);
            track("Question Visited",m_props);
        } catch (JSONException e) {
            Log.d("MYAPP", "Unable to add properties to JSONObject", e);
        }
        m_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int i) {

                Common.hideKeyboard(QuestionDetailActivity.this);

                Common.putDebugLog("question no:"+(i+1));
                Common.putDebugLog("update_view_status_array called.. from onPageSelected");

                try {
                    // An index beyond the stored arrays, for example flags saved for fewer
                    // questions than the current list, leads to the login screen instead of a
                    // crash.
                    update_view_status_array(i);

                }
                catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();

                    if(m_context instanceof Activity)
                    {
                        Common.loadLogin(m_context);
                    }
                }
                try {
                    m_props.put("question no",(i+1));
                    track("Question Visited",m_props);
                } catch (JSONException e) {
                    Log.d("MYAPP", "Unable to add properties to JSONObject", e);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });




        m_pager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtEnd() {
            }
        });
    }

    /**
     * Sets up the custom action bar buttons.
     */
    private void setupActionBar() {

        m_actionbar = (LinearLayout) findViewById(R.id.actionbar);

        m_actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);

        m_actionbarRight = (ImageView) findViewById(R.id.action_right_icon);


            m_actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);


        m_actionBarShare = (ImageView) findViewById(R.id.share_button);

        reportButton = (ImageView) findViewById(R.id.report_button);
        m_indicator = (PageIndicator)findViewById(R.id.indicator);

        m_actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if(!MODE_QR) {

            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When LessonCommon.shouldAskPermissions is true and storage writing is not
                    // granted, the permission is requested and this tap ends; the user taps again
                    // to get the report.
                    if (LessonCommon.shouldAskPermissions()) {
                        if (ActivityCompat.checkSelfPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyStoragePermissions((Activity) m_context);
                            return;
                        }
                    }

                    // The screenshot of the whole window is sent together with m_currQuestionId,
                    // so the report refers to the page on screen.
                    File f = Common.takeScreenshot(getWindow().getDecorView().getRootView());
                    Common.showErrorReportDialog((Activity) QuestionDetailActivity.this, m_currQuestionId,f);
                }

            });





            m_actionBarShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    m_actionbar = (LinearLayout) findViewById(R.id.actionbar);
                    // The share layout comes from the current page's fragment view, so only that
                    // question's content is shared; the last argument is the 0-based page index as
                    // text.
                    m_shareLayout = (RelativeLayout)m_pager.getCurrentFragment(getSupportFragmentManager(),m_pager.getCurrentItem()).getView().findViewById(R.id.share_question_layout);

                    Common.shareTextAndImage((Activity) QuestionDetailActivity.this,
                            m_shareLayout,
                            m_actionbar,
                            "Regarding Aha for the day",
                            "I love this cool problem.\nCan you solve it?\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru",
                            m_pager.getCurrentItem() + ""

                    );



                }
            });
        }
        else {

            reportButton.setVisibility(View.GONE);
            m_actionBarShare.setImageResource(R.mipmap.ic_qr_white);

            // In QR mode this button closes the screen, returning RESULT_OK and the data Uri
            // restart_scanner to the caller.
            m_actionBarShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    returnIntent.setData(Uri.parse("restart_scanner"));
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            });
        }
    }



    @Override
    public void onBackPressed() {

        // Back first closes an open scribble pad with the same animation as the arrow; it only
        // leaves the screen when the pad is already hidden.
        if (!hidden) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(scribbleLayout, "TranslationX", scribbleInnerLayout.getWidth());
            animator.setDuration(600);
            animator.start();
            arrow.setImageResource(R.mipmap.ic_open);

            hidden= !hidden;
        } else {
            super.onBackPressed();
        }
    }

}
