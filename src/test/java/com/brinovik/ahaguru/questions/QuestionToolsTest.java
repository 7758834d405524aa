/*
 * Drives the question screen through QuestionScreen and checks the tools around answering, end to
 * end. Each test opens the screen as the seed student and taps views on pager pages. It then reads
 * the outcome from started intents, SharedPreferenceHelper values, the sync-queue table or the
 * server at the ahaguru.base_url property. Likes, comments and reports travel through a queue
 * whose rows are polled with syncStates or waitSent, so checks against the server only hold after
 * that wait. The offline test clears the shadow ConnectivityManager's active network and puts it
 * back before the pause and resume that send the waiting rows.
 */
package com.brinovik.ahaguru.questions;

import static com.brinovik.ahaguru.questions.QuestionScreen.optionButton;
import static com.brinovik.ahaguru.questions.QuestionScreen.tap;
import static com.brinovik.ahaguru.questions.QuestionScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.WebPlayerActivity;
import com.brinovik.ahaguru.YouTubeVideo;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.services.UploadService;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** What the question screen offers besides answering: videos, likes and comments, reports, sharing, the pad. */
@RunWith(AppTestRunner.class)
public class QuestionToolsTest {
    /**
     * Page index of the slide in the seed day's order, counting from 0. The like, comment and
     * in-slide video checks use it.
     */
    private static final int SLIDE = 3;

    /**
     * Connectivity service of the Robolectric application. The offline test sets its shadow's
     * active network info to null and later restores it.
     */
    private static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Keeps the last 11 characters of a video URL, which the player intents are expected to carry
     * as "videoid". A URL shorter than 11 characters throws StringIndexOutOfBoundsException.
     */
    private static String videoId(String url) {
        return url.substring(url.length() - 11);
    }

    /** Another user's call to the stand-in server: a form POST (token null) or a JSON POST with the token. */
    private static String post(String path, String token, String body) throws Exception {
        // Builds the address from the ahaguru.base_url system property, the same one
        // QuestionScreen.get uses, so both calls reach one server.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + path).openConnection();
        http.setDoOutput(true);
        // setDoOutput turns the request into a POST once the body is written. The content type
        // follows the token: form encoding for the sign-in call, JSON once a token is known.
        http.setRequestProperty("Content-Type", token == null ? "application/x-www-form-urlencoded" : "application/json");
        if (token != null) {
            http.setRequestProperty("token", token);
        }
        // The body is written and its stream closed before getInputStream, which sends the request
        // and reads the reply. An error status makes getInputStream throw, which fails the test.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void solutionVideosPlayInTheirPlayers() {
        QuestionScreen q = QuestionScreen.open();
        // Waits until the stored YouTube key differs from its "NO_PREF" default, so a value is in
        // place before any solution video is tapped.
        AppDriver.waitFor(() -> !q.prefs.get_YOUTUBE_KEY().equals("NO_PREF"));
        // Mode "1": the YouTube player, once the answer is in.
        View first = q.page(0);
        // Before an answer is confirmed, the solution video control is hidden.
        assertFalse(first.findViewById(R.id.solution_video).isShown());
        // Choosing option A and confirming submits an answer, which is what reveals the video
        // control.
        tap(first, optionButton(1));
        tap(first, R.id.confirm_button);
        tap(first, R.id.solution_video);
        // getNextStartedActivity removes the oldest unread started intent, so each tap's intent is
        // read right after that tap.
        Intent youTube = shadowOf(q.activity).getNextStartedActivity();
        assertEquals(YouTubeVideo.class.getName(), youTube.getComponent().getClassName());
        // The id extra must equal the id cut from the question's solution video URL.
        assertEquals(videoId(q.question(0).getQuestionMainNewFormat().getSolutionNewFormat().getVideo()), youTube.getStringExtra("videoid"));
        // Another mode: the web player.
        View fillIn = q.page(1);
        ((EditText) fillIn.findViewById(R.id.answer_edit)).setText("0");
        // The fill-in takes "0" as its answer. Confirming is enough to reveal the video, whatever
        // the answer's mark.
        tap(fillIn, R.id.confirm_button);
        tap(fillIn, R.id.solution_video);
        Intent web = shadowOf(q.activity).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(videoId(q.question(1).getQuestionMainNewFormat().getSolutionNewFormat().getVideo()), web.getStringExtra("videoid"));
        // The web player gets a "mode" extra naming its source as well as the id.
        assertEquals("youtube", web.getStringExtra("mode"));
        // A video inside a slide plays from its thumbnail.
        tap(q.page(SLIDE), R.id.dynamic_thumbnail_image);
        Intent inSlide = shadowOf(q.activity).getNextStartedActivity();
        assertEquals(YouTubeVideo.class.getName(), inSlide.getComponent().getClassName());
        // Content item 1 of the slide's question text holds the video URL behind the tapped
        // thumbnail.
        assertEquals(videoId(q.question(SLIDE).getQuestionMainNewFormat().getQuestionTextNewFormat().getContent_array().get(1).getContent()),
                inSlide.getStringExtra("videoid"));
    }

