package com.brinovik.ahaguru;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Dialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app the way a user and Android do: from the launcher, through the activities it starts. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER filter (the Application is already created). */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /**
     * From the app's start: the launcher, then the sign-in screen's passcode login with the stand-in server's seed
     * user (id 1001, passcode 2468, class 8 with phone and city), which opens the home screen. Returns the home.
     */
    public static Activity signIn() {
        return signIn("1001", "2468");
    }

    /** The same passcode login as another seed user (by id or handle) who has phone and city. */
    public static Activity signIn(String user, String passcode) {
        Activity signIn = next(launch());
        // Starts left from earlier steps are dropped: the one awaited below is the sign-in's.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
        }
        signIn.findViewById(R.id.special_login).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_user_name)).setText(user);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(passcode);
        dialog.findViewById(R.id.login_submit_button).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        return next(signIn);
    }

    /**
     * The app keeps its DatabaseHelper in a static field, which outlives Robolectric's per-test reset of the app's
     * files: closing and dropping it gives a test the empty database of a new install.
     */
    public static void freshDatabase() {
        try {
            java.lang.reflect.Field f = com.brinovik.ahaguru.database.DatabaseHelper.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            if (f.get(null) != null) {
                ((com.brinovik.ahaguru.database.DatabaseHelper) f.get(null)).close();
            }
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no call or thread of the app runs, and runs on the main looper what they handed to it. */
    public static void finishCalls() {
        do {
            waitForAppThreads();
            idle();
        } while (appThreadsRunning());
    }

    static void waitForAppThreads() {
        long end = System.currentTimeMillis() + 30000;
        while (appThreadsRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean appThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.brinovik.") || frame.getClassName().startsWith("okhttp3")
                        && frame.getClassName().endsWith("AsyncCall")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the view shows a downloaded picture (a bitmap, not its placeholder shape). The clock runs meanwhile:
     * Picasso hands its finished loads to the main thread in batches after a delay.
     */
    public static void waitForPicture(ImageView view) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable;
        });
    }

    /** The texts of the shown TextViews (buttons and check boxes included), in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
