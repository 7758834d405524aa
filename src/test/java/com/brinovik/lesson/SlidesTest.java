/*
 * Plays lesson 304's elements from a downloaded pack through Robolectric, using the LessonUi
 * helpers and AppDriver. Each test signs in, opens an element's slides, and clicks or types into
 * the pages that page returns. It then checks what was stored through db(), with an
 * element-student-mapping id from esm(course, lesson, element), and waits until synced reports the
 * row sent. Some tests go offline with setOnline(false) to check that responses wait on the device
 * until a later sync. The static helpers at the bottom read answers and find views by type, and
 * QrScanTest imports radios and result from here.
 */
package com.brinovik.lesson;

import static com.brinovik.lesson.LessonUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.feedback.FeedbackActivity;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.PlayAudioService;
import com.brinovik.lesson.lessonmodel.BookmarkPointer;
import com.brinovik.lesson.lessonmodel.ElementResponse;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.lessonmodel.UserResponse;
import com.brinovik.lesson.player.VideoPlayerActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

/** The slide player on a downloaded lesson, its questions, tests, bookmarks, sync, feedback, classroom. */
@RunWith(AppTestRunner.class)
public class SlidesTest {
    @Before
    public void freshInstall() {
        // JUnit calls this before every test, so each test begins from the lesson folder that
        // freshLessonFolder prepares.
        freshLessonFolder();
    }

    /**
     * Opens the element by name inside lesson "Sound" (id 304), found in the sections reached from
     * the given home screen.
     */
    static Activity element(Activity home, String name) {
        return openElement(openLesson(sections(home), "Sound", 304), name);
    }

    /**
     * An element's content slides from the downloaded pack: text, image (zoom), KaTeX, PDF, audio, inline, streamed and
     * downloaded video; each viewed slide is stored as seen and completes the element.
     */
    @Test
    public void contentSlidesPlay() {
        Activity slides = element(AppDriver.signIn(), "Explore");
        View first = page(slides, 0);
        assertNotNull(find(first, "Sound is made by vibrating objects."));
        assertNotNull(find(first, "Remember: sound needs a medium."));
        // The instructions overlay is shown on the first visit to an element (see the instructions
        // test), so it is closed first to free the slide underneath.
        slides.findViewById(R.id.close_button).performClick();
        View image = first.findViewById(R.id.dynamic_image);
        // The image is given 100 by 100 bounds and drawn into a bitmap before the click, so it has
        // a drawn state when the click opens the zoom container.
        image.layout(0, 0, 100, 100);
        image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        image.performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, slides.findViewById(R.id.container).getVisibility());
        // Back while the zoom container is visible hides the container, and the checks below show
        // it rather than leaving the screen.
        slides.onBackPressed();
        AppDriver.idle();
        assertEquals(View.GONE, slides.findViewById(R.id.container).getVisibility());
        // The KaTeX slide loads its HTML into the WebView, and the shadow records the last loaded
        // data, so the formula's source text can be searched for.
        assertTrue(shadowOf((WebView) first.findViewById(R.id.dynamic_mathview)).getLastLoadDataWithBaseURL().data
                .contains("v = f \\lambda"));