    @Test
    public void likesAndCommentsAreSentAndOthersCommentsRefreshed() throws Exception {
        QuestionScreen q = QuestionScreen.open();
        int aftd = q.question(SLIDE).getAftd_id();
        View slide = q.page(SLIDE);
        // Baseline count read from preferences before the tap, so the expected label is one more.
        // For example, 4 stored gives "5 Likes".
        int likes = q.prefs.get_AFTD_LIKECOUNT(aftd);
        tap(slide, R.id.question_likes);
        assertEquals((likes + 1) + " Likes", text(slide, R.id.question_likes));
        // Blocks until every queued like row has state 1 (sent); only then is the server's count
        // meaningful.
        q.waitSent("post_question_like");
        String counts = q.get("/api/get_like_count.json?aftd_id=" + aftd);
        // The server's reply must not show a zero like count. The reply text doubles as the
        // failure message.
        assertFalse(counts, counts.contains("\"question_like_count\":0"));

        ((EditText) slide.findViewById(R.id.comment_text)).setText("The formula helped me");
        tap(slide, R.id.buttonSend);
        ListView comments = slide.findViewById(R.id.comment_list);
        // Comment rows start at adapter position 1, and the comment just sent is read there right
        // after sending.
        CommentClass mine = (CommentClass) comments.getAdapter().getItem(1);
        assertEquals("The formula helped me", mine.getComment_text());
        assertEquals("Kavya Iyer", mine.getComment_user_name());
        q.waitSent("post_comment");
        // A server comment id above 0 shows that the server's reply was written back into the
        // local comment table.
        assertTrue(q.db.get_comments_for_aftd(aftd).stream().anyMatch(c -> c.getServer_comment_id() > 0
                && c.getComment_text().equals("The formula helped me")));

        // Someone else comments; the refresh icon brings it in.
        String login = post("/api/login.json", null, "login_type=2&user_handle=aftd.done&passcode=4680");
        // The regex keeps only the hex digits of the reply's token field. A reply without that
        // field would pass through unchanged.
        String token = login.replaceAll(".*\"token\":\"([0-9a-f]+)\".*", "$1");
        // The other user's comment uses the slide's aftd id for both aftd_id and question_id.
        post("/api/post_comments.json", token, "{\"aftd_id\":" + aftd + ",\"question_id\":" + aftd
                + ",\"comment_text\":\"Watch it twice\",\"app_timestamp\":1}");
        // Refresh fetches comments in the background. The test waits for the other comment in the
        // local table, then idles so the list redraws from it.
        tap(slide, R.id.refresh_comment);
        AppDriver.waitFor(() -> q.db.get_comments_for_aftd(aftd).stream().anyMatch(c -> c.getComment_text().equals("Watch it twice")));
        AppDriver.idle();
        List<String> shown = new java.util.ArrayList<>();
        // Starting at 1 skips the adapter's first item and collects only comment texts.
        for (int i = 1; i < comments.getAdapter().getCount(); i++) {
            shown.add(((CommentClass) comments.getAdapter().getItem(i)).getComment_text());
        }
        assertTrue(shown.toString(), shown.contains("Watch it twice") && shown.contains("The formula helped me"));
        // The label is checked against the count stored in preferences after the refresh, not
        // against a fixed number.
        int n = q.prefs.get_AFTD_COMMENTCOUNT(aftd);
        assertEquals(n + " Comments", text(slide, R.id.question_comments));
        // A row of the list: the writer's letter, and the user's own comments highlighted.
        View row = comments.getAdapter().getView(1 + shown.indexOf("The formula helped me"), null, comments);
        assertEquals("K", text(row, R.id.row_comment_icon));
        // The user's own rows use blue_trans_50 as a ColorDrawable background. Any other drawable
        // type would throw ClassCastException here.
        assertEquals(row.getResources().getColor(R.color.blue_trans_50), ((ColorDrawable) row.findViewById(R.id.row_comment_rl).getBackground()).getColor());
    }

