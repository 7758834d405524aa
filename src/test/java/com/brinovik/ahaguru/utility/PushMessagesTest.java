/*
 * Plays Firebase's delivery by hand and checks where each message kind lands. deliver finds the
 * messaging service registered for the MESSAGING_EVENT action, builds it with Robolectric and
 * calls onMessageReceived with the given data, then idles. Tests then read notifications by id,
 * open the inbox, or start the home intent again to see the update or ad dialog. The stored
 * message is what makes those dialogs appear.
 */
package com.brinovik.ahaguru.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Push messages, as Firebase delivers them, reach the inbox, the notifications, the update dialog and the home screen's ad. */
@RunWith(AppTestRunner.class)
public class PushMessagesTest {

    /** Plays Firebase's part: hands a message with the given data to the service the manifest declares for it. */
    public static void deliver(String... data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The service class is resolved from the package manager by action and package, taking the
        // first match. If none is registered, get(0) throws.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        Bundle extras = new Bundle();
        // Data is read as alternating keys and values. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) extras.putString(data[i], data[i + 1]);
        try {
            // create() runs the service's onCreate before the message is handed in.
            Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().get();
            ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage(extras));
        } catch (ClassNotFoundException e) {
            // A registered class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
        // Idles so that work the service posted to the main looper finishes before any check.
        AppDriver.idle();
    }

    /**
     * Looks up a posted notification by id in the shadow manager, giving null when nothing has
     * that id.
     */
    public static Notification notification(int id) {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String title(int id) {
        return shadowOf(notification(id)).getContentTitle().toString();
    }

    @Test
    public void inboxMessagesAreStoredAndNotifiedByTheirKind() {
        Activity home = AppDriver.signIn();
        // gcm_type 1 is shown under id 0, and the bold tags in big_title do not reach the title.
        deliver("gcm_type", "1", "message_string", "{\"big_title\":\"<b>Welcome</b>\",\"big_message\":\"Try today's questions\",\"notification_date\":1699963200}");
        assertEquals("Welcome", title(0));
        assertEquals("Try today's questions", shadowOf(notification(0)).getContentText().toString());
        // gcm_type 14 lands under id 3.
        deliver("gcm_type", "14", "message_string", "{\"big_title\":\"Course invite\",\"big_message\":\"Physics is open to you\",\"notification_date\":1700172800}");
        assertEquals("Course invite", title(3));

        home.findViewById(R.id.home_notifications_button).performClick();
        // Reads the message list of the activity started by the home notifications button.
        ListView inbox = AppDriver.next(home).findViewById(R.id.list_msg);
        // populateItems lays out the adapter's rows so that getChildAt can read them.
        shadowOf(inbox).populateItems();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < inbox.getChildCount(); i++) titles.add(((TextView) inbox.getChildAt(i).findViewById(R.id.messagetitle)).getText().toString());
        // The message delivered second is listed first.
        assertEquals(List.of("Course invite", "Welcome"), titles);
    }

    @Test
    public void appUpdateIsNotifiedAndForcedByTheNextVersionCheck() {
        Activity home = AppDriver.signIn();
        // Startup calls end before the update message arrives.
        AppDriver.finishCalls();
        // gcm_type 15 carries its fields as separate data keys rather than a message_string, with
        // is_force_update set to 1.
        deliver("gcm_type", "15", "vn_to_be_updated", "87", "version_update_message", "Version 1.4 brings live quizzes", "is_force_update", "1",
                "version_update_title", "Live quizzes are here");
        assertEquals("Live quizzes are here", title(1));
        assertEquals("Version 1.4 brings live quizzes", shadowOf(notification(1)).getContentText().toString());

        // Starting the home intent again shows the stored update as an alert that cannot be
        // cancelled.
        AppDriver.start(home.getIntent());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.4 brings live quizzes", shadowOf(update).getMessage().toString());
        assertFalse(shadowOf(update).isCancelable());
    }

    @Test
    public void adIsOfferedOnTheHomeScreenUntilClosed() {
        Activity home = AppDriver.signIn();
        // gcm_type 13 carries ad_buttons, each with a text and a link, inside message_string.
        deliver("gcm_type", "13", "message_string", "{\"big_title\":\"Olympiad camp\",\"big_message\":\"Seats are open\",\"notification_date\":1700086400,"
                + "\"ad_buttons\":[{\"button_text\":\"Join\",\"button_link\":\"https://www.tutor.example/camp/join\"}]}");

        // The ad appears as a dialog when the home intent is started again.
        AppDriver.start(home.getIntent());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals("Seats are open", ((TextView) ad.findViewById(R.id.dialog_ad_text)).getText().toString());
        ViewGroup buttons = ad.findViewById(R.id.button_layout);
        // Each ad button becomes a child of button_layout, with its text in dynamic_button.
        assertEquals("Join", ((TextView) buttons.getChildAt(0).findViewById(R.id.dynamic_button)).getText().toString());
        ad.findViewById(R.id.close_button).performClick();
        assertFalse(ad.isShowing());
        AppDriver.start(home.getIntent());
        // After closing, a further home start shows no new dialog, so the latest is still the
        // closed one.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }
}
