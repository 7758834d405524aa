package com.brinovik.lesson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() {
        Activity home = AppDriver.signIn();
        home.findViewById(R.id.home_courses_button).performClick();
        Activity courses = AppDriver.next(home);
        ListView list = courses.findViewById(R.id.course_list);
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 0);
        dump(courses);
        shadowOf(list).performItemClick(0);
        Activity sections = AppDriver.next(courses);
        dump(sections);
        android.widget.LinearLayout c = sections.findViewById(R.id.section_container);
        c.getChildAt(1).performClick();
        AppDriver.idle();
        System.out.println("perm " + shadowOf(sections).getNextStartedActivity());
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(sections.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        c.getChildAt(1).performClick();
        AppDriver.waitFor(() -> !com.brinovik.lesson.general.ProgressDownloader.IS_LESSON_DOWNLOADING && new com.brinovik.lesson.localstorage.LessonDatabaseManager(sections).getLessonFromDB(301).getStatus() == 6);
        dump(sections);
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        c.getChildAt(1).performClick();
        Activity elements = AppDriver.next(sections);
        dump(elements);
        android.widget.LinearLayout ec = elements.findViewById(R.id.element_container);
        ec.getChildAt(0).performClick();
        Activity slides = AppDriver.next(elements);
        dump(slides);
    }

    static void dump(Activity a) {
        List<String> t = new ArrayList<>();
        AppDriver.texts(a.getWindow().getDecorView(), t);
        System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + t);
    }
}
