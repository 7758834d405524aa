/*
 * Checks the four builders of NotificationHelper against the signed-in home activity. Each test
 * signs in, calls all four show methods in a fixed order, then reads the posted notifications from
 * the shadow NotificationManager by id. The first test follows each content intent: daily under id
 * 0, Play Store under 1, group under 2 and course under 3. The second test turns the user's
 * notification setting off and expects nothing to be posted at all.
 */
package com.brinovik.ahaguru.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.controllers.NotificationActivity;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.group.home.Grouplist;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The four kinds of NotificationHelper (daily, groups, Play Store, courses) and where each leads. */
@RunWith(AppTestRunner.class)
public class NotificationKindsTest {
    /**
     * Set only by signIn, so both fields stay null until a test calls it.
     */
    private Activity home;
    private NotificationManager manager;


    /**
     * Posts a form body with OkHttp to the server at the ahaguru.base_url property, adding the
     * token header only when one is given. It parses the whole reply as a JSON object, and any
     * other reply throws.
     */
    private static JsonObject post(String token, String path, FormBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(System.getProperty("ahaguru.base_url") + path).post(body);
        if (token != null) {
            request.header("token", token);
        }
        // try-with-resources closes the OkHttp response and releases its connection.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private void signIn() {
        home = AppDriver.signIn("notify.student", "2580");
        manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts all four kinds from the application context. groupId is the server group that the
     * group notification names.
     */
    private void showAll(int groupId) {
        NotificationHelper helper = new NotificationHelper(home.getApplicationContext());
        helper.showNotification("Aha for the day", "Time to do today's questions!", "", "Try now!");
        helper.showGroupNotification("New Post", "New post added.", "New Post", "New post added.", groupId);
        helper.showPlayStoreNotification("AhaGuru update", "A new version is out", "", "Update now");
        helper.showCourseNotification("New course", "Physics for Class 9", "", "Physics for Class 9 is open");
    }

    @Test
    public void eachKindOpensWhatItPointsAt() throws Exception {
        // A group of this user's, made on another device before this sign-in.
        String token = post(null, "/api/login.json", new FormBody.Builder().add("login_type", "2")
                .add("user_handle", "notify.student").add("passcode", "2580").build())
                .getAsJsonObject("user").getAsJsonObject("profile").get("token").getAsString();
        // The group id is read from group.server_group_id in the reply and later handed to the
        // group notification.
        int group = post(token, "/api/createGroup.json", new FormBody.Builder().add("group_name", "Class 9 Physics Olympiad Group").build())
                .getAsJsonObject("group").get("server_group_id").getAsInt();
        signIn();
        showAll(group);

        Notification daily = shadowOf(manager).getNotification(0);
        assertEquals("Aha for the day", shadowOf(daily).getContentTitle().toString());
        // Starting the daily notification's saved intent opens an activity that goes on to
        // FeaturedHomeActivity.
        Activity launcher = AppDriver.start(shadowOf(daily.contentIntent).getSavedIntent());
        assertEquals(FeaturedHomeActivity.class, AppDriver.next(launcher).getClass());

        Notification groups = shadowOf(manager).getNotification(2);
        // The group line joins the group name, cut to its first 20 characters plus "...", with the
        // message. "Class 9 Physics Olympiad Group" thus becomes "Class 9 Physics Olym...".
        assertEquals(List.of("Class 9 Physics Olym...: New post added."), shadowOf(groups).getTextLines());
        // Group and course notifications carry a back stack, with the featured home first and the
        // target activity last.
        Intent[] groupStack = shadowOf(groups.contentIntent).getSavedIntents();
        assertEquals(FeaturedHomeActivity.class.getName(), groupStack[0].getComponent().getClassName());
        assertEquals(Grouplist.class.getName(), groupStack[groupStack.length - 1].getComponent().getClassName());

        // The Play Store notification opens the app's store page with ACTION_VIEW.
        Intent store = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brinovik.ahaguru", store.getDataString());

        Intent[] courseStack = shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntents();
        assertEquals(FeaturedHomeActivity.class.getName(), courseStack[0].getComponent().getClassName());
        Activity inbox = AppDriver.start(courseStack[courseStack.length - 1]);
        assertEquals(NotificationActivity.class, inbox.getClass());
        // Opening the course target shows the inbox and removes notification 3.
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void noneIsShownWithNotificationsTurnedOff() {
        signIn();
        // The setting is turned off after sign-in and before any show call.
        new SharedPreferenceHelper(home).set_USER_NOTIFICATION_SETTING(false);
        showAll(0);
        // None of the four calls posts a notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
