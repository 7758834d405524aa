package com.brinovik.lesson.home;

import android.widget.LinearLayout;

/**
 * Two-option questions (type 4, e.g. true/false): the two options side by side, answered like a
 * multiple-choice slide.
 */
public class SlideActivityTwoOptionsFragment extends SlideActivityFragment {

    private LinearLayout row = null;

    @Override
    protected void buildAnswerViews() {
        row = null;
        super.buildAnswerViews();
    }

    @Override
    protected LinearLayout optionsLayout() {
        if (row == null) {
            row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            answerContainer.addView(row);
        }
        return row;
    }
}
