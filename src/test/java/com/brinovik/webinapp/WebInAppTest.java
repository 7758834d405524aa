/*
 * Robolectric tests that drive the app through its home screen's web courses button, against a
 * live server whose base URL comes from the ahaguru.base_url system property. Each test signs in
 * with AppDriver, fills the web login dialog, and moves from screen to screen by waiting for each
 * started intent and starting it with AppDriver. Helpers find views by their text, pick radio
 * options on slides, and read the shared preferences and the app database to check what was
 * stored. The http helper acts as the web site used elsewhere with the same account: it posts
 * answers, logs in for a second web token, or logs out. This lets the tests check how the app
 * reacts to changes made outside it.
 */
package com.brinovik.webinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.home.SectionLessonList;
import com.brinovik.lesson.home.SlideActivity;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.webinapp.general.WebInAppConstants;
import com.brinovik.webinapp.main.WebCourseList;
import com.brinovik.ahaguru.model.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The web account's courses played in the app, from the home screen's "Web courses" button. */
@RunWith(AppTestRunner.class)
public class WebInAppTest {
    /**
     * Query string for course 801 and lesson 821, the same ids that answerElsewhere posts and that
     * the course list puts in the lesson intent.
     */
    private static final String FORCES = "course_id=801&lesson_id=821";


