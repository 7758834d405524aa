/*
 * Robolectric tests that drive the course screens as a user would, through the AppDriver and
 * LessonUi helpers. Each test signs in, taps views by the text they show and waits for background
 * work to settle. It then checks the views, toasts, started intents and the lesson database.
 * Several tests call signInElsewhere so that the server refuses the token this app holds. They
 * then expect the screen to finish, SignInActivity to start and the stored course data to be
 * cleared. AppDriver.finishCalls lets the refused calls end before anyone signs in again, and
 * status checks only see updates made after logStatuses has installed its trigger.
 */
package com.brinovik.lesson;

import static com.brinovik.lesson.LessonUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Browser;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.home.CourseDetailActivity;
import com.brinovik.lesson.home.CourseMainPage;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.home.SlideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The course jobs: course preview, buying, my courses, lesson downloads, versions, responses, expiry. */
@RunWith(AppTestRunner.class)
public class CoursesTest {
    /**
     * Runs before each test, so no downloaded lesson pack or lesson folder carries over from an
     * earlier test.
     */
    @Before
    public void freshInstall() {
        freshLessonFolder();
    }

    /** The feed's course item opens the preview: fetched, drawn, stored; offline it opens again from the cache. */
    @Test
    public void coursePreviewIsFetchedStoredAndDrawnFromCache() {
        Activity home = AppDriver.signIn();
        tap(home, "Physics for Class 8");
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so the
        // extras can be checked before the screen is opened.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals(501, intent.getIntExtra("courseid", 0));
        assertEquals(9501, intent.getIntExtra("web_courseid", 0));
        Activity preview = AppDriver.next(home);
        // The buy button gets its text only once the preview has been fetched, so a non-empty text
        // marks the screen as drawn.
        AppDriver.waitFor(() -> ((TextView) preview.findViewById(R.id.buy_button)).length() > 0);
        List<String> shown = texts(preview);
        assertTrue(shown.toString(), shown.containsAll(List.of("Physics for Class 8", "1500", "2000", "25% OFF", "Hours", "20", "Enrolled", "What you learn")));
        // Both the preview details and the course row for 501 must be stored, because the offline
        // run below depends on them.
        assertNotNull(DatabaseHelper.getInstance(app()).getCoursePreviewDetailsFromDB(501));
        assertEquals("Physics for Class 8", db().getCourseFromDB(501).getCourseName());

        // With no active network the second tap cannot reach the server, so the "25% OFF" text
        // must come from the stored preview.
        setOnline(false);
        tap(home, "Physics for Class 8");
        Activity cached = AppDriver.next(home);
        assertEquals(CourseDetailActivity.class, cached.getClass());
        assertTrue(texts(cached).contains("25% OFF"));
    }

    /**
     * A user without the course gets "Buy this course" (the purchase page, with the token). Signed in elsewhere, the
     * preview's refresh signs this device out; the course's owner then gets "Goto Course", which opens my courses.
     */
    @Test
    public void buyOpensPurchasePageAndGotoOpensMyCourses() throws Exception {
        Activity home = AppDriver.signIn("course.buyer", "8642");
        tap(home, "Physics for Class 8");
        Activity preview = AppDriver.next(home);
        AppDriver.waitFor(() -> ((TextView) preview.findViewById(R.id.buy_button)).length() > 0);
        tap(preview, "Buy this course");
        // This consumes the started intent, so later checks on the queue do not see it again.
        Intent buy = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://www.sample-tutor.example/courses/501/buy", buy.getDataString());
        Bundle headers = buy.getBundleExtra(Browser.EXTRA_HEADERS);
        // The purchase page gets the user's stored token through the browser headers bundle, under
        // the key "Token".
        assertEquals(new SharedPreferenceHelper(app()).get_USER_TOKEN(), headers.getString("Token"));

        // The server now holds a newer token, so the preview's next refresh from this app is
        // refused.
        signInElsewhere("course.buyer", "8642");
        tap(home, "Physics for Class 8");
        Activity stale = AppDriver.next(home);
        // The refusal finishes the preview, starts the sign-in screen and removes course 501 from
        // the lesson database.
        AppDriver.waitFor(() -> stale.isFinishing());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        assertNull(db().getCourseFromDB(501));
        // The refused token's other calls end (and clear the data) before the next user signs in.
        AppDriver.finishCalls();

        // The default sign-in user owns the course, so the preview shows "Goto Course" and has no
        // sample-lesson section.
        Activity owner = AppDriver.signIn();
        tap(owner, "Physics for Class 8");
        Activity ownPreview = AppDriver.next(owner);
        AppDriver.waitFor(() -> ((TextView) ownPreview.findViewById(R.id.buy_button)).length() > 0);
        assertNull(find(ownPreview.getWindow().getDecorView(), "Free Sample Lessons"));
        tap(ownPreview, "Goto Course");
        // "Goto Course" finishes the preview before it starts CourseMainPage.
        assertTrue(ownPreview.isFinishing());
        assertEquals(CourseMainPage.class.getName(),
                shadowOf(ownPreview).getNextStartedActivity().getComponent().getClassName());
    }