    @Test
    public void likesAndCommentsMadeOfflineAreSentLater() {
        QuestionScreen q = QuestionScreen.open();
        View slide = q.page(SLIDE);
        // Viewing the slide sends it as answered; that answer and its comment fetch end before the test goes offline.
        AppDriver.finishCalls();
        // Saved so the same network info can be restored after the offline part.
        NetworkInfo online = network().getActiveNetworkInfo();
        // With no active network the like and the comment are queued instead of sent.
        shadowOf(network()).setActiveNetworkInfo(null);
        tap(slide, R.id.question_likes);
        ((EditText) slide.findViewById(R.id.comment_text)).setText("Offline note");
        tap(slide, R.id.buttonSend);
        // The like is recorded locally at once, even offline.
        assertTrue(q.prefs.get_AFTD_IS_LIKED_BY_ME(q.question(SLIDE).getAftd_id()));
        // Exactly one row per action, still in state 0 (waiting).
        assertEquals(List.of(0), q.syncStates("post_question_like"));
        assertEquals(List.of(0), q.syncStates("post_comment"));
        // Back online, the next visit to the questions sends what waited.
        shadowOf(network()).setActiveNetworkInfo(online);
        // The controller replays onPause and onResume without recreating the activity. Both queues
        // must then reach state 1.
        q.controller.pause().resume();
        q.waitSent("post_question_like");
        q.waitSent("post_comment");
    }

    /**
     * Native graphics mode lets the screenshot be drawn into a real bitmap and saved as a file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportAnIssueSendsTheScreenshotAndTheReport() throws Exception {
        QuestionScreen q = QuestionScreen.open();
        q.page(0);
        // Without storage access the button asks for it first.
        ShadowAlertDialog.reset();
        q.activity.findViewById(R.id.report_button).performClick();
        // The last permission request must include WRITE_EXTERNAL_STORAGE, and no dialog may show
        // yet.
        assertTrue(java.util.Arrays.asList(shadowOf(q.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Granting through the application shadow lets the second click pass the permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        q.activity.findViewById(R.id.report_button).performClick();
        AppDriver.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A positive tap with the text still empty leaves the dialog open. After text is entered,
        // the same tap closes it and queues the report.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("The picture does not load");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, q.syncStates("report_issue").size());
        // Local image row 1 is read as the screenshot's file path. The file's name is reused below
        // to find the upload.
        String shot = q.db.get_AG_image_for_rowid(1);
        // The queue uploads the screenshot through the upload service, then posts the report with its address.
        AppDriver.waitFor(() -> {
            // Robolectric only records started services, so each poll runs any pending
            // UploadService intent by hand through create and startCommand. It then advances the
            // main looper by 500 ms.
            Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (upload != null) {
                Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The wait ends once the single report row has state 1.
            return q.syncStates("report_issue").equals(List.of(1));
        });
        assertFalse("screenshot removed once sent", new File(shot).exists());
        // The upload address is rebuilt from the report folder, the user id and the screenshot's
        // name, encoded except for slashes. It must answer 200.
        HttpURLConnection uploaded = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url") + "/uploads/"
                + Uri.encode("ag-mobileapp-android/ag/report_issue images/" + q.prefs.get_USER_ID() + "/" + new File(shot).getName(), "/")).openConnection();
        assertEquals(200, uploaded.getResponseCode());
    }

    @Test
    public void shareSendsAPictureOfTheQuestion() {
        QuestionScreen q = QuestionScreen.open();
        // Page 2 is the old-format choice question with pictures.
        q.page(2);
        q.activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(q.activity).getNextStartedActivity();
        // The share button starts a chooser that wraps an ACTION_SEND of an image with text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("I love this cool problem."));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is passed as a content URI under the app's provider authority, with a path
        // ending in /2.png.
        assertEquals("com.brinovik.ahaguru.provider", picture.getAuthority());
        assertTrue(picture.getPath().endsWith("/2.png"));
    }

    @Test
    public void scribblePadSlidesInTakesInkAndClears() {
        QuestionScreen q = QuestionScreen.open();
        View pad = q.activity.findViewById(R.id.scribble_layout);
        // 700 ms of looper time lets the slide animation run. The pad starts shifted away
        // (non-zero translationX).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNotEquals(0f, pad.getTranslationX(), 0f);
        // The arrow slides the pad fully in, to translationX 0.
        q.activity.findViewById(R.id.scribble_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(0f, pad.getTranslationX(), 0f);

        SignaturePad ink = q.activity.findViewById(R.id.signature_pad);
        // One stroke of down, move and up events, all sharing one down time, leaves ink on the
        // pad. clear_pad then empties it.
        long t = SystemClock.uptimeMillis();
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 80, 0));
        assertFalse(ink.isEmpty());
        q.activity.findViewById(R.id.clear_pad).performClick();
        assertTrue(ink.isEmpty());

        // Back closes the pad first, then the screen.
        q.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The first press only slides the pad out. The activity keeps running and the pad's
        // translationX is non-zero again.
        assertFalse(q.activity.isFinishing());
        assertNotEquals(0f, pad.getTranslationX(), 0f);
        q.activity.onBackPressed();
        // With the pad closed, the second press finishes the activity.
        assertTrue(q.activity.isFinishing());
    }
}