        first.findViewById(R.id.dynamic_thumbnail_image).performClick();
        // The PDF thumbnail fires an intent with the PDF MIME type and a content URI, which is
        // checked instead of opening a viewer.
        Intent pdf = shadowOf(slides).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content", pdf.getData().getScheme());
        first.findViewById(R.id.dynamic_audio_play_pause).performClick();
        // The audio button only sends a play/pause command with the file path under the lesson
        // folder, so the service is built and run by hand below.
        Intent audio = lastStartedService();
        assertEquals(LessonCommon.getLessonPath(304) + "bell.wav", audio.getStringExtra("audio_file_name"));
        assertEquals(PlayAudioService.ACTION_PLAY_PAUSE, audio.getStringExtra("action"));
        // ShadowMediaPlayer can only prepare a data source that has registered media info, here a
        // 10 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                audio.getStringExtra("audio_file_name")), new ShadowMediaPlayer.MediaInfo(10, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener keeps each player's shadow so its state can be read after the
        // service has started playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.buildService(PlayAudioService.class, audio).create().startCommand(0, 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        View second = page(slides, 1);
        // The full-screen button and the thumbnail each start the player with their own videoid
        // extra, read straight from the next started activity.
        second.findViewById(R.id.full_screen_button).performClick();
        assertEquals("ehUIlhKhzDA", shadowOf(slides).getNextStartedActivity().getStringExtra("videoid"));
        View thumbnail = second.findViewById(R.id.dynamic_thumbnail_image);
        thumbnail.performClick();
        assertEquals("7Il6ZbkS1Tk", shadowOf(slides).getNextStartedActivity().getStringExtra("videoid"));
        // Downloading asks for confirmation first, and the wait needs both the icon back and the
        // file on disk in the lesson folder.
        second.findViewById(R.id.download_layout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "Do you want to download this video?"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File video = new File(LessonCommon.getLessonPath(304) + "fork.mp4");
        AppDriver.waitFor(() -> second.findViewById(R.id.download_icon).getVisibility() == View.VISIBLE && video.exists());
        // Once the file exists, the same thumbnail passes the local path as video_path instead of
        // a video id, and that intent really starts VideoPlayerActivity.
        thumbnail.performClick();
        Intent play = shadowOf(slides).getNextStartedActivity();
        assertEquals(video.getPath(), play.getStringExtra("video_path"));
        assertEquals(VideoPlayerActivity.class, AppDriver.start(play).getClass());

        // The completion array holds one flag per slide, and both are true because both pages were
        // viewed. Slide 30412's response records the view with viewStatus 1.
        int esm = esm(501, 304, 3041);
        assertEquals(List.of(true, true), db().getElementCompletionArrayFromDB(mapping(501, 304), 3041));
        assertEquals(1, db().getResponseFromDB(esm, 30412, 2).getViewStatus());
        AppDriver.waitFor(() -> synced(esm));
    }

