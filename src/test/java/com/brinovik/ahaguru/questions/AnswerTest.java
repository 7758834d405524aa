/*
 * Opens the day's questions through QuestionScreen, which exposes the pager, activity, controller,
 * preferences, database and server helpers. It checks how each question format is drawn and how
 * seeing pages changes the badge count and answer statuses. It also covers how answers are graded,
 * stored, sent and rewarded with the treasure box, and how empty answers and a closed day are
 * refused. The main looper clock is advanced by hand, so delayed fades and activity starts happen
 * at known points.
 */
package com.brinovik.ahaguru.questions;

import static com.brinovik.ahaguru.questions.QuestionScreen.optionButton;
import static com.brinovik.ahaguru.questions.QuestionScreen.tap;
import static com.brinovik.ahaguru.questions.QuestionScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.animation.TreasureBoxActivity;
import com.brinovik.ahaguru.customviews.KatexView;
import com.brinovik.ahaguru.imageviewer.DetailsFragment;
import com.brinovik.ahaguru.model.Answer;
import com.brinovik.ahaguru.model.DailyStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The day's questions: the pager, answering them, and the checks on an answer. */
@RunWith(AppTestRunner.class)
public class AnswerTest {

    /**
     * Returns the HTML last loaded into a KatexView through loadDataWithBaseURL, as recorded by
     * the WebView shadow.
     */
    private static String katex(View view) {
        return shadowOf((KatexView) view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Advances the paused main looper by the given milliseconds, running whatever falls due in
     * that time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pagerShowsEachFormatAndCountsTheViews() {
        QuestionScreen q = QuestionScreen.open();
        assertEquals(5, q.pager.getAdapter().getCount());
        // New format: header, text, image and a KaTeX formula from the content list, then the options.
        View first = q.page(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.aftd_author_logo).getVisibility());
        // The type label depends on the subject: a Physics question shows "Think", any other
        // subject shows "Puzzle".
        assertEquals("Physics".equals(text(first, R.id.aftd_subject)) ? "Think" : "Puzzle", text(first, R.id.aftd_type));
        View content = first.findViewById(R.id.question_container);
        assertTrue(((TextView) content.findViewById(R.id.dynamic_text)).getText().toString().trim().endsWith("?"));
        // The formula view must carry the content list's third entry, index 2, as well as the
        // KaTeX script.
        assertTrue(katex(content.findViewById(R.id.dynamic_mathview)).contains(
                q.question(0).getQuestionMainNewFormat().getQuestionTextNewFormat().getContent_array().get(2).getContent()));
        assertTrue(katex(content.findViewById(R.id.dynamic_mathview)).contains("katex.min.js"));
        // The image opens the picture viewer once drawn.
        View picture = content.findViewById(R.id.dynamic_image);
        // Drawing onto a 1 by 1 bitmap comes first, because the image opens the viewer only once
        // drawn.
        picture.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
        picture.performClick();
        AppDriver.idle();
        DetailsFragment image = (DetailsFragment) q.activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(image.getArguments().getString("url")
                .startsWith(System.getProperty("ahaguru.content_url") + "/mobileapp_content/aftd/90"));
        // Popping the back stack removes the viewer, so the pager is in front again for the next
        // checks.
        q.activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(q.question(0).getQuestionMainNewFormat().getOption().get(1).getText(), text(first, R.id.op2));
        // This question has fewer than five options, so the fifth option row is hidden.
        assertEquals(View.GONE, first.findViewById(R.id.op5_selection_layout).getVisibility());
        // First page seen: one of five off the launcher badge.
        assertEquals(4, q.prefs.get_BADGE_COUNT());

        // Old format: text and picture of question_main.
        View old = q.page(2);
        assertEquals(View.VISIBLE, old.findViewById(R.id.question_text).getVisibility());
        assertTrue(text(old, R.id.question_text).startsWith("Which"));
        assertEquals(View.VISIBLE, old.findViewById(R.id.question_image).getVisibility());

        // A slide: a video thumbnail and a formula, no answer to give; seeing it marks it "v".
        View slide = q.page(3);
        assertEquals("Vikram Rao", text(slide, R.id.aftd_author_text));
        assertEquals(View.VISIBLE, slide.findViewById(R.id.dynamic_thumbnail_image).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.bottom_layout_submit).getVisibility());
        // Reaching the slide alone sets its status to "v".
        assertEquals("v", q.prefs.get_USER_ANS_STATUS()[3]);

        // Options written in KaTeX.
        View formulas = q.page(4);
        assertEquals(View.GONE, formulas.findViewById(R.id.op1).getVisibility());
        assertTrue(katex(formulas.findViewById(R.id.op2_mathview)).contains(q.question(4).getQuestionMainNewFormat().getOption().get(1).getText()));
        assertEquals(View.GONE, formulas.findViewById(R.id.op4_selection_layout).getVisibility());
        // Page 1 was never opened because the test jumped from page 0 to page 2, so it stays
        // false; four pages seen leaves the badge at 5 - 4 = 1.
        assertEquals(Arrays.asList(true, false, true, true, true), Arrays.asList(q.prefs.get_VIEW_STATUS()));
        assertEquals(1, q.prefs.get_BADGE_COUNT());

        // Leaving the screen hands in the seen slide.
        q.controller.pause();
        assertEquals("c", q.prefs.get_USER_ANS_STATUS()[3]);
        q.waitSent("user_submit");
    }

