/*
 * Every test starts signed in, and the @Before step waits until the YouTube key is stored and the
 * feed shows its quick-check card. Helpers find views by the start of their shown text or by id,
 * tap the nearest ancestor that takes clicks, and start the activity that tap asked for through
 * AppDriver. Playback is simulated by moving the main looper's clock forward with play, so player
 * progress and the screens closing follow that virtual time, not wall time. quickCheckVideos waits
 * for the slide's image and every thumbnail, so later taps land on loaded tiles.
 */
package com.brinovik.ahaguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.home.SlideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video and web players, reached from the home feed, its quick-check slides and the questions' solutions. */
@RunWith(AppTestRunner.class)
public class PlayersTest {
    /**
     * The home screen from the passcode sign-in, set again before each test.
     */
    private Activity home;

    /**
     * Both waits are needed: the YouTube key arrives on its own call after sign-in, and a feed
     * video tapped while the key is empty fails instead of opening the player.
     */
    @Before
    public void signIn() {
        home = AppDriver.signIn("player.student", "9753");
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // The prefs helper is built once and read on each poll, so the key check sees what the app
        // stores meanwhile.
        AppDriver.waitFor(() -> !prefs.get_YOUTUBE_KEY().isEmpty()
                && find(home.getWindow().getDecorView(), "Quick check") != null);
    }

