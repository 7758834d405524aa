/*
 * Signs in as the seed user and walks the home feed's nine blocks, checking what each shows and
 * where each tap goes. Blocks are addressed by their index in the feed container: 0 banner pager,
 * 2 video, 3 courses carousel, 4 teachers, 5 books carousel, 6 explore, 7 highlighted olympiad
 * block, 8 school lessons. Taps go through tap, which clicks, runs the main looper and takes the
 * next intent the home activity started, so each check sees only that tap's result. row and texts
 * are static so DayStartTest can find carousel rows by their shown title too.
 */
package com.brinovik.ahaguru.featured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.YouTubeVideo;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.profile.WebviewActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.lesson.home.CourseDetailActivity;
import com.brinovik.lesson.home.SlideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home feed after sign-in (seed user 1001, class 8): its blocks, taps, buttons and filters. */
@RunWith(AppTestRunner.class)
public class HomeFeedTest {

    /**
     * Set by openHome for each test; tap reads its started intents.
     */
    private Activity home;
    /**
     * The feed's container, whose children are the blocks by index.
     */
    private LinearLayout feed;

    /** Signs in and waits for the nine seed blocks: banner, AFTD, video, courses, teachers, books, explore, olympiad, school. */
    private void openHome() {
        home = AppDriver.signIn();
        feed = home.findViewById(R.id.featured_content_container);
        AppDriver.waitFor(() -> feed.getChildCount() == 9);
    }

