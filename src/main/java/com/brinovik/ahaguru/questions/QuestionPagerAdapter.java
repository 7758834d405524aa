/*
 * Supplies one QuestionDetailActivityFragment per question and passes the page's data through
 * fragment arguments. FragmentPagerAdapter calls getItem only when the fragment for a position
 * does not exist yet.
 */
package com.brinovik.ahaguru.questions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.Question;

import java.io.IOException;
import java.util.ArrayList;

public class QuestionPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Question> questions;
    String aftd_date;

    public QuestionPagerAdapter(final FragmentManager fm,
                                final ArrayList<Question> questions,String aftd_date) {
        super(fm);
        this.questions = questions;
        this.aftd_date=aftd_date;
    }

    @Override
    public Fragment getItem(final int i) {
        final Fragment fragment = new QuestionDetailActivityFragment();
        final Bundle args = new Bundle();
        // QUESTION_ID holds the page position, not a question id; the question itself travels as
        // JSON in QUESTION_TEXT, which is left unset if toJson throws IOException.
        args.putInt("QUESTION_ID", i);
        args.putString("aftd_date", aftd_date);
        args.putInt("total_ques",getCount());
        try {
            Common.putDebugLog("QUESTION_TEXT" + questions.get(i).toJson());
            args.putString("QUESTION_TEXT", questions.get(i).toJson());
            Common.putDebugLog(""+questions.get(i).toJson());
        } catch (IOException e) {
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }
}