    /** Question slides: two options, multiple choice (a second try), fill-in, mix and match, matrix puzzle; coins and attempts. */
    @Test
    public void questionSlidesAreAnsweredAndCounted() {
        // signInA is used here, while other tests use signInB or AppDriver.signIn, so the attempts
        // and coins below are counted from this sign-in's state.
        Activity slides = element(signInA(), "Practice");
        View twoOptions = page(slides, 0);
        radios(twoOptions).get(0).performClick();
        twoOptions.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct!", result(twoOptions));

        View choice = page(slides, 1);
        // The first option is wrong on the multiple-choice slide, so a second submit with the
        // third option checks that a retry is allowed and then shows the explanation text.
        radios(choice).get(0).performClick();
        choice.findViewById(R.id.submit_button).performClick();
        assertEquals("Wrong answer. Try again.", result(choice));
        radios(choice).get(2).performClick();
        choice.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct!", result(choice));
        assertNotNull(find(choice, "Sound is fastest in solids."));

        View fill = page(slides, 2);
        // An empty answer only prompts the student. The table below records two attempts for this
        // slide after three submits, so the empty one is not counted.
        fillIn(fill, "");
        assertEquals("Please answer the question.", result(fill));
        fillIn(fill, "twenty");
        assertEquals("Wrong answer. Try again.", result(fill));
        fillIn(fill, "20.2");
        assertEquals("Correct!", result(fill));

        View match = page(slides, 3);
        String[] picks = {"String", "Membrane", "Air column"};
        List<Spinner> spinners = views(match, Spinner.class);
        // Picks each spinner's item by its text rather than by position, since the test does not
        // fix the order of the choices in the list.
        for (int i = 0; i < 3; i++) {
            Spinner spinner = spinners.get(i);
            for (int p = 0; p < spinner.getCount(); p++) {
                if (picks[i].equals(spinner.getItemAtPosition(p))) {
                    spinner.setSelection(p);
                }
            }
        }
        match.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct!", result(match));

        View puzzle = page(slides, 4);
        List<String> order = List.of("Thunder", "Drum", "Talk", "Whisper");
        // Sorts the puzzle by swaps. For each position i it finds where order[i] sits and, if
        // elsewhere, clicks cell i and then that cell. For example, [Drum, Thunder, Talk, Whisper]
        // with i = 0 finds Thunder at 1 and swaps it to [Thunder, Drum, Talk, Whisper]. The cells
        // are read again after each click, and a missing word leaves at at -1, which fails get.
        for (int i = 0; i < 4; i++) {
            List<TextView> cells = cells(puzzle);
            int at = -1;
            for (int j = 0; j < 4; j++) {
                if (cells.get(j).getText().toString().equals(order.get(i))) {
                    at = j;
                }
            }
            if (at != i) {
                cells.get(i).performClick();
                cells(puzzle).get(at).performClick();
            }
        }
        assertEquals(order, cells(puzzle).stream().map(c -> c.getText().toString()).collect(Collectors.toList()));
        puzzle.findViewById(R.id.submit_button).performClick();
        assertEquals("Correct!", result(puzzle));

        int esm = esm(501, 304, 3042);
        // Each row is slide id, the third lookup argument, expected attempts and expected coins.
        // For example, the multiple-choice slide 30422 took two attempts and earned one coin.
        int[][] expected = {{30421, 4, 1, 2}, {30422, 1, 2, 1}, {30423, 3, 2, 2}, {30424, 6, 1, 3}, {30425, 5, 1, 4}};
        for (int[] e : expected) {
            SlideResponse r = db().getResponseFromDB(esm, e[0], e[1]);
            assertEquals(e[2], r.getAttemptCount());
            assertEquals(e[3], r.getCoinsEarned());
        }
        // Five slides answered correctly, including retries, give completion level 3 for element
        // 3042.
        assertEquals(3, LessonCommon.getCompletionLevel(db().getElementCompletionArrayFromDB(mapping(501, 304), 3042)));
        AppDriver.waitFor(() -> synced(esm));
    }

