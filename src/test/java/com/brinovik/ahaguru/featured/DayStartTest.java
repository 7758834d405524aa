/*
 * Drives the home screen after sign-in against the server whose base address comes from the
 * ahaguru.base_url system property, checking how each day starts: the day's five questions stored
 * with their date and per-question status, the tile that opens them or reports the day done, a
 * refresh when they were missed offline, the update prompt, feedback owed for a free lesson,
 * free-lesson waits that must close, and a token replaced by another sign-in. Loss of network is
 * made by setting the shadow ConnectivityManager's active network to null and later restoring the
 * saved one. The post helper changes the server's state directly, as another device would, while
 * the app keeps running.
 */
package com.brinovik.ahaguru.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.questions.QuestionDetailActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.feedback.FeedbackActivity;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.google.android.play.core.review.ReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;

/** The home screen's day start: the day's questions and their tile, the version check, feedback, a lost session. */
@RunWith(AppTestRunner.class)
public class DayStartTest {

    /**
     * Set by openHome, or step by step in the offline test; tile and the assertions read it.
     */
    private Activity home;
    /**
     * Preferences helper built on the signed-in home activity; the assertions read the stored
     * day-start values through it.
     */
    private SharedPreferenceHelper prefs;

    /**
     * Signs in as the given user, builds prefs on the resulting home activity, and blocks until
     * the feed has drawn.
     */
    private void openHome(String user, String passcode) {
        home = AppDriver.signIn(user, passcode);
        prefs = new SharedPreferenceHelper(home);
        waitForFeed(home);
    }

    /**
     * Nine is the number of blocks in the seed feed; the wait only ends once all of them are in
     * the container.
     */
    private static void waitForFeed(Activity home) {
        ViewGroup feed = home.findViewById(R.id.featured_content_container);
        AppDriver.waitFor(() -> feed.getChildCount() == 9);
    }

    /**
     * The clickable tile is the parent of the dots layout, so clicks go to that parent and not to
     * the dots.
     */
    private static View tile(Activity home) {
        return (View) home.findViewById(R.id.questions_status_layout).getParent();
    }