    /**
     * Runs pending main-thread work first so bindings have finished, then collects the shown texts
     * under view through AppDriver.texts.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        AppDriver.idle();
        AppDriver.texts(view, out);
        return out;
    }

    /** The row of a carousel block whose title is shown. */
    static View row(View block, String title) {
        // Only attached RecyclerView children are searched, not every adapter item, and the title
        // must match one collected text exactly; otherwise the AssertionError lists the texts that
        // were found.
        RecyclerView list = block.findViewById(R.id.carousel_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /**
     * Returns null when the click started nothing.
     */
    private Intent tap(View view) {
        view.performClick();
        AppDriver.idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Compares the started component's class name; a null intent fails with "nothing started"
     * rather than a NullPointerException.
     */
    static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void feedIsDrawnFromTheServerThenFromTheCache() {
        openHome();
        List<String> shown = texts(feed);
        for (String s : new String[]{"Aha for the day", "Why is the sky blue?", "Courses and free lessons", "Physics for Class 8",
                "Meet the teachers", "Dr. Vikram Rao", "Books and guides", "Explore", "Olympiad guide", "Olympiad corner", "School lessons"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // The banner: two pages with dots, turning by itself.
        ViewPager banner = feed.getChildAt(0).findViewById(R.id.ad_pager);
        assertEquals(2, banner.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, banner.getCurrentItem());
        // A video item shows its play mark; the highlighted block takes its colour from bg_color; the carousels their rows.
        assertEquals(View.VISIBLE, feed.getChildAt(2).findViewById(R.id.play_icon).getVisibility());
        // The expected value is an opaque ARGB int compared with the GradientDrawable's default
        // colour.
        assertEquals(0xFFFFF176, ((android.graphics.drawable.GradientDrawable) feed.getChildAt(7).findViewById(R.id.block_container)
                .getBackground()).getColor().getDefaultColor());
        assertEquals(2, ((RecyclerView) feed.getChildAt(3).findViewById(R.id.carousel_list)).getAdapter().getItemCount());
        // All nine blocks from the first load are stored in the database.
        assertEquals(9, DatabaseHelper.getInstance(home).getFeaturedContentFromDB().getFeaturedBlocks().size());

        // The next start draws the stored blocks at once; the server has nothing newer.
        Activity again = AppDriver.start(new Intent(home, FeaturedHomeActivity.class));
        LinearLayout cached = again.findViewById(R.id.featured_content_container);
        assertEquals(9, cached.getChildCount());
        assertTrue(texts(cached).contains("Olympiad corner"));
    }

    @Test
    public void itemTapsGoWhereTheirTypeSays() {
        openHome();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // Video intents carry the key, so the test waits until the preference holds a real value
        // and not NO_PREF.
        AppDriver.waitFor(() -> prefs.get_YOUTUBE_KEY() != null && !prefs.get_YOUTUBE_KEY().equals("NO_PREF"));

        Intent video = tap(feed.getChildAt(2));
        assertOpens(YouTubeVideo.class, video);
        // The video intent carries the video id and the stored key as extras.
        assertEquals("ehUIlhKhzDA", video.getStringExtra("videoid"));
        assertEquals("standin-youtube-key", video.getStringExtra("youtubekey"));

        Intent web = tap(feed.getChildAt(6).findViewById(R.id.item1));
        assertOpens(WebviewActivity.class, web);
        assertEquals("https://www.tutor.example/olympiad", web.getStringExtra("url"));

        Intent slides = tap(feed.getChildAt(6).findViewById(R.id.item2));
        assertOpens(SlideActivity.class, slides);
        // The explore item opens slides in QR mode with the slide data passed as a string extra.
        assertTrue(slides.getBooleanExtra("mode_qr", false));
        assertTrue(slides.getStringExtra("data").contains("Light travels in straight lines."));

        Intent course = tap(row(feed.getChildAt(3), "Physics for Class 8"));
        assertOpens(CourseDetailActivity.class, course);
        // Both the local course id 501 and the web course id 9501 are passed.
        assertEquals(501, course.getIntExtra("courseid", 0));
        assertEquals(9501, course.getIntExtra("web_courseid", 0));

        Intent browser = tap(row(feed.getChildAt(5), "Science workbook 8"));
        // A book row opens an ACTION_VIEW intent with its link as data.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.tutor.example/books/science-8", browser.getDataString());

        ViewPager banner = feed.getChildAt(0).findViewById(R.id.ad_pager);
        List<String> opened = new ArrayList<>();
        // ViewPager children need not follow page order, so the results are sorted before
        // comparing; a page opens either a link as data or a video id extra.
        for (int i = 0; i < banner.getChildCount(); i++) {
            Intent page = tap(banner.getChildAt(i));
            opened.add(page.getDataString() != null ? page.getDataString() : page.getStringExtra("videoid"));
        }
        assertEquals(List.of("AhaBanner01", "https://www.tutor.example/olympiad-2025"), opened.stream().sorted().toList());

        // An item type this version doesn't know asks for an update.
        assertEquals(null, tap(row(feed.getChildAt(5), "Science lab 8-9")));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getMessage().toString().startsWith("Something new is here"));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("market://details?id=com.brinovik.ahaguru", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void actionButtonsAndClassFilters() {
        openHome();
        Intent buy = tap(row(feed.getChildAt(3), "Physics for Class 8").findViewById(R.id.actionbutton));
        assertOpens(WebviewActivity.class, buy);
        assertEquals("https://www.tutor.example/courses/501", buy.getStringExtra("url"));
        Intent read = tap(feed.getChildAt(6).findViewById(R.id.action_button));
        assertEquals("https://www.tutor.example/olympiad", read.getStringExtra("url"));

        // The books carousel opens on the user's class 8 and filters by the class picked.
        View books = feed.getChildAt(5);
        Spinner classes = books.findViewById(R.id.filter_spinner);
        // Five classes are offered, with "8" preselected from the user's class.
        assertEquals(5, classes.getAdapter().getCount());
        assertEquals("8", classes.getSelectedItem());
        RecyclerView list = books.findViewById(R.id.carousel_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Picking index 3 leaves two rows; texts lists each row's title and button text in order.
        classes.setSelection(3);
        AppDriver.idle();
        assertEquals(List.of("Science lab 8-9", "Try it in the new app", "Physics guide 9-10", "Get it"), texts(list));
        Intent guide = tap(row(books, "Physics guide 9-10"));
        assertEquals("https://www.tutor.example/books/physics-9-10", guide.getDataString());
        Intent getIt = tap(row(books, "Physics guide 9-10").findViewById(R.id.actionbutton));
        assertEquals("https://www.tutor.example/books/physics-9-10/buy", getIt.getDataString());

        // The highlighted block shows the first item of the class picked.
        View olympiad = feed.getChildAt(7);
        Spinner olympiadClasses = olympiad.findViewById(R.id.filter_spinner);
        assertEquals("8", olympiadClasses.getSelectedItem());
        // The level1 image opens the class 8 page; after picking index 0 it opens the class 7
        // page.
        assertEquals("https://www.tutor.example/olympiad/8", tap(olympiad.findViewById(R.id.level1_image)).getStringExtra("url"));
        olympiadClasses.setSelection(0);
        AppDriver.idle();
        assertEquals("https://www.tutor.example/olympiad/7", tap(olympiad.findViewById(R.id.level1_image)).getStringExtra("url"));
    }

    @Test
    public void roundItemOpensThePopup() {
        openHome();
        View teachers = feed.getChildAt(4);
        // The round teacher item starts PopupActivity; started from that intent it shows name,
        // subject and one information line, and the close icon finishes it.
        Intent popup = tap(teachers.findViewById(R.id.level4_image1));
        assertOpens(PopupActivity.class, popup);
        Activity shown = AppDriver.start(popup);
        assertEquals(List.of("Dr. Vikram Rao", "Physics", "20 years of teaching"), texts(shown.findViewById(R.id.title).getRootView()));
        shown.findViewById(R.id.close_icon).performClick();
        assertTrue(shown.isFinishing());

        // A teacher with one line of information only.
        Activity second = AppDriver.start(tap(teachers.findViewById(R.id.level4_image2)));
        // Only two texts appear when the teacher has no extra information line.
        assertEquals(List.of("Lata Menon", "Maths"), texts(second.findViewById(R.id.title).getRootView()));
    }

    @Test
    public void schoolLessonsTileOpensTheSchoolLessons() {
        openHome();
        // The whole school block at index 8 takes the click.
        assertOpens(com.brinovik.schoollesson.home.SchoolLessonList.class, tap(feed.getChildAt(8)));
    }

    @Test
    public void bottomButtonsLeadToCoursesGroupsInboxAndProfile() {
        openHome();
        assertOpens(com.brinovik.lesson.home.CourseMainPage.class, tap(home.findViewById(R.id.home_courses_button)));
        assertOpens(com.brinovik.group.home.Grouplist.class, tap(home.findViewById(R.id.home_groups_button)));
        assertOpens(com.brinovik.ahaguru.controllers.NotificationActivity.class, tap(home.findViewById(R.id.home_notifications_button)));
        // Profile starts no activity: it replaces the content inside home_container and hides the
        // bottom bar, and back restores both the bar and the feed.
        home.findViewById(R.id.home_profile_button).performClick();
        AppDriver.idle();
        assertTrue(texts(home.findViewById(R.id.home_container)).contains("Profile"));
        assertFalse(home.findViewById(R.id.home_bottom_bar).isShown());
        home.onBackPressed();
        AppDriver.idle();
        assertTrue(home.findViewById(R.id.home_bottom_bar).isShown());
        assertTrue(feed.isShown());
    }
}