    /** A timed test: the countdown, answers kept page by page, submit with confirmation, then the result. */
    @Test
    public void timedTestCountsDownSubmitsAndShowsTheResult() {
        Activity lesson = openLesson(sections(signInA()), "Sound", 304);
        Activity slides = openElement(lesson, "Quiz");
        TextView timer = slides.findViewById(R.id.text_timer);
        // After 5 simulated seconds the countdown must read between 1:50 and 1:59, which fits a
        // two-minute test. The offline test idles 121 seconds to run it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("Remaining Time: 00:01:5\\d"));
        assertTrue(slides.findViewById(R.id.nav_layout).isShown());
        // Test pages have no per-page Submit. Answers are kept as the student moves with the
        // navigation bar.
        assertNull(find(page(slides, 0), "Submit"));
        radios(page(slides, 0)).get(0).performClick();
        slides.findViewById(R.id.next_button).performClick();
        AppDriver.idle();
        Button next = slides.findViewById(R.id.next_button);
        // On the last page the next button turns into "submit", and pressing it asks for
        // confirmation before the test ends.
        assertEquals("submit", next.getText().toString());
        ((EditText) page(slides, 1).findViewById(R.id.fillup_answer)).setText("345");
        next.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finish Test", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The result dialog shows the online submit message, and its button closes the slides.
        assertEquals(LessonConstants.LN_MSG_TEST_ONLINE_SUBMIT, shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(slides.isFinishing());

        int esm = esm(501, 304, 3043);
        assertEquals(1, db().getResponseFromDB(esm, 30431, 1).getUserScore());
        assertEquals(1, db().getResponseFromDB(esm, 30432, 3).getAttemptCount());
        assertEquals(2, db().getResponseFromDB(esm, 30432, 3).getCoinsEarned());
        // The time spent is stored in whole seconds from the 5 idled seconds, so it may be 5 or 6.
        int spent = db().getElementSpentTimeFromDB(mapping(501, 304), 3043);
        assertTrue(spent >= 5 && spent <= 6);
        AppDriver.waitFor(() -> synced(esm));

        // Starting the lesson again from its original intent shows the element as completed, and
        // the review shows the time spent, hides navigation and marks both answers.
        Activity back = AppDriver.start(lesson.getIntent());
        assertTrue(texts(back).contains("Test - Completed"));
        Activity again = openElement(back, "Quiz");
        assertEquals("Test Completed in 0 mins " + spent + " secs", ((TextView) again.findViewById(R.id.text_timer)).getText().toString());
        assertFalse(again.findViewById(R.id.nav_layout).isShown());
        assertEquals("Correct!", result(page(again, 0)));
        assertEquals("Correct!", result(page(again, 1)));
    }

    /** Time runs out offline: the answers are submitted on the device and sent once the lesson is open online again. */
    @Test
    public void timeRunsOutOfflineAndTheAnswersAreSentLater() {
        Activity lesson = openLesson(sections(signInB()), "Sound", 304);
        Activity slides = openElement(lesson, "Quiz");
        // The second option is chosen, so the stored score below is 0.
        radios(page(slides, 0)).get(1).performClick();
        setOnline(false);
        // 121 seconds passes the two-minute limit while offline. The answers are submitted on the
        // device and a no-network dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("Test time completed. Your answers will be automatically saved!", toast());
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(LessonConstants.LN_TITLE_NO_NETWORK, shadowOf(saved).getTitle().toString());
        int esm = esm(501, 304, 3043);
        // Both slides of the test are stored unsynced. The unanswered fill-in slide still records
        // one attempt.
        assertEquals(2, db().getUnsyncdResponseFromDB(esm).size());
        assertEquals(0, db().getResponseFromDB(esm, 30431, 1).getUserScore());
        assertEquals(1, db().getResponseFromDB(esm, 30432, 3).getAttemptCount());

        // Opening the lesson again online sends the stored answers, and synced then turns true.
        setOnline(true);
        AppDriver.start(lesson.getIntent());
        AppDriver.waitFor(() -> synced(esm));
    }

    /** The instructions overlay (shown at the first visit, then from its button), reporting a problem, the scribble pad. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void instructionsReportAndScribblePad() {
        Activity slides = element(signInB(), "Explore");
        View overlay = slides.findViewById(R.id.overlay_dialog);
        // The overlay appears by itself on the first visit. close_button, the instruction button
        // and back each toggle it, and back does not finish the activity.
        assertTrue(overlay.isShown());
        assertNotNull(find(overlay, "Listen to the bell, then read the notes."));
        slides.findViewById(R.id.close_button).performClick();
        assertFalse(overlay.isShown());
        slides.findViewById(R.id.instruction_button).performClick();
        assertTrue(overlay.isShown());
        slides.onBackPressed();
        assertFalse(overlay.isShown());
        assertFalse(slides.isFinishing());

        slides.findViewById(R.id.report_button).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(R.id.dialogEditText)).setText("The bell picture is too small");
        // Submitting a report closes the dialog and shows a thank-you dialog after the main looper
        // is idled.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(report.isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "Thank you for reporting the issue."));

        View pad = slides.findViewById(R.id.scribble_layout);
        // The pad appears after a second. Its arrow slides it fully in (translationX 0), and back
        // slides it out by the inner layout's width instead of leaving the slides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pad.isShown());
        slides.findViewById(R.id.scribble_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, pad.getTranslationX(), 0f);
        SignaturePad signature = slides.findViewById(R.id.signature_pad);
        // A down, move and up sequence draws one stroke, so the pad is not empty until clear_pad
        // is clicked.
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 90, 80, 0));
        assertFalse(signature.isEmpty());
        slides.findViewById(R.id.clear_pad).performClick();
        assertTrue(signature.isEmpty());
        slides.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(slides.findViewById(R.id.scribble_inner_layout).getWidth(), pad.getTranslationX(), 0f);
        assertFalse(slides.isFinishing());
    }

    /** Bookmarks: add (a topic is needed), edit, jump to one from the lesson, delete; each change is synced. */
    @Test
    public void bookmarksAreAddedEditedOpenedAndDeleted() throws Exception {
        Activity lesson = openLesson(sections(AppDriver.signIn()), "Sound", 304);
        Activity slides = openElement(lesson, "Practice");
        ImageView icon = page(slides, 1).findViewById(R.id.bookmark_button);
        icon.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting without a topic is refused with a toast. The topic and title are then filled
        // and the bookmark is saved.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Enter any topic to submit", toast());
        ((EditText) dialog.findViewById(R.id.bookmark_topic)).setText("Revise");
        ((EditText) dialog.findViewById(R.id.bookmark_title)).setText("Speed in solids");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(R.mipmap.ic_bookmark_filled, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // getUnsyncdBookmarkFromDB returns null once nothing is left to send, so this waits for
        // the save to reach the server.
        AppDriver.waitFor(() -> db().getUnsyncdBookmarkFromDB(501) == null);
        BookmarkPointer pointer = db().getMyBookmarksForLessonFromDB(501, 304).get(0).getBookmarkPointer();
        assertEquals(1, db().getMyBookmarkFromDB(pointer).getBookmarkNotes().getTopicId());

        // Clicking the filled icon opens the same dialog prefilled for editing. The new notes are
        // then found in the server's bookmark list.
        icon.performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Speed in solids", ((EditText) edit.findViewById(R.id.bookmark_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.bookmark_notes)).setText("Steel beats water");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> db().getUnsyncdBookmarkFromDB(501) == null);
        assertTrue(serverGet("/lessonapi/getMyBookmarks.json?course_id=501&last_updated=0").contains("Steel beats water"));

        Activity list = AppDriver.start(lesson.getIntent());
        // The lesson page lists the bookmark as topic and title, and tapping it opens the slides
        // at slide 30422, the second page (index 1).
        tap(list, "Bookmark: Revise - Speed in solids");
        Activity jumped = AppDriver.next(list);
        assertEquals(30422, jumped.getIntent().getIntExtra("slideid", 0));
        assertEquals(1, ((ViewPager) jumped.findViewById(R.id.fragment_pager)).getCurrentItem());
        ImageView marked = page(jumped, 1).findViewById(R.id.bookmark_button);
        marked.performClick();
        // Deleting takes the delete button and then a confirmation. The local row goes away, while
        // the server keeps the bookmark flagged is_deleted.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bm_delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(R.mipmap.ic_bookmark_outline, shadowOf(marked.getDrawable()).getCreatedFromResId());
        assertNull(db().getMyBookmarkFromDB(pointer));
        AppDriver.waitFor(() -> db().getUnsyncdBookmarkFromDB(501) == null);
        assertTrue(db().getMyBookmarksForLessonFromDB(501, 304).isEmpty());
        assertTrue(serverGet("/lessonapi/getMyBookmarks.json?course_id=501&last_updated=0").contains("\"is_deleted\":true"));
    }

    /** Responses made offline wait on the device; the next sync sends them all, and the server hands them back. */
    @Test
    public void responsesAreSyncedAndHandedBackByTheServer() throws Exception {
        Activity slides = element(signInB(), "Practice");
        int esm = esm(501, 304, 3042);
        setOnline(false);
        View twoOptions = page(slides, 0);
        radios(twoOptions).get(0).performClick();
        twoOptions.findViewById(R.id.submit_button).performClick();
        AppDriver.idle();
        // A response saved offline has an app sync counter ahead of the server's, and the two
        // counters match once it is sent.
        SlideResponse waiting = db().getResponseFromDB(esm, 30421, 4);
        assertNotEquals(waiting.getAppSyncCounter(), waiting.getServerSyncCounter());

        setOnline(true);
        View choice = page(slides, 1);
        // Submitting online starts a sync, which also sends the earlier offline response.
        radios(choice).get(2).performClick();
        choice.findViewById(R.id.submit_button).performClick();
        AppDriver.waitFor(() -> synced(esm));
        SlideResponse sent = db().getResponseFromDB(esm, 30421, 4);
        assertEquals(sent.getAppSyncCounter(), sent.getServerSyncCounter());

        // The server answers with a zip file URL. Its first entry is the lesson response JSON,
        // read back into the same model the app sends.
        JsonObject pack = JsonParser.parseString(serverGet("/Lessonapi/getMyResponse.json?lesson_id=304")).getAsJsonObject();
        String url = pack.getAsJsonObject("data").get("file_url").getAsString();
        String saved = "";
        try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
            zip.getNextEntry();
            saved = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
        SendLessonResponseData back = SendLessonResponseData.fromJson(saved);
        // Maps slide id to first-attempt answer, so a later entry for the same slide replaces an
        // earlier one. Option answers are 1-based, giving "1" for the first option and "3" for the
        // third.
        Map<Integer, String> answers = new HashMap<>();
        for (UserResponse u : back.getUserResponses()) {
            for (ElementResponse e : u.getElementResponses()) {
                answers.put(e.getSlideId(), e.getSlideResponse().getAttempt1Ans());
            }
        }
        assertEquals("1", answers.get(30421));
        assertEquals("3", answers.get(30422));
    }

    /** After a lesson with a feedback form, my courses learns it is owed; the course's lessons open the form; it is sent. */
    @Test
    public void feedbackFormIsFetchedFilledAndSent() throws Exception {
        Activity home = signInB();
        download(sections(home), "Light and Shadows", 301);
        Activity courses = myCourses(home);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(app());
        // Opening my courses learns that lesson 301 of course 501 owes feedback and stores that in
        // the preferences.
        AppDriver.waitFor(() -> prefs.get_PENDING_FEEDBACK_LESSONID() == 301);
        assertEquals(501, prefs.get_PENDING_FEEDBACK_COURSEID());
        shadowOf((ListView) courses.findViewById(R.id.course_list)).performItemClick(0);
        Activity sections = AppDriver.next(courses);
        Intent[] opened = new Intent[1];
        AppDriver.waitFor(() -> {
            // Drains activities started for a result until one targets FeedbackActivity. The null
            // check skips intents with no component. The one-element array lets the lambda keep
            // the intent it found.
            for (ShadowActivity.IntentForResult r; opened[0] == null && (r = shadowOf(sections).getNextStartedActivityForResult()) != null; ) {
                opened[0] = FeedbackActivity.class.getName().equals(r.intent.getComponent() == null ? null
                        : r.intent.getComponent().getClassName()) ? r.intent : null;
            }
            return opened[0] != null;
        });
        Intent open = opened[0];
        assertEquals(301, open.getIntExtra("lessonid", 0));
        Activity form = AppDriver.start(open);
        assertNotNull(find(form.getWindow().getDecorView(), "How much did you like this lesson?"));
        // An empty form is refused with a toast. Once the rating and the text answer are filled,
        // it finishes and clears the pending lesson id to 0.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please answer all the questions", toast());
        find(form.getWindow().getDecorView(), "4").performClick();
        views(form.findViewById(R.id.questions_container), EditText.class).get(0).setText("More pictures");
        form.findViewById(R.id.submit_button).performClick();
        assertTrue(form.isFinishing());
        assertEquals(0, prefs.get_PENDING_FEEDBACK_LESSONID());
        // The stored feedback holds the chosen answer as a JSON object. getUnsyncdFeedback then
        // returns null once it has been sent.
        assertTrue(db().getUnsyncdFeedback().get(0).toJson().contains("{\"question_id\":1,\"answer\":\"4\"}"));
        AppDriver.waitFor(() -> db().getUnsyncdFeedback() == null);
        assertEquals("No feedback pending", JsonParser.parseString(serverGet("/Lessonapi/getPendingFeedback.json"))
                .getAsJsonObject().get("message").getAsString());
    }

    /**
     * A classroom lesson asks who is learning: the roll number field takes digits only, recent students are listed and
     * picked again, a known roll number fills the name, and no more students than the lesson allows log in.
     */
    @Test
    public void classroomLoginWithRecentStudents() {
        Activity sections = sections(AppDriver.signIn());
        download(sections, "Class Quiz", 307);
        tap(sections, "Class Quiz");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        EditText roll = login.findViewById(R.id.dialog_roll_number);
        // Key events for 7, A and B leave only "7", because the field accepts digits only.
        for (int key : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B}) {
            roll.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("7", roll.getText().toString());
        login.findViewById(R.id.submit_button).performClick();
        assertEquals("Enter name and roll number", toast());
        ((EditText) login.findViewById(R.id.dialog_name)).setText("Ravi");
        login.findViewById(R.id.submit_button).performClick();
        Activity ravi = AppDriver.next(sections);
        assertEquals(7L, ravi.getIntent().getLongExtra("rollno", 0));
        assertEquals("Student: 7 - Ravi (tap to change)", ((TextView) ravi.findViewById(R.id.student_name)).getText().toString());
        // The login stores a student mapping, and -1 means none was found for course 501, lesson
        // 307 and this roll number and name.
        assertNotEquals(-1, db().getLessonStudentMappingIdFromDB(501, 307, 7L, "Ravi"));

        for (String[] student : new String[][]{{"8", "Meena"}, {"9", "Arun"}}) {
            tap(sections, "Class Quiz");
            AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) next.findViewById(R.id.dialog_roll_number)).setText(student[0]);
            ((EditText) next.findViewById(R.id.dialog_name)).setText(student[1]);
            next.findViewById(R.id.submit_button).performClick();
            AppDriver.next(sections);
        }
        tap(sections, "Class Quiz");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ListView recent = again.findViewById(R.id.listview);
        // Three students have logged in, so the recent list has three rows, and typing a known
        // roll number fills in the stored name.
        assertEquals(3, recent.getAdapter().getCount());
        ((EditText) again.findViewById(R.id.dialog_roll_number)).setText("8");
        assertEquals("Meena", ((EditText) again.findViewById(R.id.dialog_name)).getText().toString());
        again.findViewById(R.id.submit_button).performClick();
        // A new login is refused once the lesson's limit of three (passed on as maxusers) is
        // reached, but picking a recent student is still allowed.
        assertEquals("Maximum login reached", toast());
        int ravisRow = -1;
        // Finds the row for roll number 7 by reading the adapter items, since the test does not
        // fix the order of the list.
        for (int i = 0; i < recent.getAdapter().getCount(); i++) {
            if (((LessonStudentMapping) recent.getAdapter().getItem(i)).getRollNo() == 7) {
                ravisRow = i;
            }
        }
        shadowOf(recent).performItemClick(ravisRow);
        Activity back = AppDriver.next(sections);
        assertEquals("Ravi", back.getIntent().getStringExtra("studentname"));
        assertEquals(3, back.getIntent().getIntExtra("maxusers", 0));
    }

    static String result(View page) {
        return ((TextView) page.findViewById(R.id.result_text)).getText().toString();
    }

    static List<RadioButton> radios(View page) {
        return views(page, RadioButton.class);
    }

    /** The puzzle's cells, row by row. */
    static List<TextView> cells(View page) {
        return views(page.findViewById(R.id.answer_container), TextView.class);
    }

    /**
     * Searches depth-first, with parents before children. Once a view matches, its children are
     * not searched. A null root matches nothing and gives an empty list.
     */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
