package com.brinovik.ahaguru.questions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.CustomViewPager;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.model.Question;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The question screen as a user reaches it: signed in, the day's questions downloaded, the home tile tapped.
 * The seed's days hold, in order: a new-format choice question with text, image and formula; a fill-in with a
 * range; an old-format choice question with pictures; a slide with a video and a formula; a choice question with
 * formula options.
 */
final class QuestionScreen {
    final Activity home;
    final ActivityController<QuestionDetailActivity> controller;
    final QuestionDetailActivity activity;
    final CustomViewPager pager;
    final SharedPreferenceHelper prefs;
    final DatabaseHelper db;
    final ForTheDay day;

    private QuestionScreen(Activity home) {
        this.home = home;
        prefs = new SharedPreferenceHelper(home);
        db = DatabaseHelper.getInstance(home);
        ViewGroup feed = home.findViewById(R.id.featured_content_container);
        AppDriver.waitFor(() -> feed.getChildCount() == 9
                && ((ViewGroup) home.findViewById(R.id.questions_status_layout)).getChildCount() == 5);
        day = ForTheDay.fromJson(db.getAFTDQuestion().getAftd_questions());
        ((View) home.findViewById(R.id.questions_status_layout).getParent()).performClick();
        controller = Robolectric.buildActivity(QuestionDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        activity = controller.get();
        // The home's and the screen's first calls end before the test acts, as a user's would.
        AppDriver.finishCalls();
        pager = activity.findViewById(R.id.fragment_pager);
    }

    static QuestionScreen open(String user, String passcode) {
        return new QuestionScreen(AppDriver.signIn(user, passcode));
    }

    /** Seed user kept for these tests (class 7); no test answers the day's last question, so the day stays open. */
    static QuestionScreen open() {
        return open("aftd.student", "3579");
    }

    View page(int position) {
        pager.setCurrentItem(position);
        AppDriver.idle();
        return pager.getCurrentFragment(activity.getSupportFragmentManager(), position).getView();
    }

    Question question(int position) {
        return day.getQuestions().get(position);
    }

    /** The choice question's key as the option letter's button id. */
    static int optionButton(int number) {
        return new int[]{R.id.option_a, R.id.option_b, R.id.option_c, R.id.option_d, R.id.option_e, R.id.option_f}[number - 1];
    }

    static void tap(View page, int id) {
        page.findViewById(id).performClick();
        AppDriver.idle();
    }

    static String text(View page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }

    /** The sync-queue states of the rows sent to one server path (0 waiting, 2 sending, 1 sent, 3 refused). */
    List<Integer> syncStates(String api) {
        List<Integer> states = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT AG_SYNC_TO_SERVER_IS_SYNCD_TO_SERVER FROM AG_SYNC_TO_SERVER"
                + " WHERE AG_SYNC_TO_SERVER_SERVER_API=? ORDER BY AG_SYNC_TO_SERVER_ID", new String[]{api})) {
            while (c.moveToNext()) {
                states.add(c.getInt(0));
            }
        }
        return states;
    }

    void waitSent(String api) {
        AppDriver.waitFor(() -> !syncStates(api).isEmpty() && syncStates(api).stream().allMatch(s -> s == 1));
    }

    /** A GET to the stand-in server with this user's token, as the app would send it. */
    String get(String pathAndQuery) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + pathAndQuery).openConnection();
        http.setRequestProperty("token", prefs.get_USER_TOKEN());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
