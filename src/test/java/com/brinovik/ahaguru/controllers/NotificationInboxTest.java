/*
 * Signs in, stores three push messages through the app's database helper, then opens the inbox
 * from the home screen's bottom bar and checks how its list shows them. For this data the last
 * stored message is the top row, so row 0 is the course invite and the last row is the welcome
 * message. The tests cover titles with their markup rendered, formatted dates, an ad's dynamically
 * built picture and buttons that open their links, the invite that opens the course list, a
 * recycled row losing its old ad views, and long-press deletion down to the empty-state text. Each
 * test starts from a fresh sign-in and the three messages stored by the @Before method.
 */
package com.brinovik.ahaguru.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.lesson.home.CourseMainPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The inbox of stored push messages, opened from the home screen's bottom bar. */
@RunWith(AppTestRunner.class)
public class NotificationInboxTest {
    /**
     * The home activity from the sign-in; openInbox clicks its inbox button and takes the activity
     * it started.
     */
    private Activity home;
    /**
     * The helper obtained from getInstance is the one the inbox reads, so rows added here appear
     * in the list and deletions made there show up in get_AG_all_GCM.
     */
    private DatabaseHelper db;

    @Before
    public void signInWithMessages() {
        home = AppDriver.signIn();
        db = DatabaseHelper.getInstance(home);
        // As the push receiver stores them (it is not part of this code): oldest first.
        db.add_AG_GCM("{\"big_title\":\"<b>Welcome</b>\",\"big_message\":\"Try today's questions\","
                + "\"notification_date\":1699963200,\"image_url\":\"news/welcome.png\"}", 1);
        // This message carries an image_link and two ad_buttons; the test expects one dynamic
        // picture and two dynamic buttons built from them.
        db.add_AG_GCM("{\"big_title\":\"Olympiad camp\",\"big_message\":\"Seats are open\",\"notification_date\":1700086400,"
                + "\"image_url\":\"ads/camp.png\",\"image_link\":\"https://www.tutor.example/camp\",\"ad_buttons\":["
                + "{\"button_text\":\"Join\",\"button_link\":\"https://www.tutor.example/camp/join\"},"
                + "{\"button_text\":\"Details\",\"button_link\":\"https://www.tutor.example/camp/details\"}]}", 13);
        // Stored last, so it is the first row, and the only one whose tap opens the course list.
        db.add_AG_GCM("{\"big_title\":\"Course invite\",\"big_message\":\"Physics for Class 8 is open to you\","
                + "\"notification_date\":1700172800}", 14);
    }

