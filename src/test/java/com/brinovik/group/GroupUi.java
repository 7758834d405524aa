package com.brinovik.group;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** Taps of the group screens shared by the group tests. */
final class GroupUi {
    private GroupUi() {
    }

    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Signs in from the app's start and opens My Groups from the home screen's bottom bar. */
    static Activity openGroups() {
        return openGroups("1001", "2468");
    }

    static Activity openGroups(String user, String passcode) {
        Activity home = AppDriver.signIn(user, passcode);
        screens.clear();
        home.findViewById(R.id.home_groups_button).performClick();
        return next(home);
    }

    /** Starts the activity {@code from} started last, pausing and stopping {@code from} as Android does. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        if (!screens.isEmpty() && screens.peek().get() == from) screens.peek().pause().stop();
        try {
            screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        AppDriver.idle();
        return screens.peek().get();
    }

    /** Leaves the top screen (finished) and returns to the one below it, which gets its result and resumes. */
    static Activity back() {
        ActivityController<? extends Activity> top = screens.pop();
        Activity child = top.get(), parent = screens.peek().get();
        if (!child.isFinishing()) child.finish();
        top.pause().stop().destroy();
        if (shadowOf(child).getResultCode() == Activity.RESULT_OK) {
            shadowOf(parent).receiveResult(child.getIntent(), Activity.RESULT_OK, shadowOf(child).getResultIntent());
        }
        screens.peek().restart().resume();
        AppDriver.finishCalls();
        return screens.peek().get();
    }

    /** The user leaves the top screen for a while and comes back to it. */
    static Activity comeBack() {
        screens.peek().pause().stop().restart().resume();
        AppDriver.finishCalls();
        return screens.peek().get();
    }

    static int userId(Activity a) {
        return new SharedPreferenceHelper(a).get_USER_ID();
    }

    static String token(Activity a) {
        return new SharedPreferenceHelper(a).get_USER_TOKEN();
    }

    /** The texts a row of the list shows. */
    static List<String> rowTexts(ListView list, int position) {
        List<String> out = new ArrayList<>();
        AppDriver.texts(list.getAdapter().getView(position, null, list), out);
        return out;
    }

    /** Waits for a row showing the text and returns its position. */
    static int row(ListView list, String text) {
        int[] found = {-1};
        AppDriver.waitFor(() -> {
            found[0] = find(list, text);
            return found[0] >= 0;
        });
        return found[0];
    }

    static int find(ListView list, String text) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowTexts(list, i).contains(text)) return i;
        }
        return -1;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle();
    }

    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        AppDriver.idle();
    }

    /** The dialog on top (progress dialogs left aside). */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog: " + d, (d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog)
                && !(d instanceof ProgressDialog) && d.isShowing());
        return d;
    }

    static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    static android.widget.Button button(Dialog d, int which) {
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    /** Presses the top dialog's "Yes"/"OK" button. */
    static void yes() {
        button(dialog(), AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** Picks an entry of the top list dialog by its text. */
    static void pick(String item) {
        AlertDialog d = (AlertDialog) dialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(d).clickOnItem(i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no list entry " + item);
    }

    /** Waits until no progress dialog is showing (the HTTP answer arrived). */
    static void settle() {
        AppDriver.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }
}
