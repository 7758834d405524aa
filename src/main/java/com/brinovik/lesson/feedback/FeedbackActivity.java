/*
 * Builds a lesson's stored feedback form as views at run time and turns the user's answers into a
 * stored FeedbackResponse. For each question, onCreate adds a label and one answer view and keeps
 * the answer views in answerViews in question order. submit walks that list by the same index to
 * pair each answer with its question id. A choice question left unanswered stops the submit before
 * anything is stored.
 */
package com.brinovik.lesson.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.FeedbackAnswer;
import com.brinovik.lesson.lessonmodel.FeedbackForm;
import com.brinovik.lesson.lessonmodel.FeedbackQuestion;
import com.brinovik.lesson.lessonmodel.FeedbackResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import java.util.ArrayList;

/**
 * Shows the stored feedback form of a lesson (extras "courseid", 0 for a free lesson, and
 * "lessonid"). Submitting stores the answers, clears the pending-feedback ids, sends the unsynced
 * feedback and returns RESULT_OK; leaving without submitting returns RESULT_CANCELED.
 */
public class FeedbackActivity extends MixpanelActivity {

    private FeedbackForm form;
    private int courseId;
    private int lessonId;
    /**
     * One entry per question, in the order of form.getQuestions(); submit relies on index i
     * meaning the same question in both lists.
     */
    private final ArrayList<View> answerViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_activity_feedback);
        courseId = getIntent().getIntExtra("courseid", 0);
        lessonId = getIntent().getIntExtra("lessonid", 0);
        // Set before any early exit, so a missing form, the back icon or the system back key all
        // report RESULT_CANCELED unless submit replaces it.
        setResult(Activity.RESULT_CANCELED);
        form = new LessonDatabaseManager(this).getFeedbackFormForLesson(lessonId);
        if (form == null) {
            GroupCommon.showToast(this, "Feedback form not available");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.action_title)).setText("Feedback");
        findViewById(R.id.action_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's own back handling, the same path as the system back
                // key.
                onBackPressed();
            }
        });
        LinearLayout container = findViewById(R.id.questions_container);
        // Null questions produce no answer views, and submit then stores a response with an empty
        // answer list.
        if (form.getQuestions() != null) {
            for (FeedbackQuestion question : form.getQuestions()) {
                TextView text = new TextView(this);
                text.setText(question.getQuestionText());
                container.addView(text);
                View answer;
                // Type 1 with options becomes a single-choice radio group. Any other type, or type
                // 1 without options, gets a free-text field.
                if (question.getQuestionType() == 1 && question.getOptions() != null) {
                    RadioGroup group = new RadioGroup(this);
                    for (String option : question.getOptions()) {
                        RadioButton button = new RadioButton(this);
                        button.setText(option);
                        group.addView(button);
                    }
                    answer = group;
                } else {
                    answer = new EditText(this);
                }
                container.addView(answer);
                answerViews.add(answer);
            }
        }
        ((Button) findViewById(R.id.submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The response is stored before the pending ids are cleared and before sendUnsyncFeedbacks
     * runs, so it already exists locally when syncing starts.
     */
    private void submit() {
        ArrayList<FeedbackAnswer> answers = new ArrayList<>();
        for (int i = 0; i < answerViews.size(); i++) {
            View view = answerViews.get(i);
            String value;
            if (view instanceof RadioGroup) {
                RadioGroup group = (RadioGroup) view;
                // With nothing selected the checked id is -1 and the lookup gives null; submit
                // stops with a toast and stores nothing, even for answers already read.
                View checked = group.findViewById(group.getCheckedRadioButtonId());
                if (checked == null) {
                    GroupCommon.showToast(this, "Please answer all the questions");
                    return;
                }
                value = ((RadioButton) checked).getText().toString();
            } else {
                // Text answers are trimmed and may be empty; an empty field is accepted.
                value = ((EditText) view).getText().toString().trim();
            }
            FeedbackAnswer answer = new FeedbackAnswer();
            // Pairs by index: the third answer view gets the id of the third question.
            answer.setQuestionId(form.getQuestions().get(i).getQuestionId());
            answer.setAnswer(value);
            answers.add(answer);
        }
        FeedbackResponse response = new FeedbackResponse();
        response.setFormId(form.getFormId());
        response.setCourseId(courseId);
        response.setLessonId(lessonId);
        response.setAnswers(answers);
        new LessonDatabaseManager(this).addFeedbackResponseToDB(response);

        SharedPreferenceHelper prefs = new SharedPreferenceHelper(this);
        // Course id 0 clears the free-lesson pending ids; any other id clears the course ones.
        if (courseId == 0) {
            LessonCommon.resetFreeLessonPendingFeedbackIds(prefs);
        } else {
            LessonCommon.resetPendingFeedBackIds(prefs);
        }
        LessonCommon.sendUnsyncFeedbacks(this);
        GroupCommon.showToast(this, "Thank you for your feedback");
        // Replaces the cancelled result set in onCreate just before closing.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