    /**
     * A ListView only creates child views during layout; populateItems fills them from the
     * adapter, without which getChildCount would be 0 and getChildAt would return null.
     */
    private ListView openInbox() {
        home.findViewById(R.id.home_notifications_button).performClick();
        Activity inbox = AppDriver.next(home);
        assertEquals(NotificationActivity.class, inbox.getClass());
        ListView list = inbox.findViewById(R.id.list_msg);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Fails with a ClassCastException if the id does not name a TextView in that row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxShowsMessagesWithImagesButtonsAndCourseInvite() {
        ListView list = openInbox();
        // One row per stored message: row 0 is the invite, row 1 the camp ad, row 2 the welcome
        // message.
        assertEquals(3, list.getChildCount());
        View invite = list.getChildAt(0), ad = list.getChildAt(1), plain = list.getChildAt(2);
        // The stored title is wrapped in bold tags, yet the row's text is plain, so the row
        // renders the markup rather than showing the raw string.
        assertEquals("Welcome", text(plain, R.id.messagetitle));
        assertEquals("Try today's questions", text(plain, R.id.messagetext));
        // The stored notification_date is a number; the row shows it as formatted month, day and
        // year text.
        assertEquals("Nov 14, 2023", text(plain, R.id.messagedate));
        assertEquals(View.VISIBLE, plain.findViewById(R.id.messageimage).getVisibility());

        Activity inbox = (Activity) list.getContext();
        // For the ad the fixed messageimage is hidden and its picture goes into ad_image_layout as
        // exactly one added view instead.
        assertEquals(View.GONE, ad.findViewById(R.id.messageimage).getVisibility());
        LinearLayout adImage = ad.findViewById(R.id.ad_image_layout);
        assertEquals(1, adImage.getChildCount());
        ImageView picture = adImage.getChildAt(0).findViewById(R.id.dynamic_image);
        // The picture is clicked only after the wait for it returns; the click must start an
        // intent whose data is the message's image_link.
        AppDriver.waitForPicture(picture);
        picture.performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the next click starts.
        assertEquals("https://www.tutor.example/camp", shadowOf(inbox).getNextStartedActivity().getDataString());
        LinearLayout buttons = ad.findViewById(R.id.button_layout);
        assertEquals(2, buttons.getChildCount());
        Button join = buttons.getChildAt(0).findViewById(R.id.dynamic_button);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        assertEquals("https://www.tutor.example/camp/join", shadowOf(inbox).getNextStartedActivity().getDataString());

        // A course invite opens the courses and closes the inbox; other rows open nothing.
        plain.findViewById(R.id.front_stu).performClick();
        // Tapping the plain welcome row starts nothing at all.
        assertEquals(null, shadowOf(inbox).getNextStartedActivity());
        invite.findViewById(R.id.front_stu).performClick();
        assertEquals(CourseMainPage.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
        // After opening the course list the inbox finishes, and the database then reports no new
        // message available.
        assertTrue(inbox.isFinishing());
        assertTrue(!db.is_AG_new_GCM_available());
    }

    @Test
    public void aRecycledRowShowsNoImageOrButtonsLeftFromItsLastMessage() {
        // A fourth message with neither image nor buttons, stored after the others, so it becomes
        // row 0 and pushes the camp ad to row 2 and the welcome message to row 3.
        db.add_AG_GCM("{\"big_title\":\"Results day\",\"big_message\":\"Out on Friday\",\"notification_date\":1700259200}", 13);
        ListView list = openInbox();
        View campAd = list.getChildAt(2), plain = list.getChildAt(3);
        assertEquals(2, ((LinearLayout) campAd.findViewById(R.id.button_layout)).getChildCount());
        // The list hands a scrolled-off row back to be bound to the ad that has neither image nor buttons.
        list.getAdapter().getView(0, campAd, list);
        assertEquals("Results day", text(campAd, R.id.messagetitle));
        assertEquals(0, ((LinearLayout) campAd.findViewById(R.id.ad_image_layout)).getChildCount());
        assertEquals(0, ((LinearLayout) campAd.findViewById(R.id.button_layout)).getChildCount());
        // The welcome row had a visible messageimage; rebound to the message without an image it
        // must hide it.
        list.getAdapter().getView(0, plain, list);
        assertEquals(View.GONE, plain.findViewById(R.id.messageimage).getVisibility());
    }

    @Test
    public void longPressDeletesAfterYesAndTheEmptyInboxSaysSo() {
        ListView list = openInbox();
        TextView empty = ((Activity) list.getContext()).findViewById(R.id.emptyText);
        // Long-pressing the ad and answering No keeps all three messages in the adapter.
        list.getChildAt(1).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to delete this message?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        assertEquals(3, list.getAdapter().getCount());

        // Each pass long-presses the current top row and answers Yes; left counts the messages
        // before the pass, so the list and the database go 3 to 2, 2 to 1, 1 to 0, and
        // populateItems rebuilds the children so the next pass finds a remaining row at index 0.
        for (int left = 3; left > 0; left--) {
            list.getChildAt(0).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
            shadowOf(list).populateItems();
            assertEquals(left - 1, list.getAdapter().getCount());
            assertEquals(left - 1, db.get_AG_all_GCM().size());
        }
        // With no messages left the emptyText view becomes visible.
        assertTrue(empty.isShown());
        assertEquals("No Notifications", empty.getText().toString());
    }
}
