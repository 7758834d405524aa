package com.brinovik.webinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class WebExploreTest {
    @Test
    public void explore() {
        Activity home = AppDriver.signIn();
        home.findViewById(R.id.home_web_button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.web_login_username)).setText("webstudent");
        ((EditText) d.findViewById(R.id.web_login_password)).setText("web@123");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity courses = AppDriver.next(home);
        dump(courses);
        ListView lv = courses.findViewById(R.id.course_listview);
        shadowOf(lv).performItemClick(0);
        AppDriver.waitFor(() -> shadowOf(courses).peekNextStartedActivity() != null);
        Activity sections = AppDriver.next(courses);
        dump(sections);
        ViewGroup c = sections.findViewById(R.id.section_container);
        c.getChildAt(1).performClick();
        AppDriver.waitFor(() -> shadowOf(sections).peekNextStartedActivity() != null);
        Activity elements = AppDriver.next(sections);
        dump(elements);
        ViewGroup ec = elements.findViewById(R.id.element_container);
        ec.getChildAt(0).performClick();
        AppDriver.waitFor(() -> shadowOf(elements).peekNextStartedActivity() != null);
        Activity slides = AppDriver.next(elements);
        dump(slides);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }

    static void dump(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> t = new ArrayList<>();
        AppDriver.texts(root, t);
        System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + t);
    }
}