    /**
     * A remembered login stores a 32-character web token along with the username and password.
     * After that, tapping the button again opens the course list directly, without a login dialog.
     */
    @Test
    public void logsInFromHomeAndReentersWithTheStoredWebToken() {
        Activity home = AppDriver.signIn();
        WebCourseList courses = login(home, "webstudent", "web@123", true);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        assertEquals(32, prefs.get_WEB_TOKEN().length());
        assertEquals("webstudent", prefs.get_WEB_USERNAME());
        assertEquals("web@123", prefs.get_WEB_PASSWORD());

        courses.finish();
        // Clears the record of shown dialogs so the loop below sees only dialogs from the second
        // tap; otherwise the first login dialog, which holds the username field, would fail it.
        ShadowDialog.reset();
        home.findViewById(R.id.home_web_button).performClick();
        assertEquals(WebCourseList.class.getName(), started(home).getComponent().getClassName());
        // No dialog shown by the second tap may contain the login username field.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertEquals(null, shown.findViewById(R.id.web_login_username));
        }
    }

    /**
     * With a wrong password, a toast appears, the token keeps the helper's "NO_PREF" unset value,
     * and no screen starts. After a server-side logout, the first tap stores "EXPIRED" and the
     * second shows the login dialog again, prefilled.
     */
    @Test
    public void webLoginChecks() throws Exception {
        Activity home = AppDriver.signIn();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        fillLogin(home, "webstudent", "wrong", true);
        AppDriver.waitFor(() -> "The user name or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NO_PREF", prefs.get_WEB_TOKEN());
        // A null next intent proves the failed login launched nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        login(home, "webstudent", "web@123", true).finish();
        // The session ends on the web site: the stored token is found expired, then the login asks again, prefilled.
        http("POST", "/webapp/logout.json", "", prefs.get_USER_TOKEN(), prefs.get_WEB_TOKEN());
        home.findViewById(R.id.home_web_button).performClick();
        // The first tap only checks the stored token; waitFor polls until the app has marked it
        // expired.
        AppDriver.waitFor(() -> "EXPIRED".equals(prefs.get_WEB_TOKEN()));
        home.findViewById(R.id.home_web_button).performClick();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("webstudent", ((EditText) again.findViewById(R.id.web_login_username)).getText().toString());
        CheckBox remember = again.findViewById(R.id.web_login_remember);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login still opens the course list. Because remember was unchecked before submitting,
        // the stored username and password go back to "NO_PREF".
        AppDriver.start(started(home));
        assertEquals("NO_PREF", prefs.get_WEB_USERNAME());
        assertEquals("NO_PREF", prefs.get_WEB_PASSWORD());
    }

    /**
     * The course list splits the account's courses into one list the app can play and one it
     * cannot; this account has one of each.
     */
    @Test
    public void courseListOpensOnlyInAppCourses() {
        WebCourseList courses = login(AppDriver.signIn(), "webstudent", "web@123", true);
        ListView inApp = courses.findViewById(R.id.course_listview);
        ListView others = courses.findViewById(R.id.unsupported_course_listview);
        assertEquals(1, inApp.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        assertTrue(screen(courses).containsAll(List.of("Motion online", "Live classes")));

        // Tapping an unsupported course only shows a toast; the in-app row below starts the lesson
        // list instead.
        shadowOf(others).performItemClick(0);
        assertEquals("This course is not accessible in mobile app.", ShadowToast.getTextOfLatestToast());
        shadowOf(inApp).performItemClick(0);
        Intent lessons = started(courses);
        assertEquals(SectionLessonList.class.getName(), lessons.getComponent().getClassName());
        // 801 is the course id in FORCES, and the webinappcourse flag marks the lesson list as
        // opened for a web course.
        assertEquals(801, lessons.getIntExtra("courseid", 0));
        assertTrue(lessons.getBooleanExtra("webinappcourse", false));
    }

    /**
     * Opening the lesson's elements page stores flash pack 901. A Learn answer posted on the web
     * site beforehand then shows up in the player's local response, marked for web in-app use.
     */
    @Test
    public void opensLessonsElementsWithFlashPackAndSlidesWithEarlierAnswers() throws Exception {
        Activity elements = forcesElements();
        assertTrue(screen(elements).containsAll(List.of("Learn", "Test", "Quiz", "Force words")));
        // Pack size 2 is the count the app stored for "Force words", read straight from the table.
        try (Cursor pack = db().rawQuery("SELECT FP_FLASHPACK_NAME, FP_FLASHPACK_PACKSIZE FROM FP_FLASHPACK WHERE FP_FLASHPACK_ID = 901", null)) {
            assertTrue(pack.moveToFirst());
            assertEquals("Force words", pack.getString(0));
            assertEquals(2, pack.getInt(1));
        }

        // Slide 82112 of element 8211 is answered "2" elsewhere with attempt count 1, before the
        // Learn player opens, so the player must pick it up when it loads.
        answerElsewhere(8211, 82112, "2", 1, 20);
        SlideActivity slides = (SlideActivity) open(elements, "Learn");
        assertTrue(screen(slides).toString().contains("A force is a push or a pull."));
        SlideResponse earlier = new LessonDatabaseManager(slides).getResponseFromDB(esm(slides), 82112, 1);
        assertEquals("2", earlier.getAttempt1Ans());
        assertTrue(earlier.isForWebInApp());
    }

    /**
     * A test answered elsewhere with attempt count 0 is started but not submitted. Opening it then
     * asks before restarting, and the restarted test begins with time taken 0, not the 60 seconds
     * recorded on the web site.
     */
    @Test
    public void startedTestAsksBeforeRestarting() throws Exception {
        Activity elements = forcesElements();
        answerElsewhere(8212, 82121, "1", 0, 60);
        click(elements, "Test");
        // The "Please wait.." loader is an AlertDialog too: wait for the answer's dialog that follows it.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(WebInAppConstants.WEBINAPP_MSG_TEST_ALREADY_STARTED, shadowOf(ask).getMessage().toString());
        // Peeking leaves the queue untouched and shows nothing started while the question is open.
        assertEquals(null, shadowOf(elements).peekNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent test = shadowOf(elements).getNextStartedActivity();
        assertEquals(SlideActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(0, test.getIntExtra("time_taken", -1));
    }

    /**
     * The first option on the third slide of Learn is submitted in the app. Once the local sync
     * counters match, the site's copy of element 8211 must show slide 82113 viewed with answer
     * "1".
     */
    @Test
    public void sendsAnswers() throws Exception {
        SlideActivity slides = (SlideActivity) open(forcesElements(), "Learn");
        View question = page(slides, 2);
        option(question, 0).performClick();
        question.findViewById(R.id.submit_button).performClick();
        LessonDatabaseManager lessons = new LessonDatabaseManager(slides);
        // Sync is done when the server sync counter has caught up with the app sync counter for
        // that slide's response.
        AppDriver.waitFor(() -> {
            SlideResponse r = lessons.getResponseFromDB(esm(slides), 82113, 1);
            return r.getServerSyncCounter() == r.getAppSyncCounter();
        });
        // Reads the slides as the web site would, with the app token and a fresh web token from a
        // second login.
        String onServer = http("GET", "/webapp/getSlides.json?" + FORCES + "&element_id=8211", null, token(), elsewhereToken()).toString();
        assertTrue(onServer, onServer.contains("\"slide_id\":82113,\"slide_response\":{\"view_status\":1,\"attempt1_ans\":\"1\""));
    }

    /**
     * The quiz is submitted on the web site (attempt count 1) while the player is open. Answering
     * and moving on in the app then ends in a dialog with the duplicate answer message.
     */
    @Test
    public void answerToTestSubmittedElsewhereAsksToRefresh() throws Exception {
        SlideActivity quiz = (SlideActivity) open(forcesElements(), "Quiz");
        // On a device the player's receiver is handed the player itself; Robolectric hands it the player's
        // ContextImpl, which therefore gets the player's theme for the dialog the receiver shows.
        quiz.getBaseContext().setTheme(R.style.AppTheme_NoActionBar);
        answerElsewhere(8213, 82131, "2", 1, 30);
        option(page(quiz, 0), 0).performClick();
        // Next shows a confirmation dialog; its positive button, tapped on the next line, sends
        // the answer.
        quiz.findViewById(R.id.next_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && WebInAppConstants.WEBINAPP_ERROR_DUPLICATE_ANSWER.equals(message.getText().toString());
        });
    }

    /**
     * The profile button asks for confirmation. Confirming finishes the course list and clears the
     * stored web token, and the server then rejects the old token.
     */
    @Test
    public void logsOutOfTheWebAccount() throws Exception {
        WebCourseList courses = login(AppDriver.signIn(), "webstudent", "web@123", true);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(courses);
        String webToken = prefs.get_WEB_TOKEN();
        courses.findViewById(R.id.profile).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout from your web account?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(courses.isFinishing());
        assertEquals("NO_PREF", prefs.get_WEB_TOKEN());
        // The old token is polled against the server until validate_webtoken answers with status
        // 406.
        AppDriver.waitFor(() -> http("GET", "/webapp/validate_webtoken.json", null, prefs.get_USER_TOKEN(), webToken)
                .get("status").getAsInt() == 406);
    }

    /**
     * Upgrades a planted version 11 database and checks that the old flash pack row gets values
     * for the new columns. A second server login then makes the app's next call be refused, and
     * that sign-out must empty FP_FLASHPACK.
     */
    @Test
    public void flashPackTableUpgradedMigratedAndClearedAtSignOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app);
        // An install of app version 47, signed in, whose database (version 11) holds a flash pack.
        plantVersion11Database(app);
        // Stores the profile from a fresh server login so the launch finds a signed-in user; app
        // version 47 is set next.
        prefs.set_ALL_PROFILE_DATA(new Gson().fromJson(http("POST", "/api/login.json", "login_type=2&user_handle=1001&passcode=2468",
                null, null).getAsJsonObject("user").get("profile"), Profile.class));
        prefs.set_CURRENT_APP_VERSION(47);

        // Launch goes straight to the featured home screen, so the upgraded install stays signed
        // in.
        Activity home = AppDriver.next(AppDriver.launch());
        assertEquals(FeaturedHomeActivity.class, home.getClass());
        // Row 900 from the planted table must have migrate flag 1, last viewed -1, an empty
        // current sequence and pack size 0.
        try (Cursor pack = db().rawQuery("SELECT FP_FLASHPACK_TO_MIGRATE_INSTRUCTION, FP_FLASHPACK_LASTVIEWED, "
                + "FP_FLASHPACK_CURRSEQUENCE, FP_FLASHPACK_PACKSIZE FROM FP_FLASHPACK WHERE FP_FLASHPACK_ID = 900", null)) {
            assertTrue(pack.moveToFirst());
            assertEquals(1, pack.getInt(0));
            assertEquals(-1, pack.getInt(1));
            assertEquals("", pack.getString(2));
            assertEquals(0, pack.getInt(3));
        }

        // Signed in on another device: the next call is refused and the app signs out.
        http("POST", "/api/login.json", "login_type=2&user_handle=1001&passcode=2468", null, null);
        // Any call with the now-replaced app token is refused; the web login is used only as that
        // call. The app then starts the sign-in screen and clears the flash packs.
        fillLogin(home, "webstudent", "web@123", true);
        AppDriver.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SignInActivity.class.getName(), started(home).getComponent().getClassName());
        try (Cursor packs = db().rawQuery("SELECT COUNT(*) FROM FP_FLASHPACK", null)) {
            assertTrue(packs.moveToFirst());
            assertEquals(0, packs.getInt(0));
        }
    }

    // ---- the user's steps ----

    private static void fillLogin(Activity home, String user, String password, boolean remember) {
        // The tap shows the login dialog, which is then taken as the latest dialog.
        home.findViewById(R.id.home_web_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.web_login_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.web_login_password)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.web_login_remember)).setChecked(remember);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the login request and its result run before the caller looks for a toast or a
        // started screen.
        AppDriver.idle();
    }

    /**
     * Fills and submits the login, then starts the screen it opened. The cast fails if that screen
     * is not the course list.
     */
    private static WebCourseList login(Activity home, String user, String password, boolean remember) {
        fillLogin(home, user, password, remember);
        return (WebCourseList) AppDriver.start(started(home));
    }

    /** Home, web login, the in-app course, its "Forces" lesson: the lesson's elements page. */
    private static Activity forcesElements() {
        WebCourseList courses = login(AppDriver.signIn(), "webstudent", "web@123", true);
        // Row 0 of the in-app list is course 801, as courseListOpensOnlyInAppCourses shows.
        shadowOf((ListView) courses.findViewById(R.id.course_listview)).performItemClick(0);
        Activity lessons = AppDriver.start(started(courses));
        Activity elements = open(lessons, "Forces");
        assertEquals(LessonElementsPage.class, elements.getClass());
        return elements;
    }

    /**
     * Taps the view showing the text, then starts the screen that tap opened.
     */
    private static Activity open(Activity from, String text) {
        click(from, text);
        return AppDriver.start(started(from));
    }

    /** Taps the row that shows the text. */
    private static void click(Activity activity, String text) {
        // Lays out the window first so the rows exist with sizes; the returned texts are not used
        // here.
        screen(activity);
        // If no tappable view holds the text, find returns null and this call throws.
        find(activity.getWindow().getDecorView(), text, null).performClick();
    }

    /** The first tappable view holding a text view with the text. */
    private static View find(View view, String text, View tappable) {
        // Carries the nearest clickable ancestor, or the view itself, down the recursion. For a
        // clickable row holding a TextView "Learn", the row is returned, not the text; with no
        // clickable ancestor the result is null.
        tappable = view.hasOnClickListeners() ? view : tappable;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return tappable;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until an intent is queued, then removes it, so the next call sees the following
     * intent.
     */
    private static Intent started(Activity activity) {
        AppDriver.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Shows the slide at the position and returns its view. */
    private static View page(SlideActivity slides, int position) {
        // Moves the pager to the slide, then idles and lays out the window so its fragment has a
        // view.
        ViewPager pager = slides.findViewById(R.id.fragment_pager);
        pager.setCurrentItem(position);
        AppDriver.idle();
        screen(slides);
        // Asks the adapter for the fragment at that position and returns its view.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Radio buttons are collected in layout order from the answer container, so index 0 is the
     * first option. An index past the last option throws.
     */
    private static View option(View slide, int index) {
        List<View> radios = new ArrayList<>();
        collect(slide.findViewById(R.id.answer_container), radios);
        return radios.get(index);
    }

    /**
     * Depth-first walk that collects every RadioButton under the view.
     */
    private static void collect(View view, List<View> radios) {
        if (view instanceof android.widget.RadioButton) {
            radios.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), radios);
            }
        }
    }

    /**
     * Looks up the element student mapping id from the player's lesson mapping and element extras;
     * either is -1 if the extra is missing.
     */
    private static int esm(SlideActivity slides) {
        return new LessonDatabaseManager(slides).getElementStudentMappingIdFromDB(
                slides.getIntent().getIntExtra("lessonstudentmappingid", -1), slides.getIntent().getIntExtra("elementid", -1));
    }

    /**
     * Measures and lays out the window at exactly 720 by 1280 so the views are sized, then lets
     * AppDriver gather the visible texts.
     */
    private static List<String> screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        AppDriver.texts(root, texts);
        return texts;
    }

    // ---- the web site, used elsewhere with the same web account ----

    private static String token() {
        // The app's own user token, sent as the app_token header.
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication()).get_USER_TOKEN();
    }

    /**
     * A separate web login, as from another device, using the app token; the password is
     * form-encoded, with %40 for the at sign.
     */
    private static String elsewhereToken() throws Exception {
        return http("POST", "/webapp/login.json", "user_name=webstudent&password=web%40123", token(), null)
                .getAsJsonObject("data").get("web_token").getAsString();
    }

    /** An answer given on the web site; attemptCount 1 on every slide of a test submits it. */
    private static void answerElsewhere(int element, int slide, String answer, int attemptCount, int secs) throws Exception {
        // One response for course 801 and lesson 821. Its row_id 1 matches the single sync_data
        // entry, with sync counter 1.
        String body = "{\"user_responses\":[{\"course_id\":801,\"lesson_id\":821,\"element_id\":" + element
                + ",\"roll_no\":-1,\"student_name\":\"\",\"lesson_completion_status\":2,\"time_taken_to_complete_element\":" + secs
                + ",\"element_responses\":[{\"row_id\":1,\"slide_id\":" + slide + ",\"slide_response\":{\"view_status\":1,"
                + "\"attempt1_ans\":\"" + answer + "\",\"attempt_count\":" + attemptCount + ",\"app_sync_counter\":1,"
                + "\"is_for_webinapp\":true}}],\"sync_data\":[{\"row_id\":1,\"sync_counter\":1}]}]}";
        // The status checked is the field in the JSON reply, not the HTTP code.
        assertEquals(200, http("POST", "/webapp/sendSlideResponse.json", body, token(), elsewhereToken()).get("status").getAsInt());
    }

    private static JsonObject http(String method, String path, String body, String appToken, String webToken) {
        try {
            // Every path is relative to the server base URL from the system property.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + path).openConnection();
            c.setRequestMethod(method);
            // Each token header is sent only when given; the first login passes null for both.
            if (appToken != null) {
                c.setRequestProperty("app_token", appToken);
            }
            if (webToken != null) {
                c.setRequestProperty("web_token", webToken);
            }
            // A null body, as for GET, writes nothing. An empty body, as for logout, still opens
            // the output, with the form content type.
            if (body != null) {
                c.setDoOutput(true);
                // A body starting with "{" is sent as JSON; anything else is sent as form fields.
                c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws IOException here on an HTTP error status, and the catch
            // below turns that into a test failure.
            try (InputStream in = c.getInputStream()) {
                // The reply must be a JSON object, or parsing throws.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    // ---- the database ----

    private static SQLiteDatabase db() {
        // The app's shared helper instance, so the tests read the same database the screens write.
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** The schema of database version 11: what later versions add is taken out again, and FP_FLASHPACK has its old columns. */
    private static void plantVersion11Database(Context app) {
        // Opens the app's database file directly and builds the current schema, which is then cut
        // back to version 11.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        new DatabaseHelper(app).onCreate(old);
        // Tables added after version 11, plus FP_FLASHPACK, which is recreated below with its old
        // columns. Lesson and slide tables are found by their LSN and SL prefixes.
        List<String> later = new ArrayList<>(List.of("AG_FEATURED_CONTENT", "AG_COURSE_PREVIEW", "AG_LESSON_INFO", "FP_FLASHPACK"));
        try (Cursor tables = old.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND (name LIKE 'LSN%' OR name LIKE 'SL%')", null)) {
            while (tables.moveToNext()) {
                later.add(tables.getString(0));
            }
        }
        for (String table : later) {
            old.execSQL("DROP TABLE " + table);
        }
        // AG_GCM_MESSAGE loses its type column, which version 11 did not have.
        old.execSQL("ALTER TABLE AG_GCM_MESSAGE DROP COLUMN AG_GCM_MESSAGE_TYPE");
        old.execSQL("CREATE TABLE FP_FLASHPACK(FP_FLASHPACK_ID INTEGER PRIMARY KEY, FP_FLASHPACK_NAME TEXT, "
                + "FP_FLASHPACK_CONTENT TEXT, FP_FLASHPACK_VERSION INTEGER DEFAULT 0)");
        // Row 900 is the flash pack whose migrated values the upgrade test reads back.
        old.execSQL("INSERT INTO FP_FLASHPACK VALUES (900, 'Old words', '{}', 1)");
        // Marked as version 11, so opening it through the app upgrades it from there; closing it
        // lets the helper open the file fresh.
        old.setVersion(11);
        old.close();
    }
}