    /** A free sample lesson: storage permission first, then download (status 4, 5, 6), unpack, store and open. */
    @Test
    public void freeSampleLessonDownloadsAndOpens() {
        Activity home = AppDriver.signIn("course.buyer", "8642");
        tap(home, "Physics for Class 8");
        Activity preview = AppDriver.next(home);
        AppDriver.waitFor(() -> find(preview.getWindow().getDecorView(), "Free Sample Lessons") != null);
        // The trigger records only updates that happen after it exists, so it is installed before
        // the first tap.
        logStatuses();
        tap(preview, "Light and Shadows");
        // Without storage permission the tap only shows a toast. The lesson keeps status 1 and its
        // assignment keeps status 5.
        assertEquals("Storage permission is required. Please Allow it in your app settings", toast());
        assertEquals(1, db().getLessonFromDB(301).getStatus());
        assertEquals(5, db().getLessonAssignmentFromDB(501, 301, null).getAssignmentStatus());

        // Takes whatever the refused tap started off the queue, so the wait below only sees the
        // lesson screen's start.
        shadowOf(preview).getNextStartedActivity();
        grantStorage();
        tap(preview, "Light and Shadows");
        // A peek again, so AppDriver.next can still take this intent and open the lesson.
        AppDriver.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // Exactly three status writes, in this order, for this one download.
        assertEquals(List.of(4, 5, 6), loggedStatuses(301));
        Activity lesson = AppDriver.next(preview);
        assertEquals(LessonElementsPage.class, lesson.getClass());
        // The sample lesson opens with a rollno of -1, the same value the mapping lookup below
        // uses.
        assertEquals(-1L, lesson.getIntent().getLongExtra("rollno", 0));
        assertEquals(List.of("Light and Shadows", "Learn", "Not started", "Test", "Test - Not started"), texts(lesson));
        assertEquals(2, db().getElementsForLessonFromDB(301).size());
        assertNotEquals(-1, db().getLessonStudentMappingIdFromDB(501, 301, -1L, ""));
        String folder = LessonCommon.getLessonPath(301);
        // Once the pack has been unpacked and stored, neither the lesson_json text file nor the
        // zip pack is left on disk.
        assertFalse(new File(folder, "lesson_json.txt").exists());
        assertFalse(new File(LessonConstants.LESSON_PATH + "lessonpack_301.zip").exists());
    }

