/*
 * Checks the app's daily reminder alarms and the notifications they post, using Robolectric's
 * shadow alarm and notification managers. Before each test, signIn signs in through AppDriver and
 * waits for the offline-since-day-start flag to clear, so the home screen's start-of-day work has
 * run before any alarm is read. dailyHours reads every scheduled alarm and checks each one's
 * schedule, and fire sends the pending intents for one hour and then idles so the receiver can
 * post. The tests change SharedPreferenceHelper flags between fires and then look for notification
 * id 0 or its absence.
 */
package com.brinovik.ahaguru.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.controllers.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Daily reminders: set on the home screen's first launch of the day, shown by AlarmReceiver, set again after a reboot. */
@RunWith(AppTestRunner.class)
public class RemindersTest {
    /**
     * The screen AppDriver.signIn lands on, used as the Context for the preference helper.
     */
    private Activity home;
    private SharedPreferenceHelper prefs;

    @Before
    public void signIn() {
        home = AppDriver.signIn("notify.student", "2580");
        prefs = new SharedPreferenceHelper(home);
        // Polls until the app clears the flag, so later checks follow the home screen's day-start
        // work instead of racing it.
        AppDriver.waitFor(() -> !prefs.get_IS_OFFLINE_SINCE_DAY_START());
    }

    /**
     * Comes from the Robolectric application, so its shadow holds every alarm the app scheduled in
     * this test.
     */
    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The hours of the daily alarms, each checked to repeat daily at its next hour:00. */
    private static List<Integer> dailyHours() {
        // Collected from the shadow's alarm list, which holds only alarms still scheduled, so
        // cancelled ones drop out.
        List<Integer> hours = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            // Every alarm must repeat once a day; a one-shot or hourly alarm fails here.
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The trigger must fall exactly on the hour, read in the default time zone's Calendar.
            assertEquals(0, at.get(Calendar.MINUTE));
            // The hour travels as the string extra "value" of the alarm's saved intent; for
            // example "16" must pair with a trigger at 16:00.
            int hour = Integer.parseInt(shadowOf(alarm.operation).getSavedIntent().getStringExtra("value"));
            assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
            hours.add(hour);
        }
        // Passing null sorts in natural order, so the result compares to a fixed list whatever
        // order the alarms were scheduled in.
        hours.sort(null);
        return hours;
    }

    /**
     * Sends every alarm whose "value" extra equals the hour's decimal text, idling after each send
     * so the receiver runs before the next check.
     */
    private static void fire(int hour) throws Exception {
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("value").equals("" + hour)) {
                alarm.operation.send();
                AppDriver.idle();
            }
        }
    }

    @Test
    public void firstLaunchSetsThreeDailyRemindersOnceAndTheyShow() throws Exception {
        // The first sign-in of the day has already left exactly three alarms, at 6, 16 and 20.
        assertEquals(List.of(6, 16, 20), dailyHours());
        // A second launch on the same day reaches the next screen without scheduling again.
        AppDriver.next(AppDriver.launch());
        // Counts only broadcasts addressed to AlarmReceiver by class name, over the whole test;
        // exactly one means the second launch added none.
        long sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getClassName().equals(AlarmReceiver.class.getName())).count();
        assertEquals(1, sent);

        // The 16:00 alarm posts notification id 0; tapping it opens the splash screen.
        fire(16);
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Aha for the day", shadowOf(shown).getContentTitle().toString());
        assertEquals("Today's questions are waiting for you!", shadowOf(shown).getContentText().toString());
        assertEquals("Aha questions are waiting for you! Try them now!", shadowOf(shown).getBigText().toString());
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rebootSetsTheRemindersAgain() {
        // Removes every alarm so that only the boot broadcast can bring them back.
        for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
            alarms().cancel(alarm.operation);
        }
        // As Android sends it: with the user's handle as its extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).putExtra(Intent.EXTRA_USER_HANDLE, 0));
        // Lets the boot receiver run and reschedule before the alarms are read.
        AppDriver.idle();
        assertEquals(List.of(6, 16, 20), dailyHours());
    }

    @Test
    public void remindersFollowTheirRules() throws Exception {
        // The 6:00 reminder carries its own text, unlike the 16:00 one.
        fire(6);
        assertEquals("Time to do today's questions!", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
        // Clears the earlier post so each later getNotification(0) shows only what the next fire
        // did.
        notifications().cancelAll();
        // Not once the day's questions are done,
        prefs.set_IS_COMPLETED_FOR_THE_DAY(true);
        fire(20);
        assertNull(shadowOf(notifications()).getNotification(0));
        // but every time on a day the app was not opened yet.
        prefs.set_LAST_LAUNCH_DATE("2000-01-01");
        fire(20);
        assertEquals("Don't lose today's questions! Try NOW!", shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
        notifications().cancelAll();
        // Not with notifications turned off, nor for classes below 6.
        prefs.set_USER_NOTIFICATION_SETTING(false);
        fire(6);
        assertNull(shadowOf(notifications()).getNotification(0));
        prefs.set_USER_NOTIFICATION_SETTING(true);
        // The class is lowered only after notifications are back on, so silence here comes from
        // the class alone.
        prefs.set_USER_STANDARD(5);
        fire(6);
        assertNull(shadowOf(notifications()).getNotification(0));
    }
}
