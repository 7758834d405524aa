/*
 * Tests the school-lessons list reached from the home feed's tile: adding a school by code and
 * passcode, offline listing from the database, and sign-out on a token mismatch. It also covers
 * downloading, updating, cancelling and deleting a lesson pack, and the row states. Each test
 * opens the list with open, which keeps the home activity in a field so reopen can finish the list
 * and enter it again. The screen helpers lay out the window before reading rows. Some tests change
 * the app database with SQL to imitate elapsed time. stepUntil runs the main looper one task at a
 * time to catch short-lived statuses.
 */
package com.brinovik.schoollesson;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.schoollesson.home.SchoolLessonList;
import com.brinovik.schoollesson.localstorage.SchoolLessonDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** School lessons, from the home feed's school-lessons tile, against the stand-in server's schools. */
@RunWith(AppTestRunner.class)
public class SchoolLessonsTest {
    /**
     * Lesson id of "Fractions", used both in database lookups and in the pack folder name.
     */
    private static final int FRACTIONS = 303;
    /**
     * Set by open and read by reopen, so reopen works only after open has been called in the same
     * test.
     */
    private Activity home;


    @Test
    public void listsSchoolsFromDatabaseThenSyncsAndSignsOutOnTokenMismatch() throws Exception {
        SchoolLessonList list = open(AppDriver.signIn());
        addSchool(list, "SUN123", "1357");
        AppDriver.waitFor(() -> row(list, "Fractions") != null);

        // Offline, the reopened list can only come from the database, so the school and both
        // lessons must have been stored by the earlier sync.
        setOnline(false);
        SchoolLessonList cached = reopen(list);
        List<String> texts = screen(cached);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sunrise Public School", "Fractions", "Light and Shadows")));

        setOnline(true);
        // A passcode sign-in of the same user elsewhere means the next online sync starts the
        // sign-in screen. It also empties the stored school lessons and resets the token to
        // "NO_PREF".
        signInElsewhere("1001", "2468");
        SchoolLessonList stale = reopen(cached);
        AppDriver.waitFor(() -> shadowOf(stale).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new SchoolLessonDatabaseManager(stale).getAllMySchoolLessonsFromDB(stale).isEmpty());
        assertEquals("NO_PREF", new SharedPreferenceHelper(stale).get_USER_TOKEN());
        AppDriver.finishCalls();

        // After signing in again the list fills from the server without adding the code again, and
        // the last sync time is set.
        SchoolLessonList synced = open(AppDriver.signIn());
        AppDriver.waitFor(() -> row(synced, "Fractions") != null);
        assertTrue(new SharedPreferenceHelper(synced).get_SCHOOL_LESSONS_LAST_SYNC_TIME() > 0);
    }

    @Test
    public void addsSchoolByCodeFromDialogThatOpensByItself() {
        SchoolLessonList list = open(AppDriver.signIn("school.student", "7531"));
        // This user is signed in with other credentials than the other tests, and for them the
        // add-school dialog opens without a click.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The code is given in lower case and is still accepted. The stored school 701 then has
        // code status 1.
        submit(dialog, "sun123", "1357");
        AppDriver.waitFor(() -> row(list, "Light and Shadows") != null);
        assertTrue(screen(list).containsAll(List.of("Sunrise Public School", "Fractions")));
        assertEquals(1, new SchoolLessonDatabaseManager(list).getSchoolFromDB(701).getCodeStatus());
    }

