/*
 * Builds and posts the app's four notification kinds: daily reminders, group events, a Play Store
 * prompt and course messages. Every method first reads the notification setting and returns
 * without posting when it is off. Each kind posts under its own fixed id (0 daily, 1 Play Store, 2
 * group, 3 course), so a new post of a kind replaces the one already showing. Group posts also
 * append the message to a local store and show every stored message together.
 */
package com.brinovik.ahaguru.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.controllers.NotificationActivity;
import com.brinovik.ahaguru.controllers.SplashScreenActivity;
import com.brinovik.group.home.Grouplist;
import com.brinovik.group.localstorage.GroupDatabaseManager;

public class NotificationHelper {
  /**
   * Used for preferences, resources, the group database and system services.
   */
  Context mContext;
  
  public NotificationHelper(Context context){
    this.mContext =  context;
  }


    /**
     * Posts the general reminder, which opens SplashScreenActivity when tapped. shortText shows
     * when collapsed, bigText when expanded, and bigTitle is the summary line.
     */
    public void showNotification(String shortTitle,
                                 String shortText,
                                 String bigTitle,
                                 String bigText) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        if(!sharedPreferenceHelper.get_NOTIFICATION_SETTING())
            return;

        Intent playstoreIntent = new Intent(mContext, SplashScreenActivity.class);
        // The launcher action and category plus REORDER_TO_FRONT make a tap act like opening the
        // app from its icon, bringing an existing instance forward instead of stacking a new one.
        playstoreIntent.setAction(Intent.ACTION_MAIN);
        playstoreIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        // ONE_SHOT lets this PendingIntent fire only once, after which the system cancels it.
        PendingIntent pPlaystoreIntent = PendingIntent.getActivity(mContext, 0, playstoreIntent, PendingIntent.FLAG_ONE_SHOT);

        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);

        // The sound set here applies on older platforms; on newer ones the channel's own sound
        // settings govern.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mContext, "AG_GEN_CHANNEL")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(shortTitle)
                .setContentText(shortText)
                .setColor(mContext.getResources().getColor(R.color.primary))
                .setSmallIcon(R.drawable.notify_ag_small)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pPlaystoreIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Set big text style.
        bigTextStyle.setSummaryText(bigTitle);
        bigTextStyle.bigText(bigText);

        notificationCompatBuilder.setStyle(bigTextStyle);


        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 is shared by every daily reminder, so each one replaces the last.
        notificationManager.notify(0, notificationCompatBuilder.build());
    }


    /**
     * Records one group event and posts a single inbox-style notification listing every stored
     * group message; a tap opens Grouplist.
     */
    public void showGroupNotification(String shortTitle,
                                 String shortText,
                                 String bigTitle,
                                 String bigText,
                                 int groupId) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        if(!sharedPreferenceHelper.get_NOTIFICATION_SETTING())
            return;

        Intent playstoreIntent = new Intent(mContext, Grouplist.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // The manifest parent stack is added so Back from Grouplist goes up through its declared
        // parents. UPDATE_CURRENT keeps one PendingIntent and refreshes it on each post.
        stackBuilder.addParentStack(Grouplist.class);
        stackBuilder.addNextIntent(playstoreIntent);
        PendingIntent pGroupIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notify_group_big);


        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        GroupDatabaseManager groupDbManager = new GroupDatabaseManager(mContext);

        // Prefix the message with the (shortened) group name when it is known
        String formattedGrpMsg;
        // Names over 22 characters are cut to their first 20 plus "...", so a 25-character name
        // becomes 23 characters, while a 21- or 22-character name stays whole. The result is
        // joined as "name: text", and the bare text is used when no name is found.
        String grpName = groupDbManager.getGroupName(groupId);
        if(groupDbManager.getGroupName(groupId)!=null){
            if(grpName.length()>22)
                formattedGrpMsg = grpName.substring(0, 20)+"...";
            else
                formattedGrpMsg = grpName;
            formattedGrpMsg = formattedGrpMsg + ": " + bigText;
        } else {
            formattedGrpMsg = bigText;
        }

        // The message is stored before the list is read back, so the list includes it. A null list
        // returns without posting, but the message stays stored.
        groupDbManager.addNotificationMessageToDB(formattedGrpMsg);
        String[] groupMessages = groupDbManager.getGroupNotificationMessagesFromDB();
        if (groupMessages == null)
            return;

        // The collapsed text shows only the first stored message followed by a "\n..." marker; the
        // full list appears in the expanded inbox.
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mContext, "AG_GROUPS_CHANNEL")
                .setSmallIcon(R.drawable.notify_group_small)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle("Group Events")
                .setContentText(groupMessages[0]+"\n...")
                .setColor(mContext.getResources().getColor(R.color.primary))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pGroupIntent);

        NotificationCompat.InboxStyle bigTextStyle = new NotificationCompat.InboxStyle();
        // Set inbox style with one line per stored message.
        bigTextStyle.setSummaryText("Notification from Groups");
        bigTextStyle.setBigContentTitle("Group Events");
        // Adds one inbox line per stored message, in the order the store returns them.
        for (int i = 0; i < groupMessages.length; i++) {
            bigTextStyle.addLine(groupMessages[i]);
        }

        notificationCompatBuilder.setStyle(bigTextStyle);


        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 2 lets each event replace the previous group notification with the updated full list.
        notificationManager.notify(2, notificationCompatBuilder.build());
    }


    /**
     * Posts a prompt whose tap opens the app's Play Store page through a VIEW intent on its web
     * URL, which the system hands to whatever app handles that link.
     */
    public void showPlayStoreNotification(String shortTitle,
                                 String shortText,
                                 String bigTitle,
                                 String bigText) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        if(!sharedPreferenceHelper.get_NOTIFICATION_SETTING())
            return;

        Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
        playstoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.brinovik.ahaguru"));
        // This uses the same request code 0 as showNotification, but the two intents differ in
        // action, data and component, so the two PendingIntents stay separate.
        PendingIntent pPlaystoreIntent = PendingIntent.getActivity(mContext, 0, playstoreIntent, 0);

        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mContext, "AG_GEN_CHANNEL")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(shortTitle)
                .setContentText(shortText)
                .setSmallIcon(R.drawable.notify_ag_small)
                .setColor(mContext.getResources().getColor(R.color.primary))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pPlaystoreIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // Set big text style.
        bigTextStyle.setSummaryText(bigTitle);
        bigTextStyle.bigText(bigText);

        notificationCompatBuilder.setStyle(bigTextStyle);


        // Get an instance of the NotificationManager service
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 keeps this prompt separate from the daily reminder.
        notificationManager.notify(1, notificationCompatBuilder.build());
    }


    /**
     * Posts a course message that opens NotificationActivity with its parent stack behind it,
     * under id 3 on its own channel.
     */
    public void showCourseNotification(String shortTitle,
                                          String shortText,
                                          String bigTitle,
                                          String bigText) {

        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        if(!sharedPreferenceHelper.get_NOTIFICATION_SETTING())
            return;

        Intent courseNotificationIntent = new Intent(mContext, NotificationActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(NotificationActivity.class);
        stackBuilder.addNextIntent(courseNotificationIntent);
        // UPDATE_CURRENT reuses the same PendingIntent across posts and refreshes it instead of
        // creating another.
        PendingIntent pCoursesIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(mContext, "AG_COURSES_CHANNEL")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(shortTitle)
                .setContentText(shortText)
                .setColor(mContext.getResources().getColor(R.color.primary))
                .setSmallIcon(R.drawable.notify_ag_small)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pCoursesIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.setSummaryText(bigTitle);
        bigTextStyle.bigText(bigText);

        notificationCompatBuilder.setStyle(bigTextStyle);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(3, notificationCompatBuilder.build());
    }
}