    /**
     * Depth-first search in layout order for the first visible TextView whose text starts with the
     * given prefix, so a label such as "Quick check" matches a longer title. A hidden view is
     * skipped together with all its children, and null comes back when nothing matches.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // startsWith, not equals, is the reason the prefix form works; the first hit in layout
        // order wins when several views share the prefix.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or its nearest parent that takes taps); returns what it opened. */
    private static Activity tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        // The text view itself often has no listener; the tap goes to the first ancestor that has
        // one, as a touch on a list row would.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
        // AppDriver.next throws if the tap started no activity, so a missed tap fails here.
        return AppDriver.next(screen);
    }

    /**
     * idleFor runs every task posted to the main looper that falls due within the span, so a
     * player's timers fire as if that much time had passed, with no real waiting.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void feedVideoPlaysInTheYouTubePlayerUntilItEnds() {
        YouTubeVideo player = (YouTubeVideo) tap(home, "Why is the sky blue?");
        assertEquals("ehUIlhKhzDA", player.getIntent().getStringExtra("videoid"));
        assertEquals("standin-youtube-key", player.getIntent().getStringExtra("youtubekey"));
        // Lets the player's setup posted to the main looper run, so mPlayer exists before the
        // clock is moved.
        AppDriver.idle();
        assertNotNull(player.mPlayer);
        play(60_000);
        // After 60 000 ms of looper time the player's position has reached at least a minute and
        // the screen is still open.
        assertTrue(player.mPlayer.getCurrentTimeMillis() >= 60_000);
        assertFalse(player.isFinishing());
        // A further 300 000 ms, 360 000 ms in all, carries playback past the video's end, which
        // closes the screen.
        play(300_000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theYouTubePlayerNeedsItsKeyAndTheNetwork() {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // The same climb to a clickable ancestor as in tap, done by hand because tap would demand
        // that an activity starts.
        View video = find(home.getWindow().getDecorView(), "Why is the sky blue?");
        while (!video.hasOnClickListeners()) {
            video = (View) video.getParent();
        }
        // Without the key the tap fails and fetches it; offline it fails too.
        prefs.set_YOUTUBE_KEY("");
        // With the key emptied, the tap shows the error toast, starts nothing and fetches the key
        // again.
        video.performClick();
        AppDriver.idle();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Waits for that refetch before the offline case, so the second failure comes from the
        // network and not from the key.
        AppDriver.waitFor(() -> "standin-youtube-key".equals(prefs.get_YOUTUBE_KEY()));
        // A null active network makes the app's connectivity check see no network.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        video.performClick();
        AppDriver.idle();
        assertEquals("Check the network connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    /**
     * The feed's quick check, which opens on its slide with the videos; returns the slide screen once the slide's
     * image and its video tiles' thumbnails have come from the server.
     */
    private Activity quickCheckVideos() {
        // The card opens the slide screen straight on the slide that holds the videos.
        Activity slides = tap(home, "Quick check");
        View slide = slides.getWindow().getDecorView();
        assertNotNull(find(slide, "Watch light bend"));
        AppDriver.waitForPicture(slide.findViewById(R.id.dynamic_image));
        // Every thumbnail is waited for, not only the first, because the tests tap either the
        // first or the last one.
        for (View thumbnail : withId(slide, R.id.dynamic_thumbnail_image, new ArrayList<>())) {
            AppDriver.waitForPicture((ImageView) thumbnail);
        }
        return slides;
    }

    /**
     * Collects every view with the id, in layout order, into out and returns the same list. Unlike
     * find it also walks hidden views.
     */
    private static List<View> withId(View root, int id, List<View> out) {
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                withId(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    @Test
    public void slideVideoPlaysInlineAndGoesFullScreen() {
        Activity slides = quickCheckVideos();
        // The first inline player in layout order; the tests assume the slide has at least one,
        // since get(0) throws on an empty list.
        View inline = withId(slides.getWindow().getDecorView(), R.id.youtube_player_view, new ArrayList<>()).get(0);
        assertTrue(inline instanceof com.flipkart.youtubeview.YouTubePlayerView);
        // The slide screen holds the inline player in playerContainer; going full screen must
        // clear it, as checked below.
        assertNotNull(((SlideActivity) slides).playerContainer);
        withId(slides.getWindow().getDecorView(), R.id.full_screen_button, new ArrayList<>()).get(0).performClick();
        AppDriver.idle();
        Activity full = AppDriver.next(slides);
        assertEquals(YouTubeVideo.class, full.getClass());
        assertEquals("AhaInline01", full.getIntent().getStringExtra("videoid"));
        assertEquals(null, ((SlideActivity) slides).playerContainer);
    }

    @Test
    public void timeFramesPlayOneAfterAnother() {
        Activity slides = quickCheckVideos();
        List<View> thumbnails = withId(slides.getWindow().getDecorView(), R.id.dynamic_thumbnail_image, new ArrayList<>());
        // The last thumbnail is the tile whose player plays clip segments one after another.
        thumbnails.get(thumbnails.size() - 1).performClick();
        AppDriver.idle();
        Activity player = AppDriver.next(slides);
        assertEquals(YouTubeVideoTimeFrame.class, player.getClass());
        // 10 s of the first clip (10-20 s), then 5 s of the second (30-35 s), then the screen closes.
        play(14_000);
        assertFalse(player.isFinishing());
        // 2 000 ms more gives 16 000 ms, past the 15 000 ms that both segments last, so the screen
        // is closing.
        play(2_000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void vimeoSlideVideoPlaysInTheWebPlayer() {
        Activity slides = quickCheckVideos();
        // The first thumbnail opens a Vimeo video, which plays in the web player rather than a
        // YouTube screen.
        withId(slides.getWindow().getDecorView(), R.id.dynamic_thumbnail_image, new ArrayList<>()).get(0).performClick();
        AppDriver.idle();
        Activity player = AppDriver.next(slides);
        assertEquals(WebPlayerActivity.class, player.getClass());
        ShadowWebView web = shadowOf((WebView) player.findViewById(R.id.webView));
        assertEquals("https://player.vimeo.com/video/76979871?autopause=0&autoplay=1", web.getLastLoadedUrl());
        // The web player sends a Referer header with the load; this test expects the tutor host
        // set in the test settings.
        assertEquals("http://tutor.example", web.getLastAdditionalHttpHeaders().get("Referer"));
    }

    /** The question page the pager shows (its adapter marks it visible to the user). */
    private static View currentPage(Activity questions) {
        // Scans the fragments the activity's manager holds and returns the view of the first one
        // marked visible to the user that has a view; with none it fails the test.
        for (Fragment page : ((FragmentActivity) questions).getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void solutionVideoPlaysInTheWebPlayersYouTubePage() throws Exception {
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // Waits until the app no longer reports being offline since the day began, before the
        // questions are opened.
        AppDriver.waitFor(() -> !prefs.get_IS_OFFLINE_SINCE_DAY_START());
        ((View) home.findViewById(R.id.questions_status_layout).getParent()).performClick();
        Activity questions = AppDriver.next(home);
        // The day's second question is a fill-in whose solution video plays in the web player (video mode 0).
        ((ViewPager) questions.findViewById(R.id.fragment_pager)).setCurrentItem(1);
        AppDriver.idle();
        View page = currentPage(questions);
        ((EditText) page.findViewById(R.id.answer_edit)).setText("7");
        page.findViewById(R.id.confirm_button).performClick();
        AppDriver.idle();
        page.findViewById(R.id.solution_video).performClick();
        AppDriver.idle();
        // The start is read by hand, not through AppDriver.next, so the test keeps the
        // ActivityController and can destroy the player later.
        Intent opened = shadowOf(questions).getNextStartedActivity();
        assertEquals(WebPlayerActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<WebPlayerActivity> controller = Robolectric.buildActivity(WebPlayerActivity.class, opened).setup();
        WebPlayerActivity player = controller.get();
        assertEquals("youtube", player.getIntent().getStringExtra("mode"));
        String videoId = player.getIntent().getStringExtra("videoid");
        assertTrue(videoId, videoId.startsWith("AhaSol"));

        ShadowWebView web = shadowOf((WebView) player.findViewById(R.id.webView));
        assertEquals("file:///android_asset/ytplayer.html", web.getLastLoadedUrl());
        // A second of looper time leaves the page URL unchanged: the video is sent only after
        // onPageFinished, not after a timer.
        play(1_000);
        assertEquals("file:///android_asset/ytplayer.html", web.getLastLoadedUrl());
        // The video id goes to the page once the page has loaded, however long that takes.
        web.getWebViewClient().onPageFinished((WebView) player.findViewById(R.id.webView), "file:///android_asset/ytplayer.html");
        // onPageFinished is called by hand because Robolectric's WebView loads no page; that call
        // alone sends the video id to the page as a javascript: URL.
        assertEquals("javascript:m_loadVideo('" + videoId + "')", web.getLastLoadedUrl());
        // The page defines what the activity calls.
        String html = new String(player.getAssets().open("ytplayer.html").readAllBytes(), StandardCharsets.UTF_8);
        // Each function the activity calls through javascript: URLs must be defined in the bundled
        // page, or the calls would fail silently in the WebView.
        for (String function : new String[]{"m_loadVideo(id)", "m_playVideo()", "m_stopVideo()"}) {
            assertTrue(function, html.contains("function " + function));
        }
        // Destroying the player is what sends the stop call to the page.
        controller.destroy();
        assertEquals("javascript:m_stopVideo()", web.getLastLoadedUrl());
    }
}