    @Test
    public void schoolCodeChecks() {
        SchoolLessonList list = open(AppDriver.signIn());
        // A code of one space counts as empty, and the dialog stays open for another try.
        addSchool(list, " ", "1357");
        assertEquals("SchoolCode / PassCode can not be empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        expectToast(list, "NOPE99", "1111", "NOPE99: SchoolCode does not exist.");
        expectToast(list, "OLD456", "2020", "Old Town School: SchoolCode expired.");
        expectToast(list, "SUN123", "0000", "The passcode is wrong for Sunrise Public School");
        assertNull(new SchoolLessonDatabaseManager(list).getSchoolFromDB(702));
        assertFalse(screen(list).contains("Old Town School"));
    }

    @Test
    public void callsTheProviderFromTheDialog() {
        SchoolLessonList list = open(AppDriver.signIn());
        list.findViewById(R.id.fab_add_schoolcode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contact_to_schools).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919600100090", dial.getDataString());
    }

    @Test
    public void downloadsLessonPackWithSchoolExpiryAndOpensIt() {
        SchoolLessonList list = open(AppDriver.signIn());
        addSchool(list, "SUN123", "1357");
        AppDriver.waitFor(() -> row(list, "Fractions") != null && syncTime(list) > 0);
        icon(list, "Fractions").performClick();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(list.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back with the permission answer, so the grant and request code
        // 1 are passed to onRequestPermissionsResult by hand.
        list.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(status(list, "Fractions").startsWith("Downloading - "));
        // stepUntil runs one looper task at a time, so the short-lived "Extracting" status is seen
        // before the next task replaces it.
        stepUntil(() -> "Extracting".equals(status(list, "Fractions")));
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING);

        Lesson stored = new LessonDatabaseManager(list).getLessonAssignmentFromDB(0, FRACTIONS, list);
        assertEquals(6, stored.getStatus());
        // Expiry is the last sync time plus 30 days in seconds: 30 × 86400 = 2,592,000.
        assertEquals(syncTime(list) + 30 * 86400, stored.getExpiryDate());
        assertEquals("", status(list, "Fractions"));

        // Once the pack is downloaded, the icon opens the lesson's elements with the school and
        // lesson ids instead of downloading.
        icon(list, "Fractions").performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(LessonElementsPage.class.getName(), open.getComponent().getClassName());
        assertEquals(701, open.getIntExtra("schoolid", 0));
        assertEquals(FRACTIONS, open.getIntExtra("lessonid", 0));
        assertTrue(screen(AppDriver.start(open)).contains("Learn"));
    }

    @Test
    public void updatesLessonMarkedUpdateLesson() {
        SchoolLessonList list = downloaded();
        // The stored pack is an older version than the one the server now offers.
        db().execSQL("UPDATE LSN_LESSON SET LSN_LESSON_VERSION = 0 WHERE LSN_LESSON_ID = " + FRACTIONS);
        SchoolLessonList again = reopen(list);
        // Reopening compares the stored version 0 with the server's and marks the row "UPDATE
        // LESSON". The update brings version 1.
        AppDriver.waitFor(() -> "UPDATE LESSON".equals(status(again, "Fractions")));
        row(again, "Fractions").findViewById(R.id.row_status).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to update this lesson?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING && "".equals(status(again, "Fractions")));
        Lesson lesson = new LessonDatabaseManager(again).getLessonFromDB(FRACTIONS);
        assertEquals(6, lesson.getStatus());
        assertEquals(1, lesson.getVersionNo());
    }