    /** Offline a download shows its message; a refused download (signed in elsewhere) shows the server's and goes back to 1. */
    @Test
    public void freeSampleDownloadOfflineAndRefused() throws Exception {
        Activity home = AppDriver.signIn("course.buyer", "8642");
        tap(home, "Physics for Class 8");
        Activity preview = AppDriver.next(home);
        AppDriver.waitFor(() -> find(preview.getWindow().getDecorView(), "Free Sample Lessons") != null);
        grantStorage();
        logStatuses();
        // Offline, the tap stops at a network-check toast before any status is written.
        setOnline(false);
        tap(preview, "Light and Shadows");
        assertEquals("Check the network connection.", toast());
        setOnline(true);
        // The token is refused from here on, so the next download attempt gets the server's
        // session message.
        signInElsewhere("course.buyer", "8642");
        tap(preview, "Light and Shadows");
        // Waits for the first status write, which for a refused download is the only one.
        AppDriver.waitFor(() -> !loggedStatuses(301).isEmpty());
        assertEquals("Your session has expired. Please sign in again.", toast());
        // Only status 1 is written (never 4, 5 or 6), and no lesson screen is started.
        assertEquals(List.of(1), loggedStatuses(301));
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    /** Home's courses button: my courses (stored), a course's sections and lessons, a lesson's elements, an element's slides. */
    @Test
    public void myCoursesSectionsLessonsAndElements() {
        // Uses user A, whose slide answers are kept apart from user B's on the server.
        Activity courses = myCourses(signInA());
        assertEquals(List.of("My Courses", "Physics for Class 8", "Full course"), texts(courses));
        assertTrue(db().getCourseFromDB(501).isFullCourse());
        // The maximum user count of 3 comes from the stored assignment for lesson 307.
        assertEquals(3, db().getLessonAssignmentFromDB(501, 307, null).getMaxUsers());
        shadowOf((ListView) courses.findViewById(R.id.course_list)).performItemClick(0);
        Activity sections = AppDriver.next(courses);
        // Texts appear in view order. A lesson not yet downloaded shows "Download", and Echoes
        // shows "Not published".
        assertEquals(List.of("Physics for Class 8", "Light", "Light and Shadows", "Download", "Motion", "Speed and Velocity", "Download",
                "Forces", "Download", "Sound", "Sound", "Download", "Echoes", "Not published", "Class Quiz", "Download"), texts(sections));

        // openLesson downloads lesson 302 first, because its status is not yet 6.
        Activity lesson = openLesson(sections, "Speed and Velocity", 302);
        assertEquals("Open", find(sections.getWindow().getDecorView(), "Open").getText());
        assertEquals(List.of("Speed and Velocity", "Learn", "Not started"), texts(lesson));
        Activity slides = openElement(lesson, "Learn");
        assertEquals(SlideActivity.class, slides.getClass());
        assertEquals(3021, slides.getIntent().getIntExtra("elementid", 0));
        assertNotNull(find(slides.getWindow().getDecorView(), "Velocity is speed with a direction."));
        slides.finish();
        // Reopening the lesson from its own intent shows that viewing the slides moved the element
        // from "Not started" to "In progress".
        assertEquals(List.of("Speed and Velocity", "Learn", "In progress"), texts(AppDriver.start(lesson.getIntent())));
        Activity sound = openLesson(sections, "Sound", 304);
        tap(sound, "Flash cards");
        // The flash-card element is refused with a toast and starts no screen.
        assertEquals("Flash packs cannot be opened here.", toast());
        assertNull(shadowOf(sound).getNextStartedActivity());
    }

    /** A newer version on the server marks the downloaded lesson "needs update" (7); updating downloads it again. */
    @Test
    public void newVersionOfALessonDownloadsAgain() throws Exception {
        Activity home = AppDriver.signIn();
        download(sections(home), "Speed and Velocity", 302);
        // The stored version is read before publishing, so the increase by one can be checked
        // afterwards.
        int version = db().getLessonFromDB(302).getVersionNo();
        publishNewVersion(302);

        // Reloading my courses is what compares the versions and stores status 7 for lesson 302.
        Activity courses = myCourses(home);
        assertEquals(7, db().getLessonFromDB(302).getStatus());
        shadowOf((ListView) courses.findViewById(R.id.course_list)).performItemClick(0);
        Activity again = AppDriver.next(courses);
        assertNotNull(find(again.getWindow().getDecorView(), "Update available"));
        logStatuses();
        tap(again, "Speed and Velocity");
        // Tapping an outdated lesson asks in a dialog first, and its positive button starts the
        // new download.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> loggedStatuses(302).contains(6));
        List<Integer> statuses = loggedStatuses(302);
        // Only the first two writes (4, 5) and the last one (6) are checked; any writes in between
        // are not.
        assertEquals(List.of(4, 5), statuses.subList(0, 2));
        assertEquals(6, (int) statuses.get(statuses.size() - 1));
        assertEquals(version + 1, db().getLessonFromDB(302).getVersionNo());
        // The stored elements are replaced by the new version's, which has one element.
        assertEquals(1, db().getElementsForLessonFromDB(302).size());
        assertEquals("Open", find(again.getWindow().getDecorView(), "Open").getText());
    }

    /** Answers are sent to the server; signed out (signed in elsewhere), a fresh download brings them back. */
    @Test
    public void earlierResponsesComeBackWithTheLesson() throws Exception {
        // Uses user B, because the server keeps answers and user A's tests answer the same slides.
        Activity home = signInB();
        Activity slides = openElement(openLesson(sections(home), "Speed and Velocity", 302), "Learn");
        fillIn(page(slides, 1), "5");
        // synced holds once every stored response for the element has equal app and server sync
        // counters, meaning the server has taken the answer.
        AppDriver.waitFor(() -> synced(esm(501, 302, 3021)));

        signInElsewhere("lesson.b", "2222");
        // The courses screen's call is the first one made with the refused token.
        home.findViewById(R.id.home_courses_button).performClick();
        Activity stale = AppDriver.next(home);
        AppDriver.waitFor(stale::isFinishing);
        assertEquals(SignInActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
        // The refusal clears lesson 302 from the database, so the answer can only come back from
        // the server.
        assertNull(db().getLessonFromDB(302));
        AppDriver.finishCalls();

        Activity fresh = sections(signInB());
        download(fresh, "Speed and Velocity", 302);
        // esm returns -1 until the new download has stored the mapping, so the wait checks that
        // before looking up the response.
        AppDriver.waitFor(() -> esm(501, 302, 3021) != -1 && db().getResponseFromDB(esm(501, 302, 3021), 30212, 3) != null);
        assertEquals("5", db().getResponseFromDB(esm(501, 302, 3021), 30212, 3).getAttempt1Ans());
        View answered = page(openElement(openLesson(fresh, "Speed and Velocity", 302), "Learn"), 1);
        // The restored answer is filled back into the slide and shown as correct, without being
        // typed again.
        assertEquals("5", ((EditText) answered.findViewById(R.id.fillup_answer)).getText().toString());
        assertEquals("Correct!", ((TextView) answered.findViewById(R.id.result_text)).getText().toString());
    }

    /**
     * Before a lesson opens: its expiry (server time set on the device's clock, worked out again after a restart),
     * unpublished lessons, the storage permission.
     */
    @Test
    public void expiredAndUnpublishedLessonsDoNotOpen() {
        Activity home = AppDriver.signIn();
        Activity sections = sections(home);
        assertTrue(db().getLessonAssignmentFromDB(501, 305, null).getExpiryDate() > 0);
        // Lesson 305 has a stored expiry date, and the app already judges it passed before the
        // tap.
        assertTrue(LessonCommon.isLessonExpired(app(), 501, 305));
        tap(sections, "Forces");
        assertEquals("Your access to this lesson has expired.", toast());
        tap(sections, "Echoes");
        assertEquals(LessonConstants.LN_ERROR_UNPUBLISHED, toast());
        tap(sections, "Speed and Velocity");
        assertEquals("Storage permission is required. Please Allow it in your app settings", toast());
        // None of the three taps started a download: lessons 305, 306 and 302 keep statuses 1, 2
        // and 1.
        assertEquals(List.of(1, 2, 1), List.of(db().getLessonFromDB(305).getStatus(), db().getLessonFromDB(306).getStatus(),
                db().getLessonFromDB(302).getStatus()));

        // Stored value that the offline reload below must work out again.
        long expiresAt = db().getCalculatedElapsedTimeFromDB(501, 305);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Together with the hour that has passed and no network, this stored device time is the
        // state from which my courses recomputes the value.
        new SharedPreferenceHelper(app()).set_MY_LESSONS_LAST_STORED_DEVICE_TIME(Long.MAX_VALUE);
        setOnline(false);
        myCourses(home);
        // The recomputed value moves by exactly the hour just passed (3,600,000 ms), within 1,000
        // ms.
        assertEquals(expiresAt + 3600000, db().getCalculatedElapsedTimeFromDB(501, 305), 1000);
    }
}