    /**
     * The application's ConnectivityManager; its shadow lets a test set the active network to null
     * for offline and put the saved NetworkInfo back.
     */
    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void firstLaunchOfTheDayStoresTheQuestionsAndTheTileOpensThem() {
        openHome("1001", "2468");
        DatabaseHelper db = DatabaseHelper.getInstance(home);
        // The question row is read only after the offline-since-day-start flag has turned false.
        AppDriver.waitFor(() -> !prefs.get_IS_OFFLINE_SINCE_DAY_START());
        // LocalDate.toString gives the ISO year-month-day form, which the stored question date and
        // both launch-date preferences are compared against.
        String today = LocalDate.now().toString();
        AFTD_Question_table stored = db.getAFTDQuestion();
        assertEquals(today, stored.getAftd_date());
        ForTheDay day = ForTheDay.fromJson(stored.getAftd_questions());
        assertEquals(5, day.getQuestions().size());
        assertEquals(today, prefs.get_LAST_LAUNCH_DATE());
        assertEquals(today, prefs.get_HOME_LAST_LAUNCH_DATE());
        // Every one of the five answer statuses starts as "u" before any answer is given.
        assertEquals(Arrays.asList("u", "u", "u", "u", "u"), Arrays.asList(prefs.get_USER_ANS_STATUS()));
        assertFalse(prefs.get_IS_COMPLETED_FOR_THE_DAY());
        // One dot per question on the tile, which opens the question screen.
        ViewGroup dots = home.findViewById(R.id.questions_status_layout);
        // The tile draws exactly one dot child for each of the five questions.
        assertEquals(5, dots.getChildCount());
        tile(home).performClick();
        // The tile's click starts the question detail screen.
        assertEquals(QuestionDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDayAlreadyAnsweredStoresTheStatisticsAndSaysItIsDone() {
        // Seed user who has answered every question of both days: the server says the day is completed.
        openHome("aftd.done", "4680");
        // For this account the completed flag turns true and no question row is stored.
        AppDriver.waitFor(() -> prefs.get_IS_COMPLETED_FOR_THE_DAY());
        assertNull(DatabaseHelper.getInstance(home).getAFTDQuestion());
        // The stored statistics add up: 8 successes plus 2 failures make the 10 attempts, with 18
        // coins.
        assertEquals(18, prefs.get_USER_STAT_TOTAL_COINS());
        assertEquals(10, prefs.get_USER_STAT_TOTAL_ATTEMPTS());
        assertEquals(8, prefs.get_USER_STAT_TOTAL_SUCCESS());
        assertEquals(2, prefs.get_USER_STAT_TOTAL_FAILURE());
        // Clears earlier toasts so the next check sees only the one the tile click shows.
        ShadowToast.reset();
        tile(home).performClick();
        assertEquals("The Aha For the day is already completed.", ShadowToast.getTextOfLatestToast());
        // A completed day starts no activity from the tile.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void questionsMissingAtDayStartAreFetchedByTheTilesRefresh() {
        // Sign in, and lose the network just after the feed was asked for, before the day's download.
        Activity signIn = AppDriver.next(AppDriver.launch());
        signIn.findViewById(R.id.special_login).performClick();
        AppDriver.idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_user_name)).setText("1001");
        ((EditText) login.findViewById(R.id.login_password)).setText("2468");
        login.findViewById(R.id.login_submit_button).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it to build the home activity.
        AppDriver.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        ActivityController<FeaturedHomeActivity> controller = Robolectric.buildActivity(FeaturedHomeActivity.class,
                shadowOf(signIn).getNextStartedActivity()).create().start();
        // Saved before being cleared so the same network can be restored later in the test.
        NetworkInfo online = network().getActiveNetworkInfo();
        shadowOf(network()).setActiveNetworkInfo(null);
        // Resume and visible run with no network, which leaves the offline flag set.
        home = controller.resume().visible().get();
        prefs = new SharedPreferenceHelper(home);
        waitForFeed(home);
        assertTrue(prefs.get_IS_OFFLINE_SINCE_DAY_START());

        tile(home).performClick();
        // The prompt is an androidx AlertDialog, not an android.app.AlertDialog, so it is fetched
        // through ShadowDialog and its message read from the android.R.id.message view.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Question not ready yet. Do you want to refresh from server now?",
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Answering Yes while offline only shows the not-connected toast; no questions arrive.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("You are not connected to internet", ShadowToast.getTextOfLatestToast());

        // With the network back, Yes fetches the questions, the tile grows five dots, and the next
        // tap opens the question screen.
        shadowOf(network()).setActiveNetworkInfo(online);
        tile(home).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> ((ViewGroup) home.findViewById(R.id.questions_status_layout)).getChildCount() == 5);
        tile(home).performClick();
        assertEquals(QuestionDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckPromptsForTheNewerVersionOncePerDay() {
        openHome("1001", "2468");
        // The installed version read back after the first home start is 86, so 87 below counts as
        // newer.
        assertEquals(86, prefs.get_CURRENT_APP_VERSION());
        // Clears earlier dialogs so the latest one seen comes from the next start.
        ShadowAlertDialog.reset();
        // A newer version named for this app (the push message that names it is not part of this code), next day:
        prefs.set_VN_TO_BE_UPDATED(87);
        prefs.set_VERSION_UPDATE_MESSAGE("Version 1.4.0 is out. Please update.");
        // A launch date long past makes the next home start count as a new day, when the prompt is
        // shown with the stored message.
        prefs.set_HOME_LAST_LAUNCH_DATE("2000-01-01");
        Activity next = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.4.0 is out. Please update.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Yes opens the store page for this app's package.
        assertEquals("market://details?id=com.brinovik.ahaguru", shadowOf(next).getNextStartedActivity().getDataString());
        // The same day it is not asked again, unless the update is forced.
        ShadowAlertDialog.reset();
        AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the force flag set the prompt shows even the same day, cannot be cancelled, and
        // hides its No button.
        prefs.set_IS_FORCE_UPDATE(true);
        AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void pendingFreeLessonFeedbackOpensTheFormOrTheReview() {
        openHome("aftd.student", "3579");
        // Storage permissions are granted before the free lesson is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The free lesson from the feed, then My courses, which looks up the feedback still owed.
        HomeFeedTest.row(((ViewGroup) home.findViewById(R.id.featured_content_container)).getChildAt(3), "Light and Shadows").performClick();
        AppDriver.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent lesson = shadowOf(home).getNextStartedActivity();
        assertEquals(LessonElementsPage.class.getName(), lesson.getComponent().getClassName());
        // The free lesson opens with lesson id 301 and course id 0.
        assertEquals(301, lesson.getIntExtra("lessonid", 0));
        assertEquals(0, lesson.getIntExtra("courseid", -1));
        home.findViewById(R.id.home_courses_button).performClick();
        // Opening My courses is what stores lesson 301 as the pending feedback lesson.
        AppDriver.next(home);
        AppDriver.waitFor(() -> prefs.get_PENDING_FEEDBACK_FREE_LESSONID() == 301);

        // The next home screen asks for the lesson's feedback form.
        Activity again = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        // Robolectric lists every start of the test here, newest last: wait for the form to be the newest.
        AppDriver.waitFor(() -> FeedbackActivity.class.getName().equals(
                shadowOf(again).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        // Takes the form intent off the queue; it carries the same lesson and course ids as the
        // lesson.
        Intent form = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(301, form.getIntExtra("lessonid", 0));
        assertEquals(0, form.getIntExtra("courseid", -1));

        // Offline it opens the stored form; with no form stored, the store's in-app review.
        shadowOf(network()).setActiveNetworkInfo(null);
        Activity offline = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        // Switches the pending lesson to 302, for which the test relies on no form being stored.
        prefs.set_PENDING_FEEDBACK_FREE_LESSONID(302);
        Activity review = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        assertEquals(ReviewActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
    }

    /** A free lesson whose saved answers are refused after its pack came: the wait closes and the answers' error shows. */
    @Test
    public void freeLessonWhoseSavedAnswersAreRefusedClosesItsWait() throws Exception {
        openHome("player.student", "9753");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Answers saved on another device: the lesson's pack then says they are to be fetched after it.
        post("/Lessonapi/sendLessonResponse.json", prefs.get_USER_TOKEN(), "application/json", "{\"user_responses\":[{\"lesson_id\":301,"
                + "\"course_id\":0,\"element_id\":3011,\"roll_no\":-1,\"student_name\":\"\",\"element_responses\":[{\"slide_id\":30111}]}]}");
        HomeFeedTest.row(((ViewGroup) home.findViewById(R.id.featured_content_container)).getChildAt(3), "Light and Shadows").performClick();
        // One main-thread task at a time until the pack's download starts; its answers are asked for when it ends.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most one main-looper task per pass, sleeping 10 ms only when the looper is idle
        // so background threads can proceed, until ProgressDownloader.LESSON_ID becomes 301; this
        // stops while the wait dialog is still up, and fails after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; ProgressDownloader.LESSON_ID != 301; Thread.sleep(main.isIdle() ? 10 : 0)) {
            assertTrue("no download", System.currentTimeMillis() < end);
            if (!main.isIdle()) {
                main.runOneTask();
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Signing in again elsewhere replaces the token, so the answers request made when the pack
        // finishes is refused; the test then waits for the session toast and the closed dialog.
        post("/api/login.json", "", "application/x-www-form-urlencoded", "login_type=2&user_handle=player.student&passcode=9753");
        AppDriver.waitFor(() -> "Your session has expired. Please sign in again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A downloaded free lesson marked for update: the feed's tap downloads it again, and the wait closes once it is stored. */
    @Test
    public void freeLessonUpdateFromTheFeedClosesItsWait() {
        openHome("aftd.student", "3579");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View lesson = HomeFeedTest.row(((ViewGroup) home.findViewById(R.id.featured_content_container)).getChildAt(3), "Light and Shadows");
        lesson.performClick();
        // The first tap opens the lesson; the started intent is taken off the queue.
        AppDriver.waitFor(() -> shadowOf(home).getNextStartedActivity() != null);
        LessonDatabaseManager lessons = new LessonDatabaseManager(home);
        // Lesson 301's stored status is set to 7; the second tap then shows a wait dialog, which
        // must be closed once the status reads 6.
        lessons.updateLessonStatusInDB(301, 7);
        lesson.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.waitFor(() -> lessons.getLessonFromDB(301).getStatus() == 6);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Appends path to the base URL property, sends the token header (empty for the login call),
     * writes the body as UTF-8 and closes the stream before getResponseCode sends the request and
     * reads the status; anything but 200 fails the test.
     */
    private static void post(String path, String token, String type, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        http.setRequestProperty("token", token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void aSessionEndedElsewhereClearsTheDataAndReturnsToSignIn() throws Exception {
        openHome("1001", "2468");
        // Signing in on another device gives the account a new token.
        post("/api/login.json", "", "application/x-www-form-urlencoded", "login_type=2&user_handle=1001&passcode=2468");
        Activity again = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        // The new home start must hand over to sign-in and finish itself.
        AppDriver.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        // NO_PREF is what the helper returns once the token is gone; the stored feed and question
        // row are cleared too.
        assertEquals("NO_PREF", prefs.get_USER_TOKEN());
        assertNull(DatabaseHelper.getInstance(home).getFeaturedContentFromDB());
        assertNull(DatabaseHelper.getInstance(home).getAFTDQuestion());
    }
}
