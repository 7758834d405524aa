package com.brinovik.lesson;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Steps through the lesson screens as a user does: taps on the views that show a text. */
final class LessonUi {
    private LessonUi() {
    }

    /**
     * LESSON_PATH is fixed when its class loads, in the external storage of the sandbox's first test: this test's
     * external storage is made that folder again (FileProvider's roots then agree), and the lessons in it are removed.
     */
    static void freshLessonFolder() {
        String lessons = LessonConstants.LESSON_PATH;
        File root = new File(lessons.substring(0, lessons.indexOf("/.AhaGuru/")));
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        GroupCommon.deleteRecursive(new File(lessons));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static LessonDatabaseManager db() {
        return new LessonDatabaseManager(app());
    }

    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        AppDriver.texts(root, out);
        return out;
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The shown TextView whose text starts with the given one. */
    static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the first view showing the text that is, or sits in, a clickable view (waiting for it to show). */
    static void tap(View root, String text) {
        AppDriver.waitFor(() -> clickable(root, text) != null);
        clickable(root, text).performClick();
        AppDriver.idle();
    }

    private static View clickable(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.hasOnClickListeners() && find(v, text) != null) {
            View inner = v instanceof ViewGroup ? clickableChild((ViewGroup) v, text) : null;
            return inner != null ? inner : v;
        }
        return v instanceof ViewGroup ? clickableChild((ViewGroup) v, text) : null;
    }

    private static View clickableChild(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = clickable(g.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Records every lesson status the app stores (an SQLite trigger on LSN_LESSON). */
    static void logStatuses() {
        SQLiteDatabase d = DatabaseHelper.getInstance(app()).getWritableDatabase();
        d.execSQL("CREATE TABLE status_log (lesson INTEGER, status INTEGER)");
        d.execSQL("CREATE TRIGGER status_logger AFTER UPDATE OF LSN_LESSON_STATUS ON LSN_LESSON"
                + " BEGIN INSERT INTO status_log VALUES (NEW.LSN_LESSON_ID, NEW.LSN_LESSON_STATUS); END");
    }

    static List<Integer> loggedStatuses(int lessonId) {
        List<Integer> out = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(app()).getWritableDatabase()
                .rawQuery("SELECT status FROM status_log WHERE lesson = ?", new String[]{String.valueOf(lessonId)})) {
            while (c.moveToNext()) {
                out.add(c.getInt(0));
            }
        }
        return out;
    }

    /** The same user signs in on another device: the server hands out a new token, this app's one stops working. */
    static void signInElsewhere(String user, String passcode) throws IOException {
        post(System.getProperty("ahaguru.base_url") + "/api/login.json?login_type=2&user_handle=" + user + "&passcode=" + passcode);
    }

    private static void post(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        c.getInputStream().readAllBytes();
        c.disconnect();
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Seed users who own the course too: tests that answer the same slides use different ones (the server keeps answers). */
    static Activity signInA() {
        return AppDriver.signIn("lesson.a", "1111");
    }

    static Activity signInB() {
        return AppDriver.signIn("lesson.b", "2222");
    }

    /** Home's courses button: my courses, with the server's list loaded. */
    static Activity myCourses(Activity home) {
        home.findViewById(R.id.home_courses_button).performClick();
        Activity courses = AppDriver.next(home);
        ListView list = courses.findViewById(R.id.course_list);
        View loading = courses.findViewById(R.id.progressBar);
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 0 && loading.getVisibility() != View.VISIBLE);
        return courses;
    }

    /** From home: my courses, then the first course's sections and lessons. */
    static Activity sections(Activity home) {
        Activity courses = myCourses(home);
        shadowOf((ListView) courses.findViewById(R.id.course_list)).performItemClick(0);
        return AppDriver.next(courses);
    }

    /** Taps a lesson (storage allowed) and waits until its pack is downloaded, unpacked and stored. */
    static void download(Activity screen, String lessonName, int lessonId) {
        grantStorage();
        tap(screen, lessonName);
        AppDriver.waitFor(() -> db().getLessonFromDB(lessonId).getStatus() == 6
                && !ProgressDownloader.IS_LESSON_DOWNLOADING);
    }

    /** Downloads the lesson when needed and opens its elements page. */
    static Activity openLesson(Activity sections, String lessonName, int lessonId) {
        if (db().getLessonFromDB(lessonId) == null || db().getLessonFromDB(lessonId).getStatus() != 6) {
            download(sections, lessonName, lessonId);
        }
        tap(sections, lessonName);
        return AppDriver.next(sections);
    }

    static Activity openElement(Activity lesson, String elementName) {
        tap(lesson, elementName);
        return AppDriver.next(lesson);
    }

    /** Swipes the slide player to a page; returns that page's view. */
    static View page(Activity slides, int index) {
        ((ViewPager) slides.findViewById(R.id.fragment_pager)).setCurrentItem(index);
        AppDriver.idle();
        for (Fragment f : ((FragmentActivity) slides).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position", -1) == index && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Types an answer into a fill-in slide and submits it. */
    static void fillIn(View page, String answer) {
        ((EditText) page.findViewById(R.id.fillup_answer)).setText(answer);
        page.findViewById(R.id.submit_button).performClick();
        AppDriver.idle();
    }

    /** The content team publishes the lesson's next version on the server. */
    static void publishNewVersion(int lessonId) throws IOException {
        post(System.getProperty("ahaguru.lessons_url") + "/admin/publishLesson.json?lesson_id=" + lessonId);
    }

    static int mapping(int courseId, int lessonId) {
        return db().getLessonStudentMappingIdFromDB(courseId, lessonId, -1L, "");
    }

    static int esm(int courseId, int lessonId, int elementId) {
        return db().getElementStudentMappingIdFromDB(mapping(courseId, lessonId), elementId);
    }

    static Intent lastStartedService() {
        Intent last = null;
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            last = i;
        }
        return last;
    }

    /** What the server answers this app's user on a GET (with the app's token). */
    static String serverGet(String pathAndQuery) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ahaguru.lessons_url") + pathAndQuery).openConnection();
        c.setRequestProperty("token", new SharedPreferenceHelper(app()).get_USER_TOKEN());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** True when the server has acknowledged every stored response of the element-student mapping. */
    static boolean synced(int esm) {
        try (Cursor c = DatabaseHelper.getInstance(app()).getWritableDatabase().rawQuery(
                "SELECT COUNT(*) FROM LSN_TABLE_QUESTION_RESPONSE WHERE LSN_QNRESP_ELEMSTUDENT_ID = ?"
                        + " AND LSN_QNRESP_APP_SYNC_COUNTER != LSN_QNRESP_SERVER_SYNC_COUNTER", new String[]{String.valueOf(esm)})) {
            return c.moveToFirst() && c.getInt(0) == 0;
        }
    }
}
