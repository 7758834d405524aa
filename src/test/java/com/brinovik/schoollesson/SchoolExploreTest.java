package com.brinovik.schoollesson;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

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
public class SchoolExploreTest {
    @Test
    public void explore() {
        Activity home = AppDriver.signIn();
        AppDriver.waitFor(() -> home.findViewById(R.id.text_schl_lsn) != null);
        ((View) home.findViewById(R.id.text_schl_lsn).getParent()).performClick();
        Activity list = AppDriver.next(home);
        System.out.println("ACT " + list.getClass());
        AppDriver.waitFor(() -> list.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        dump(list);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " " + (d != null && d.isShowing()));
        list.findViewById(R.id.fab_add_schoolcode).performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_schoolcode)).setText("SUN123");
        ((EditText) d.findViewById(R.id.dialog_passcode)).setText("1357");
        d.findViewById(R.id.submit_button).performClick();
        AppDriver.waitFor(() -> ((android.widget.ExpandableListView) list.findViewById(R.id.section_lesson_list)).getAdapter() != null);
        AppDriver.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        dump(list);
        android.widget.ExpandableListView lv = list.findViewById(R.id.section_lesson_list);
        View row = lv.getChildAt(1);
        row.findViewById(R.id.download_or_arrow_icon).performClick();
        AppDriver.idle();
        System.out.println("PERM " + shadowOf(list).getLastRequestedPermission());
        shadowOf(list.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        dump(list);
        AppDriver.waitFor(() -> { List<String> t = new ArrayList<>(); dumpTo(list, t); return !t.toString().contains("Downloading") && !t.toString().contains("Extracting"); });
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        dump(list);
        lv.getChildAt(1).findViewById(R.id.download_or_arrow_icon).performClick();
        Activity el = AppDriver.next(list);
        dump(el);
        System.out.println("EXTRAS " + el.getIntent().getExtras());
    }
    static void dumpTo(Activity a, List<String> t) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        AppDriver.texts(root, t);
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
