package com.brinovik.lesson;

import static com.brinovik.lesson.LessonUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Issue 14's jobs: the slide player on a downloaded lesson, its questions, tests, bookmarks, sync, feedback, classroom. */
@RunWith(AppTestRunner.class)
public class SlidesTest {
    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

    static Activity element(String name) {
        return openElement(openLesson(sections(), "Sound", 304), name);
    }

    /**
     * An element's content slides from the downloaded pack: text, image (zoom), KaTeX, PDF, audio, inline, streamed and
     * downloaded video; each viewed slide is stored as seen and completes the element.
     */
    @Test
    public void contentSlidesPlay() {
        Activity slides = element("Explore");
        View first = page(slides, 0);
        assertNotNull(find(first, "Sound is made by vibrating objects."));
        assertNotNull(find(first, "Remember: sound needs a medium."));
        View image = first.findViewById(R.id.dynamic_image);
        image.performClick();
        AppDriver.idle();
        assertEquals(View.VISIBLE, slides.findViewById(R.id.container).getVisibility());
        slides.onBackPressed();
        AppDriver.idle();
        assertTrue(shadowOf((android.webkit.WebView) first.findViewById(R.id.dynamic_mathview)).getLastLoadDataWithBaseURL().data
                .contains("v = f \\lambda"));

        first.findViewById(R.id.dynamic_thumbnail_image).performClick();
        Intent pdf = shadowOf(slides).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content", pdf.getData().getScheme());
        first.findViewById(R.id.dynamic_audio_play_pause).performClick();
        Intent audio = shadowOf(app()).getNextStartedService();
        assertEquals(com.brinovik.lesson.general.LessonCommon.getLessonPath(304) + "bell.wav", audio.getStringExtra("audio_file_name"));
        assertEquals(com.brinovik.lesson.general.PlayAudioService.ACTION_PLAY_PAUSE, audio.getStringExtra("action"));
        assertTrue(new java.io.File(audio.getStringExtra("audio_file_name")).exists());

        View second = page(slides, 1);
        second.findViewById(R.id.full_screen_button).performClick();
        assertEquals("ehUIlhKhzDA", shadowOf(slides).getNextStartedActivity().getStringExtra("videoid"));
        View thumbnail = second.findViewById(R.id.dynamic_thumbnail_image);
        thumbnail.performClick();
        assertEquals("7Il6ZbkS1Tk", shadowOf(slides).getNextStartedActivity().getStringExtra("videoid"));
        second.findViewById(R.id.download_layout).performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(find(ask.getWindow().getDecorView(), "Do you want to download this video?"));
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        java.io.File video = new java.io.File(com.brinovik.lesson.general.LessonCommon.getLessonPath(304) + "fork.mp4");
        AppDriver.waitFor(() -> second.findViewById(R.id.download_icon).getVisibility() == View.VISIBLE && video.exists());
        thumbnail.performClick();
        Intent play = shadowOf(slides).getNextStartedActivity();
        assertEquals(video.getPath(), play.getStringExtra("video_path"));
        assertEquals(com.brinovik.lesson.player.VideoPlayerActivity.class, AppDriver.start(play).getClass());

        int esm = esm(501, 304, 3041);
        assertEquals(List.of(true, true), db().getElementCompletionArrayFromDB(mapping(501, 304), 3041));
        assertEquals(1, db().getResponseFromDB(esm, 30412, 2).getViewStatus());
        AppDriver.waitFor(() -> db().getUnsyncdResponseFromDB(esm) == null);
    }
}
