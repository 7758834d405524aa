package com.brinovik.ahaguru.featured;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.controllers.NotificationActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.home.DownloadData;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.model.GCM_table;
import com.brinovik.ahaguru.profile.ProfileFragment;
import com.brinovik.ahaguru.qrslidemodel.GetQRSlideContent;
import com.brinovik.ahaguru.utility.AlarmReceiver;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.home.Grouplist;
import com.brinovik.lesson.home.CourseMainPage;
import com.brinovik.lesson.home.SlideActivity;
import com.brinovik.webinapp.main.WebLoginDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen: hosts FeaturedFragment, runs the day-start work (AFTD download, version check,
 * reminder alarms) and leads, through the bottom row of buttons, to the profile, groups,
 * notifications, my courses and the QR-code scanner.
 */
public class FeaturedHomeActivity extends MixpanelActivity {

    private static final String TAG_FEATURED = "featured";
    private static final String TAG_PROFILE = "profile";
    private static final int REQUEST_QR_SLIDES = 1;

    private SharedPreferenceHelper sharedPreferenceHelper;
    private DownloadData downloadData;
    private View bottomBar;
    /** The day the day-start work last ran in this activity. */
    private String dayStartDone = null;

    /**
     * DownloadData has no completion callback. It clears IS_OFFLINE_SINCE_DAY_START once the day's
     * questions are stored and then writes the "ans_stat_" answer states, so these changes redraw
     * the AFTD tile (posted, so that the flags DownloadData writes right after are read too).
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    FeaturedFragment fragment = getFeaturedFragment();
                    if (fragment == null || key == null) {
                        return;
                    }
                    if (key.equals("IS_OFFLINE_SINCE_DAY_START") && !prefs.getBoolean(key, true)) {
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                setAFTDLink();
                            }
                        });
                    } else if (key.startsWith("ans_stat_")) {
                        fragment.setAnswerStatus();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_home);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        downloadData = new DownloadData(this, sharedPreferenceHelper);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new FeaturedFragment(), TAG_FEATURED)
                    .commit();
        }

        bottomBar = findViewById(R.id.home_bottom_bar);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                bottomBar.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0
                        ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.home_profile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProfile();
            }
        });
        findViewById(R.id.home_groups_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeaturedHomeActivity.this, Grouplist.class));
            }
        });
        findViewById(R.id.home_notifications_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeaturedHomeActivity.this, NotificationActivity.class));
            }
        });
        findViewById(R.id.home_courses_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FeaturedHomeActivity.this, CourseMainPage.class));
            }
        });

        findViewById(R.id.home_web_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebLoginDialog.show(FeaturedHomeActivity.this);
            }
        });
        findViewById(R.id.home_scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentIntegrator(FeaturedHomeActivity.this).initiateScan();
            }
        });

        // The same SharedPreferences instance SharedPreferenceHelper writes to.
        getSharedPreferences("AhaguruSharedPref", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(prefsListener);

        Common.checkForFreeLessonPendingFeedback(this);

        // The latest push message, when it is an ad whose dialog was not closed yet.
        GCM_table adMessage = DatabaseHelper.getInstance(this).getLatestAdGCM();
        if (adMessage != null) {
            Common.showAdGcmDialog(this, adMessage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(dayStartDone)) {
            dayStartDone = today;
            // Read before checkApplicationVersion, which stores today's date there.
            boolean firstLaunchToday = !today.equals(sharedPreferenceHelper.get_HOME_LAST_LAUNCH_DATE());
            handleFirstLaunchForDay();
            Common.checkApplicationVersion(this);
            if (firstLaunchToday) {
                // An intent with extras but no "value" makes AlarmReceiver register the daily
                // reminders.
                Intent alarmIntent = new Intent(this, AlarmReceiver.class);
                alarmIntent.putExtra("from", "home");
                sendBroadcast(alarmIntent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        getSharedPreferences("AhaguruSharedPref", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDestroy();
    }

    /**
     * Downloads the day's AFTD questions on the first launch of the day, or while the last
     * download has not succeeded; otherwise syncs unsynced answers.
     */
    public void handleFirstLaunchForDay() {
        downloadData.handleFirstLaunchForDay();
    }

    /** Shows the stored AFTD questions, if any, on the featured screen's AFTD tile. */
    private void setAFTDLink() {
        FeaturedFragment fragment = getFeaturedFragment();
        if (fragment != null) {
            AFTD_Question_table aftdQuestion = DatabaseHelper.getInstance(this).getAFTDQuestion();
            fragment.setAFTDLink(aftdQuestion == null ? null : ForTheDay.fromJson(aftdQuestion.getAftd_questions()));
        }
    }

    private FeaturedFragment getFeaturedFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FEATURED);
        return fragment instanceof FeaturedFragment && fragment.getView() != null ? (FeaturedFragment) fragment : null;
    }

    private void showProfile() {
        // Added over the hidden feed rather than replacing it: FeaturedFragment keeps its answer
        // dots only while its view lives.
        Fragment featured = getSupportFragmentManager().findFragmentByTag(TAG_FEATURED);
        if (featured != null && getSupportFragmentManager().findFragmentByTag(TAG_PROFILE) == null) {
            getSupportFragmentManager().beginTransaction()
                    .hide(featured)
                    .add(R.id.home_container, new ProfileFragment(), TAG_PROFILE)
                    .addToBackStack(TAG_PROFILE)
                    .commit();
        }
    }

    /**
     * The scanner's code is sent to the server, whose slides open in QR mode; their rescan button
     * comes back here with "restart_scanner" and starts the scanner again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QR_SLIDES) {
            if (resultCode == RESULT_OK && data != null && "restart_scanner".equals(data.getDataString())) {
                new IntentIntegrator(this).initiateScan();
            }
            return;
        }
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            getQRSlides(result.getContents());
        }
    }

    private void getQRSlides(String qrCode) {
        if (!Common.isConnected(this)) {
            Common.showToast(this, "Check the network connection.");
            return;
        }
        AhaguruApp.getRestClient().getRestService().getSlideContent(sharedPreferenceHelper.get_USER_TOKEN(), qrCode)
                .enqueue(new Callback<GetQRSlideContent>() {
                    @Override
                    public void onResponse(Call<GetQRSlideContent> call, Response<GetQRSlideContent> response) {
                        GetQRSlideContent body = response.body();
                        if (body == null) {
                            Common.putDebugLog("getSlideContent: no response body");
                        } else if (Constants.SERVER_RESPONSE_SUCCESS == body.getStatus() && body.getQrSlides() != null) {
                            // As FeaturedPageSupportManager opens QR slides: as JSON, with the QR flag set.
                            Intent intent = new Intent(FeaturedHomeActivity.this, SlideActivity.class);
                            intent.putExtra("mode_qr", true);
                            intent.putExtra("data", body.getQrSlides().toJson());
                            startActivityForResult(intent, REQUEST_QR_SLIDES);
                        } else if (body.getMessage() != null) {
                            Common.showToast(FeaturedHomeActivity.this, body.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<GetQRSlideContent> call, Throwable t) {
                        Common.putDebugLog("failure: " + t.getMessage());
                    }
                });
    }

    /**
     * ProfileFragment asks for permissions through this activity, so their results are passed on
     * to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment profile = getSupportFragmentManager().findFragmentByTag(TAG_PROFILE);
        if (profile != null) {
            profile.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