    @Test
    public void downloadChecks() {
        SchoolLessonList list = open(AppDriver.signIn());
        addSchool(list, "SUN123", "1357");
        AppDriver.waitFor(() -> row(list, "Light and Shadows") != null);
        icon(list, "Fractions").performClick();
        // A denied permission only shows a toast. Once the permission is granted, a click while
        // offline is refused before any download starts.
        list.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("WRITE_EXTERNAL_STORAGE is required to continue. Please grant the permission from App Settings.",
                ShadowToast.getTextOfLatestToast());

        shadowOf(list.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        setOnline(false);
        icon(list, "Fractions").performClick();
        assertEquals("Check the network connection.", ShadowToast.getTextOfLatestToast());
        setOnline(true);

        icon(list, "Fractions").performClick();
        // Stopping as soon as the flag turns true leaves the first download running, so the second
        // click is refused with the in-progress message.
        stepUntil(() -> ProgressDownloader.IS_LESSON_DOWNLOADING);
        icon(list, "Light and Shadows").performClick();
        assertEquals(LessonConstants.LN_ERROR_DOWNLOAD_IN_PROGRESS, ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING);
        // Lesson 301 keeps status 1, as it was never downloaded.
        assertEquals(1, new LessonDatabaseManager(list).getLessonFromDB(301).getStatus());
    }

    @Test
    public void longPressCancelsDownloadAndDeletesLesson() {
        SchoolLessonList list = open(AppDriver.signIn());
        shadowOf(list.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        addSchool(list, "SUN123", "1357");
        AppDriver.waitFor(() -> row(list, "Fractions") != null);
        icon(list, "Fractions").performClick();
        stepUntil(() -> ProgressDownloader.IS_LESSON_DOWNLOADING);
        // Cancelling mid-download is reported as a failed download, and the lesson returns to
        // status 1.
        chooseFromLongPressMenu(list, "Fractions", "Cancel");
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING);
        assertEquals("Download Failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new LessonDatabaseManager(list).getLessonFromDB(FRACTIONS).getStatus());

        icon(list, "Fractions").performClick();
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING
                && new LessonDatabaseManager(list).getLessonFromDB(FRACTIONS).getStatus() == 6);
        // Deleting returns the lesson to status 1, removes its elements and its pack folder, and
        // shows the download icon again.
        chooseFromLongPressMenu(list, "Fractions", "Delete Lesson");
        LessonDatabaseManager lessons = new LessonDatabaseManager(list);
        assertEquals(1, lessons.getLessonFromDB(FRACTIONS).getStatus());
        assertTrue(lessons.getElementsForLessonFromDB(FRACTIONS).isEmpty());
        assertFalse(new File(LessonConstants.LESSON_PATH + "lessonpack_" + FRACTIONS).exists());
        assertEquals(View.VISIBLE, icon(list, "Fractions").getVisibility());
    }

    @Test
    public void rowsShowExpiredRevokedAndCodeExpired() {
        SchoolLessonList list = downloaded();
        // Time has passed: Fractions' validity is over, Light and Shadows was revoked, the code expired.
        db().execSQL("UPDATE LSN_COURSE_LESSON SET LSN_CL_EXPIRY_DATE = 1 WHERE LSN_CL_LESSON_ID = " + FRACTIONS);
        db().execSQL("UPDATE LSN_COURSE_LESSON SET LSN_CL_ASSIGNMENT_STATUS = 3 WHERE LSN_CL_LESSON_ID = 301");
        db().execSQL("UPDATE SL_SCHOOL SET SL_SCH_CODE_STATUS = 2");
        // Offline, the reopened list has no sync that could replace the edited rows.
        setOnline(false);
        SchoolLessonList again = reopen(list);
        assertTrue(screen(again).contains("SchoolCode Expired"));
        assertEquals("Lesson Expired", status(again, "Fractions"));
        assertEquals("Lesson Revoked", status(again, "Light and Shadows"));
        tap(again, "Light and Shadows");
        // Tapping the revoked lesson shows the expired-code toast rather than a message about the
        // lesson.
        assertEquals("SchoolCode Expired", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's steps ----

    private SchoolLessonList open(Activity home) {
        this.home = home;
        AppDriver.waitFor(() -> home.findViewById(R.id.text_schl_lsn) != null);
        ((View) home.findViewById(R.id.text_schl_lsn).getParent()).performClick();
        return (SchoolLessonList) AppDriver.next(home);
    }

    /** Back to the feed and into the school lessons again. */
    private SchoolLessonList reopen(SchoolLessonList list) {
        list.finish();
        return open(home);
    }

    private SchoolLessonList downloaded() {
        SchoolLessonList list = open(AppDriver.signIn());
        shadowOf(list.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        addSchool(list, "SUN123", "1357");
        AppDriver.waitFor(() -> row(list, "Fractions") != null);
        icon(list, "Fractions").performClick();
        AppDriver.waitFor(() -> !ProgressDownloader.IS_LESSON_DOWNLOADING && "".equals(status(list, "Fractions")));
        return list;
    }

    private static void addSchool(SchoolLessonList list, String code, String passcode) {
        list.findViewById(R.id.fab_add_schoolcode).performClick();
        submit(ShadowDialog.getLatestDialog(), code, passcode);
    }

    private static void submit(Dialog dialog, String code, String passcode) {
        ((EditText) dialog.findViewById(R.id.dialog_schoolcode)).setText(code);
        ((EditText) dialog.findViewById(R.id.dialog_passcode)).setText(passcode);
        dialog.findViewById(R.id.submit_button).performClick();
    }

    private static void expectToast(SchoolLessonList list, String code, String passcode, String toast) {
        ShadowToast.reset();
        addSchool(list, code, passcode);
        AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void chooseFromLongPressMenu(SchoolLessonList list, String lesson, String item) {
        row(list, lesson).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The long-press menu must hold exactly one item, the one named. Afterwards the row shows
        // its icon and no status.
        assertEquals(1, menu.getAdapter().getCount());
        assertEquals(item, menu.getAdapter().getItem(0).toString());
        shadowOf(menu).performItemClick(0);
        assertEquals(View.VISIBLE, icon(list, lesson).getVisibility());
        assertEquals("", status(list, lesson));
    }

    /** A passcode sign-in of the same user on another device, which ends this device's session. */
    private static void signInElsewhere(String user, String passcode) throws Exception {
        // Posts a passcode login (login_type=2) as a form to the server at the base URL from the
        // system property, and needs HTTP 200.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + "/api/login.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("login_type=2&user_handle=" + user + "&passcode=" + passcode).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees being offline, and a connected Wi-Fi network
        // is how it sees being online.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // ---- what the screen shows ----

    private static List<String> screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The window is measured and laid out at 720 by 1280 so the list creates its rows before
        // any text is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        AppDriver.texts(root, texts);
        return texts;
    }

    private static View row(SchoolLessonList list, String lesson) {
        screen(list);
        ExpandableListView view = list.findViewById(R.id.section_lesson_list);
        // Only rows the list has laid out are searched, so a lesson off screen or not yet listed
        // gives null. The icon and status helpers then fail.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.row_course_name);
            if (name != null && lesson.equals(name.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(SchoolLessonList list, String lesson) {
        ExpandableListView view = list.findViewById(R.id.section_lesson_list);
        View row = row(list, lesson);
        int position = view.getPositionForView(row);
        // The click goes through the list with the row's flat position and its id, as a real tap
        // on the row would.
        view.performItemClick(row, position, view.getItemIdAtPosition(position));
    }

    private static View icon(SchoolLessonList list, String lesson) {
        return row(list, lesson).findViewById(R.id.download_or_arrow_icon);
    }

    private static String status(SchoolLessonList list, String lesson) {
        TextView status = row(list, lesson).findViewById(R.id.row_status);
        // A hidden status counts as the empty string, which the tests use for "no status".
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    private static int syncTime(Context context) {
        return new SharedPreferenceHelper(context).get_SCHOOL_LESSONS_LAST_SYNC_TIME();
    }

    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Runs the main looper one task at a time (answers arrive from other threads) until the condition holds. */
    private static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline is 10 seconds of wall-clock time, because the answers come from other
        // threads rather than from the simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                // When the looper has no task, it waits for another thread to post one instead of
                // idling the looper ahead.
                Thread.onSpinWait();
            }
        }
    }
}
