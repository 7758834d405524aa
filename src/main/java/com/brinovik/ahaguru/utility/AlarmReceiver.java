/*
 * Shows the daily question reminders and re-arms them. An alarm carrying a "value" extra is a
 * scheduled reminder for that hour and may post a notification. A broadcast with extras but no
 * "value" schedules three daily alarms at 6, 16 and 20 o'clock, and each of those later arrives
 * here with its hour. Users whose standard is below 6 get neither.
 */
package com.brinovik.ahaguru.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinovik.ahaguru.general.Common;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * callShowNotification reads these fields, so onReceive must set them before calling it.
     */
    private NotificationHelper notificationHelper;
    private SharedPreferenceHelper sharedPreferenceHelper;
    private Context mContext;
    private String bigTitle;
    private String shortTitle;

    @Override
    public void onReceive(Context context, Intent intent) {
        Common.putDebugLog( "Alarm received");
        mContext = context;
        sharedPreferenceHelper=new SharedPreferenceHelper(mContext);
        if(6>sharedPreferenceHelper.get_USER_STANDARD()){
            return;
        }
        notificationHelper = new NotificationHelper(mContext);
        bigTitle = "";
        shortTitle = "Aha for the day";
        Bundle extras = intent.getExtras();
        // A null extras bundle ends the call with nothing shown or scheduled.
        if (extras != null) {
            String value = extras.getString("value");
            Common.putDebugLog( "Alarm:" + value);
            if (value != null) {//scheduled alarm carrying its hour
                // Once the app has been launched for the day, a reminder shows only while total
                // attempts are at most the opening attempt count and the day is not completed;
                // before that launch, every reminder shows.
                if (Common.isLaunchedForTheDay(mContext)) {
                    Common.putDebugLog( "Alarm: Check & display notifications");
                    if (sharedPreferenceHelper.get_USER_STAT_TOTAL_ATTEMPTS() <= sharedPreferenceHelper.get_OPENING_ATTEMPT_COUNT()  && !sharedPreferenceHelper.get_IS_COMPLETED_FOR_THE_DAY()) {
                        Common.putDebugLog("Calling callShowNotification");
                        callShowNotification(value);
                    }
                } else {
                    Common.putDebugLog( "Alarm: Display all messages");
                    callShowNotification(value);
                }
            } else { //alarm triggered after boot
                Common.putDebugLog( "Reached this point after reboot in alarm receiver");
                setAlarm(6,mContext);
                setAlarm(16,mContext);
                setAlarm(20,mContext);
            }
        }
    }

    /**
     * Arms a daily repeating wake-up alarm at hour:00:00. Example: called at 17:30 with hour 16,
     * today's 16:00 has passed, so the alarm moves to tomorrow at 16:00 and repeats daily from
     * then. The hour doubles as the request code, so each hour gets its own PendingIntent, and
     * calling again for the same hour replaces that alarm instead of adding one.
     */
    public void setAlarm(int hour,Context context) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        Common.putDebugLog("alarm: c in ms:"+c.getTimeInMillis());
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("value", ""+hour);
        if(System.currentTimeMillis() > c.getTimeInMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            Common.putDebugLog("alarm: Added 1day to ms:"+c.getTimeInMillis());
        }
        PendingIntent pi = PendingIntent.getBroadcast(context, hour, intent, 0);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Picks the text by the hour string, and any other value gets the generic text. All four go
     * through showNotification, which reuses one notification id, so a later reminder replaces an
     * earlier one still showing.
     */
    public void callShowNotification(String value) {

        Common.putDebugLog( "Notification setting is:" + sharedPreferenceHelper.get_NOTIFICATION_SETTING());
        if(value.equals("6")){
            notificationHelper.showNotification(
                    shortTitle,
                    "Time to do today's questions!",
                    bigTitle,
                    "Good morning! Time to try your Aha questions for the day!");
        } else if (value.equals("16")){
            notificationHelper.showNotification(
                    shortTitle,
                    "Today's questions are waiting for you!",
                    bigTitle,
                    "Aha questions are waiting for you! Try them now!");
        } else if (value.equals("20")){
            notificationHelper.showNotification(
                    shortTitle,
                    "Don't lose today's questions! Try NOW!",
                    bigTitle,
                    "Just few more hours left to try today's questions. Try now!");
        } else {
            notificationHelper.showNotification(
                    shortTitle,
                    "Today's questions are waiting for you!!",
                    bigTitle,
                    "Try now!");
        }
    }
}
