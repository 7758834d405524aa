/*
 * Shows one drop-down per statement and turns the chosen options into a comma-separated answer
 * string. buildAnswerViews fills the shared spinner list. Every selection change goes through
 * saveUnsubmitted until there is an attempt. submit checks that all statements are matched,
 * compares the string with the slide's correct answer and stores a scored response. showState
 * reads the saved string back into the spinners and locks them once an attempt exists.
 */
package com.brinovik.lesson.home;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brinovik.ahaguru.R;
import com.brinovik.lesson.lessonmodel.SlideResponse;

import java.util.ArrayList;

/**
 * Mix and match (type 6): each statement gets one of the match options from a drop-down. The
 * answer is the chosen option indexes (0-based, comma separated), compared with the slide's
 * correct answer. Matches chosen but not submitted are kept as an unsubmitted multimix answer.
 */
public class SlideActivityMixAndMatchFragment extends BaseSlideFragment {

    /**
     * One spinner per statement, in statement order; list index i matches position i of the answer
     * string.
     */
    private final ArrayList<Spinner> spinners = new ArrayList<>();

    @Override
    protected void buildAnswerViews() {
        // The list is cleared first because the views are being rebuilt. With no statements or
        // options, no spinners are made and the submit button is not shown.
        spinners.clear();
        if (slide.getStatements() == null || slide.getMatchOptions() == null) {
            return;
        }
        ArrayList<String> choices = new ArrayList<>();
        // "Select" sits at position 0, so option k is at spinner position k + 1, and answers
        // subtract 1.
        choices.add("Select");
        for (String option : slide.getMatchOptions()) {
            // Options are reduced to plain text, because the spinner shows plain strings.
            choices.add(Html.fromHtml(option).toString());
        }
        for (String statement : slide.getStatements()) {
            View statementView = supportManager.addStatement(statement, answerContainer);
            LinearLayout text = statementView.findViewById(R.id.question_container);
            supportManager.addTextView(text).setText(Html.fromHtml(statement));
            Spinner spinner = statementView.findViewById(R.id.match_spinner);
            // All spinners share one choices list.
            spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, choices));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    saveUnsubmitted();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinners.add(spinner);
        }
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private String currentAnswer() {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < spinners.size(); i++) {
            // An unmatched spinner gives -1. For example, positions 2, 0 and 3 give "1,-1,2".
            answer.append(i == 0 ? "" : ",").append(spinners.get(i).getSelectedItemPosition() - 1);
        }
        return answer.toString();
    }

    /**
     * Counts as complete only when there is at least one spinner and none is still on "Select".
     */
    private boolean isComplete() {
        for (Spinner spinner : spinners) {
            if (spinner.getSelectedItemPosition() == 0) {
                return false;
            }
        }
        return !spinners.isEmpty();
    }

    private void saveUnsubmitted() {
        // Nothing is saved once an answer has been submitted, or while there is no root view.
        if ((response != null && response.getAttemptCount() > 0) || root == null) {
            return;
        }
        // Reuses the current response object when there is one, and stores it as not submitted.
        SlideResponse r = response != null ? response : new SlideResponse();
        r.setMultimixAns(currentAnswer());
        storeResponse(r, false);
    }

    private void submit() {
        // An incomplete answer only shows a message; nothing is stored.
        if (!isComplete()) {
            resultText.setVisibility(View.VISIBLE);
            resultText.setText("Please match every statement.");
            return;
        }
        // This is an exact string match, so the correct answer must use the same form, for example
        // "1,0,2" with no spaces.
        boolean correct = currentAnswer().equals(slide.getCorrectAnswer());
        SlideResponse r = new SlideResponse();
        r.setMultimixAns(currentAnswer());
        r.setAttempt1Ans(currentAnswer());
        r.setAttemptCount(1);
        r.setUserScore(correct ? 1 : 0);
        r.setCoinsEarned(coinsFor(correct, 1));
        storeResponse(r, true);
        showState();
        completeSlide();
    }

    @Override
    protected void showState() {
        // With no saved answer the spinners stay on "Select".
        if (response == null || response.getMultimixAns() == null || response.getMultimixAns().isEmpty()) {
            return;
        }
        // Each saved index is shifted by 1 back to its spinner position, so "1,-1,2" gives 2, 0,
        // 3. A value that is not a number resets the spinner to "Select". Extra entries on either
        // side are ignored.
        String[] picks = response.getMultimixAns().split(",");
        for (int i = 0; i < picks.length && i < spinners.size(); i++) {
            try {
                spinners.get(i).setSelection(Integer.parseInt(picks[i]) + 1);
            } catch (NumberFormatException e) {
                spinners.get(i).setSelection(0);
            }
        }
        // Before an attempt only the picks are restored; after it the spinners are disabled and
        // the result is shown.
        if (response.getAttemptCount() > 0) {
            for (Spinner spinner : spinners) {
                spinner.setEnabled(false);
            }
            showResult(response.getUserScore() > 0);
        }
    }

    /** Back from this slide leaves the slide player. */
    public void onBackPressed() {
        getActivity().finish();
    }
}