    @Test
    public void rightAnswerIsStoredSentAndOpensTheTreasureBox() {
        QuestionScreen q = QuestionScreen.open();
        // Question coins plus lesson coins; the treasure box receives this sum as previous_score.
        long coinsBefore = q.prefs.get_USER_STAT_TOTAL_COINS() + q.prefs.get_USER_STAT_TOTAL_LESSON_COINS();
        int key = Integer.parseInt(q.question(0).getQuestionMainNewFormat().getQuestionTextNewFormat().getCorrectAnswer());
        // Maps the 1-based answer key to a letter; for example, key 3 gives "C".
        String letter = "ABCD".substring(key - 1, key);
        View page = q.page(0);
        tap(page, optionButton(key));
        tap(page, R.id.confirm_button);

        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout_submit).getVisibility());
        assertEquals("\u263A CONGRATS!", text(page, R.id.commentmsg));
        assertEquals("Your answer " + letter + " is correct", text(page, R.id.answeredcmt));
        assertEquals(page.getResources().getColor(R.color.ques_correct), ((ColorDrawable) page.findViewById(R.id.anslayout).getBackground()).getColor());
        Answer stored = q.db.getUserResponse(q.question(0).getAftd_id());
        assertEquals(letter, stored.getAnswer());
        assertEquals(3, stored.getScore());
        DailyStatistics today = q.db.getDaiilyStatistics(q.db.getAFTDQuestion().getAftd_date());
        assertEquals(1, today.getQuestionAttempted());
        assertEquals(1, today.getSuccessfulAttempts());
        assertEquals(4, today.getQuestionMissed());
        assertEquals(coinsBefore + 3, q.prefs.get_USER_STAT_TOTAL_COINS());
        assertEquals("c", q.prefs.get_USER_ANS_STATUS()[0]);
        q.waitSent("user_submit");

        // After the result has faded in, the treasure box shows the coins won.
        idleFor(700);
        Intent box = shadowOf(q.activity).getNextStartedActivityForResult().intent;
        assertEquals(TreasureBoxActivity.class.getName(), box.getComponent().getClassName());
        assertEquals(3, box.getIntExtra("coins_for_the_question", 0));
        assertTrue(box.getBooleanExtra("result", false));
        assertEquals(coinsBefore, box.getLongExtra("previous_score", -1));
        // The box plays two sounds; this host has no decoder, so the players get a plain media description.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<TreasureBoxActivity> treasure = Robolectric.buildActivity(TreasureBoxActivity.class, box).setup();
        assertEquals(String.valueOf(coinsBefore), ((TextView) treasure.get().findViewById(R.id.score_count)).getText().toString());
        // 2600 ms, a tap on the box, then 5000 ms let the count run up from the old total to the
        // old total plus 3, after which the box finishes with RESULT_OK.
        idleFor(2600);
        treasure.get().findViewById(R.id.full_layout).performClick();
        idleFor(5000);
        assertEquals(String.valueOf(coinsBefore + 3), ((TextView) treasure.get().findViewById(R.id.score_count)).getText().toString());
        assertTrue(treasure.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(treasure.get()).getResultCode());
    }

    @Test
    public void fillInRangeAndWrongChoiceAreGradedHereAndOnTheServer() throws Exception {
        // A seed user only this test answers with, so the server's totals are this test's own.
        QuestionScreen q = QuestionScreen.open("aftd.grader", "5791");
        // The accepted answer range comes from the question's answer format.
        String[] range = {q.question(1).getQuestionMainNewFormat().getAnswerFormat().getRange1(),
                q.question(1).getQuestionMainNewFormat().getAnswerFormat().getRange2()};
        // Takes the point three quarters of the way from range1 to range2; for example, range 2 to
        // 6 gives (2 + 18) / 4 = 5.0, and the confirmation must echo that text.
        String inRange = String.valueOf((Double.parseDouble(range[0]) + Double.parseDouble(range[1]) * 3) / 4);
        View fillIn = q.page(1);
        assertFalse(text(fillIn, R.id.prefix_text).isEmpty());
        ((EditText) fillIn.findViewById(R.id.answer_edit)).setText(inRange);
        tap(fillIn, R.id.confirm_button);
        assertEquals("Your answer " + inRange + " is correct", text(fillIn, R.id.answeredcmt));
        assertFalse(fillIn.findViewById(R.id.answer_edit).isEnabled());

        View choice = q.page(2);
        int key = Integer.parseInt(q.question(2).getQuestionMain().getQuestionText().getCorrectAnswer());
        // Any option other than the key counts as wrong: option 2 when the key is 1, otherwise
        // option 1.
        int wrong = key == 1 ? 2 : 1;
        tap(choice, optionButton(wrong));
        tap(choice, R.id.confirm_button);
        assertEquals("\uD83D\uDE14 Oops!", text(choice, R.id.commentmsg));
        assertEquals("Your Answer: " + "ABCD".charAt(wrong - 1), text(choice, R.id.answered));
        assertEquals("Correct Answer: " + "ABCD".charAt(key - 1), text(choice, R.id.comment));
        // Only the two answered pages change: the fill-in becomes "c" and the wrong choice becomes
        // "w".
        assertEquals(Arrays.asList("u", "c", "w", "u", "u"), Arrays.asList(q.prefs.get_USER_ANS_STATUS()));
        assertEquals(0, q.db.getUserResponse(q.question(2).getAftd_id()).getScore());
        idleFor(700);
        List<String> started = new java.util.ArrayList<>();
        // Drains every started activity; the single treasure box with 2 coins shows the wrong
        // answer started no box of its own.
        for (Intent i; (i = shadowOf(q.activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName() + ":" + i.getIntExtra("coins_for_the_question", -1));
        }
        assertEquals(List.of(TreasureBoxActivity.class.getName() + ":2"), started);

        // The server checked both answers against its keys.
        q.waitSent("user_submit");
        // One sync state per submitted answer.
        assertEquals(2, q.syncStates("user_submit").size());
        String stats = q.get("/api/home.json");
        // This user's server totals count 2 coins, two attempts, one success and one failure.
        assertTrue(stats, stats.contains("\"total_coins\":2,"));
        assertTrue(stats, stats.contains("\"total_question_attempted\":2,\"total_successful_attempts\":1,\"total_failure_attempts\":1"));
    }

    @Test
    public void emptyAnswersAndAClosedDayAreRefused() {
        QuestionScreen q = QuestionScreen.open();
        View choice = q.page(0);
        tap(choice, R.id.confirm_button);
        // Confirming with no option chosen shows a dialog instead of grading.
        assertEquals("Please select any option to confirm", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        View fillIn = q.page(1);
        ((EditText) fillIn.findViewById(R.id.answer_edit)).setText("  ");
        tap(fillIn, R.id.confirm_button);
        assertEquals("Please enter a valid answer", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Neither refused answer queued a submit.
        assertTrue(q.syncStates("user_submit").isEmpty());

        // The home screen has started a later day while this screen stayed open: the old day takes no answers.
        q.prefs.set_HOME_LAST_LAUNCH_DATE("2999-01-01");
        choice = q.page(0);
        tap(choice, optionButton(1));
        // On a closed day, tapping an option shows a toast and finishes the screen; a confirm
        // after that stores nothing and the status stays "u".
        assertEquals("This AFTD is closed. Try today's AFTD.", ShadowToast.getTextOfLatestToast());
        assertTrue(q.activity.isFinishing());
        tap(choice, R.id.confirm_button);
        assertNull(q.db.getUserResponse(q.question(0).getAftd_id()));
        assertEquals("u", q.prefs.get_USER_ANS_STATUS()[0]);
    }
}
