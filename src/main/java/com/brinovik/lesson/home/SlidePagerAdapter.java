package com.brinovik.lesson.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brinovik.lesson.lessonmodel.Slide;

import java.util.ArrayList;

/**
 * One fragment per slide, chosen by slide type: 4 two options, 5 matrix puzzle, 6 mix and match,
 * anything else (1 multiple choice, 2 content, 3 fill-up) SlideActivityFragment.
 * FragmentStatePagerAdapter hands back the same fragment when SlideActivity calls instantiateItem
 * for the current page.
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Slide> slides;
    private final int elementType;
    private final int elementStudentMappingId;

    public SlidePagerAdapter(FragmentManager fm, ArrayList<Slide> slides, int elementType, int elementStudentMappingId) {
        super(fm);
        this.slides = slides != null ? slides : new ArrayList<Slide>();
        this.elementType = elementType;
        this.elementStudentMappingId = elementStudentMappingId;
    }

    @Override
    public Fragment getItem(int position) {
        Slide slide = slides.get(position);
        Fragment fragment;
        switch (slide.getSlideType()) {
            case 4:
                fragment = new SlideActivityTwoOptionsFragment();
                break;
            case 5:
                fragment = new SlideActivityMatrixPuzzleFragment();
                break;
            case 6:
                fragment = new SlideActivityMixAndMatchFragment();
                break;
            default:
                fragment = new SlideActivityFragment();
                break;
        }
        fragment.setArguments(BaseSlideFragment.makeArgs(slide, position, elementType, elementStudentMappingId));
        return fragment;
    }

    @Override
    public int getCount() {
        return slides.size();
    }
}
