/*
 * Adds answering to the slides of BaseSlideFragment. buildAnswerViews builds one radio row per
 * option for multiple-choice slides (types 1 and 4), or shows the fill-up field for type 3, and
 * adds a submit button outside tests. Answers are stored as a SlideResponse through storeResponse.
 * submitAnswer runs the attempt-by-attempt flow, saveAttemptForTest records a single answer
 * without a submit, and showState restores the answer and locks the inputs from the stored
 * response. selectedOption and optionButtons are shared by these methods: option numbers start at
 * 1, and 0 means nothing is selected.
 */
package com.brinovik.lesson.home;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.SlideOption;
import com.brinovik.lesson.lessonmodel.SlideResponse;

import java.util.ArrayList;

/**
 * Content slides (type 2), multiple-choice (type 1, answer = 1-based option number) and fill-up
 * questions (type 3, checked by LessonCommon.checkFillupAnswer). Outside tests a question gets two
 * attempts; coins are full on the first and half on the second. In tests the answer is saved and
 * judged when the test is submitted.
 */
public class SlideActivityFragment extends BaseSlideFragment {

    protected final ArrayList<RadioButton> optionButtons = new ArrayList<>();
    protected int selectedOption = 0;

    protected boolean isMultipleChoice() {
        return slide.getSlideType() == 1 || slide.getSlideType() == 4;
    }

    protected boolean isQuestion() {
        return isMultipleChoice() || slide.getSlideType() == 3;
    }

    /** The row that holds the options; two-option slides put them side by side. */
    protected LinearLayout optionsLayout() {
        return answerContainer;
    }

    @Override
    protected void buildAnswerViews() {
        // Cleared so that a rebuild does not keep buttons from an earlier build.
        optionButtons.clear();
        if (isMultipleChoice() && slide.getOptions() != null) {
            LinearLayout options = optionsLayout();
            // The options layout's orientation decides the row sizing. In a horizontal layout each
            // row gets width 0 and weight 1, so the options share the width equally; in a vertical
            // layout each row spans the full width.
            boolean sideBySide = options.getOrientation() == LinearLayout.HORIZONTAL;
            for (int i = 0; i < slide.getOptions().size(); i++) {
                SlideOption option = slide.getOptions().get(i);
                LinearLayout row = new LinearLayout(getActivity());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(sideBySide
                        ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                final RadioButton radio = new RadioButton(getActivity());
                // Numbers start at 1, so the first option's answer string is "1", the same form as
                // the correct answer.
                final int number = i + 1;
                // The radios are not in a RadioGroup, so selectOption unchecks the others itself.
                radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectOption(number);
                    }
                });
                row.addView(radio);
                LinearLayout optionContent = new LinearLayout(getActivity());
                optionContent.setOrientation(LinearLayout.VERTICAL);
                row.addView(optionContent);
                // Option content is rendered through supportManager; an option with null content
                // shows only its radio.
                if (option.getContent() != null) {
                    supportManager.renderContentElements(option.getContent(), optionContent);
                }
                options.addView(row);
                optionButtons.add(radio);
            }
        } else if (slide.getSlideType() == 3) {
            fillupAnswer.setVisibility(View.VISIBLE);
        }
        // The submit button is shown only for question slides outside tests.
        if (isQuestion() && !isTest()) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitAnswer();
                }
            });
        }
    }

    protected void selectOption(int number) {
        selectedOption = number;
        // For example, selecting 2 with three options checks only the second radio, and selecting
        // 0 unchecks all of them.
        for (int i = 0; i < optionButtons.size(); i++) {
            optionButtons.get(i).setChecked(i + 1 == number);
        }
    }

    protected String currentAnswer() {
        if (isMultipleChoice()) {
            // The answer is a plain decimal, for example option 3 gives "3"; no selection gives
            // "".
            return selectedOption == 0 ? "" : String.valueOf(selectedOption);
        }
        return fillupAnswer.getText().toString().trim();
    }

    protected boolean isCorrect(String answer) {
        if (isMultipleChoice()) {
            // A plain string comparison, so a correct answer stored in any other form than the
            // bare option number never matches.
            return answer.equals(slide.getCorrectAnswer());
        }
        // A fill-up slide with a null correct answer always counts as wrong.
        return slide.getCorrectAnswer() != null && LessonCommon.checkFillupAnswer(slide.getCorrectAnswer(), answer,
                slide.getAnswerFormat(), slide.getFillupType());
    }

    private void submitAnswer() {
        String answer = currentAnswer();
        // An empty answer only shows a prompt and uses up no attempt.
        if (answer.isEmpty()) {
            resultText.setVisibility(View.VISIBLE);
            resultText.setText("Please answer the question.");
            return;
        }
        // The stored response is reused so the attempt count carries on from earlier attempts.
        SlideResponse r = response != null ? response : new SlideResponse();
        int attempt = r.getAttemptCount() + 1;
        boolean correct = isCorrect(answer);
        // The first attempt fills attempt 1's answer; every later attempt writes attempt 2's.
        if (attempt == 1) {
            r.setAttempt1Ans(answer);
        } else {
            r.setAttempt2Ans(answer);
        }
        r.setAttemptCount(attempt);
        // The score reflects the latest attempt only. For example, wrong then right ends with
        // score 1, attempt count 2, and both answers stored.
        r.setUserScore(correct ? 1 : 0);
        r.setCoinsEarned(coinsFor(correct, attempt));
        storeResponse(r, true);
        // A correct answer or a second attempt ends the question: showState locks the inputs and
        // shows the result, then the slide is completed. A wrong first attempt leaves everything
        // enabled for a retry.
        if (correct || attempt >= 2) {
            showState();
            completeSlide();
        } else {
            resultText.setVisibility(View.VISIBLE);
            resultText.setText("Wrong answer. Try again.");
        }
    }

    public void saveAttemptForTest() {
        // Returns early when the views are not built, when the slide is not a question, or when an
        // attempt is already stored. A test answer is therefore saved only the first time.
        if (root == null || !isQuestion() || (response != null && response.getAttemptCount() > 0)) {
            return;
        }
        String answer = currentAnswer();
        SlideResponse r = new SlideResponse();
        r.setAttempt1Ans(answer);
        // An empty answer is stored as wrong without calling isCorrect.
        boolean correct = !answer.isEmpty() && isCorrect(answer);
        r.setUserScore(correct ? 1 : 0);
        r.setCoinsEarned(coinsFor(correct, 1));
        storeResponse(r, false);
    }

    @Override
    protected void showState() {
        if (!isQuestion() || response == null) {
            return;
        }
        int attempts = response.getAttemptCount();
        // The most recent attempt's answer is shown.
        String answer = attempts >= 2 ? response.getAttempt2Ans() : response.getAttempt1Ans();
        if (answer != null && !answer.isEmpty()) {
            if (isMultipleChoice()) {
                try {
                    // A stored answer that is not a number clears the selection instead of
                    // throwing.
                    selectOption(Integer.parseInt(answer));
                } catch (NumberFormatException e) {
                    selectOption(0);
                }
            } else {
                fillupAnswer.setText(answer);
            }
        }
        boolean correct = response.getUserScore() > 0;
        // Inputs lock once an attempt exists and the slide is a test, the answer was correct, or
        // two attempts are used. A single wrong practice attempt stays editable.
        if (attempts > 0 && (isTest() || correct || attempts >= 2)) {
            for (RadioButton button : optionButtons) {
                button.setEnabled(false);
            }
            fillupAnswer.setEnabled(false);
            showResult(correct);
        }
    }
}
