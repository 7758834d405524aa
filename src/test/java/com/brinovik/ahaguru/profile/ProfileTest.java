/*
 * Exercises the profile screen of a signed-in seed user: showing and editing fields, validation
 * messages, losing the session to a sign-in elsewhere, the notification switch online and offline,
 * support contact intents, and picking, editing and uploading a profile picture. The helpers all
 * read the home field, which openProfile or a direct AppDriver.signIn sets, so one of those must
 * run first. Robolectric shadows record dialogs, toasts, permission requests, started activities
 * and started services. SharedPreferenceHelper is read afterwards to see what the app stored.
 */
package com.brinovik.ahaguru.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The profile screen, opened from the home screen's bottom bar, with its own seed user (profile.student). */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    /**
     * The signed-in home activity that every helper reads views from; it is null until openProfile
     * or signIn runs.
     */
    private Activity home;

    /**
     * Signs in, opens the profile from the bottom bar and idles so the profile views are filled
     * before any assertion.
     */
    private void openProfile() {
        home = AppDriver.signIn("profile.student", "1357");
        home.findViewById(R.id.home_profile_button).performClick();
        AppDriver.idle();
    }

    /**
     * Reads the current text of the view with this id, which must be a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by an idle, so posted work and any dialog it opens have finished
     * before the caller checks anything.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        AppDriver.idle();
    }

    /**
     * Returns the message of the most recent dialog only while that dialog is showing, and null
     * otherwise; tests use null to show that no dialog appeared.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void viewEditAndSaveWithClassPicker() {
        openProfile();
        assertEquals("Arun Kumar", text(R.id.user_name));
        assertEquals("arun@school.example", text(R.id.mail_id));
        assertEquals("9123456780", text(R.id.phone_number));
        assertEquals("Class 9", text(R.id.standard));
        assertEquals("EDIT", text(R.id.action_right_icon));
        // Before EDIT is pressed, the name field is not both enabled and focusable, so it cannot
        // be typed into.
        assertFalse(home.findViewById(R.id.user_name).isEnabled() && home.findViewById(R.id.user_name).isFocusable());

        // The first click on the right action switches to edit mode, which relabels it SAVE.
        click(R.id.action_right_icon);
        assertEquals("SAVE", text(R.id.action_right_icon));
        click(R.id.standard);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 10 of the class picker is expected to show as "Class 10" in the field.
        picker.getListView().performItemClick(null, 10, 0);
        AppDriver.idle();
        assertEquals("Class 10", text(R.id.standard));
        ((EditText) home.findViewById(R.id.user_name)).setText("Arun K");
        ((EditText) home.findViewById(R.id.edit_city)).setText("Coimbatore");
        // The second click saves; the label going back to EDIT marks the end of the save, so the
        // test waits for it before reading preferences.
        click(R.id.action_right_icon);
        AppDriver.waitFor(() -> "EDIT".equals(text(R.id.action_right_icon)));

        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        assertEquals("Arun K", prefs.get_USER_NAME());
        assertEquals("Coimbatore", prefs.getUserCity());
        assertEquals(10, prefs.get_USER_STANDARD());
        // The stored phone number carries a "91-" prefix in front of the digits shown on screen.
        assertEquals("91-9123456780", prefs.get_USER_PHONENUMBER());
    }

    @Test
    public void saveRefusesBadNameMailPhoneAndCity() {
        openProfile();
        // The city is read before any attempt, so the final check proves that none of the refused
        // saves wrote it.
        String city = new SharedPreferenceHelper(home).getUserCity();
        click(R.id.action_right_icon);
        // Each row holds name, mail, phone and city, then the message the save must show. A single
        // space counts as empty for name, phone and city, and a five-digit phone gets the same
        // message as a blank one.
        String[][] cases = {
                {" ", "a@b.example", "9123456780", "Madurai", "Please enter your profile name"},
                {"Sample Tutor fan", "a@b.example", "9123456780", "Madurai", "You cannot use the word AhaGuru in your name"},
                {"Arun", "arun@", "9123456780", "Madurai", "Please enter valid mail address"},
                {"Arun", "a@b.example", " ", "Madurai", "Please enter valid mobile number"},
                {"Arun", "a@b.example", "12345", "Madurai", "Please enter valid mobile number"},
                {"Arun", "a@b.example", "9123456780", " ", "Please enter your city"}};
        for (String[] c : cases) {
            ((EditText) home.findViewById(R.id.user_name)).setText(c[0]);
            ((EditText) home.findViewById(R.id.mail_id)).setText(c[1]);
            ((EditText) home.findViewById(R.id.phone_number)).setText(c[2]);
            ((EditText) home.findViewById(R.id.edit_city)).setText(c[3]);
            click(R.id.action_right_icon);
            assertEquals(c[4], dialogMessage());
            // Dismissing the dialog lets the next row's dialogMessage read a fresh dialog; the
            // SAVE label shows that edit mode survives a refusal.
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals("SAVE", text(R.id.action_right_icon));
        }
        assertEquals(city, new SharedPreferenceHelper(home).getUserCity());
    }

    @Test
    public void saveAfterSignInElsewhereClearsTheDataAndOpensSignIn() throws Exception {
        openProfile();
        // The same account signs in on another device, which ends this session.
        HttpURLConnection login = (HttpURLConnection) new URL(System.getProperty("ahaguru.base_url")
                + "/api/login.json?login_type=2&user_handle=profile.student&passcode=1357").openConnection();
        login.setRequestMethod("POST");
        assertEquals(200, login.getResponseCode());
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // Enter edit mode, then save: a save on the stale session makes the app clear its data,
        // after which get_USER_TOKEN returns "NO_PREF".
        click(R.id.action_right_icon);
        click(R.id.action_right_icon);
        AppDriver.waitFor(() -> "NO_PREF".equals(prefs.get_USER_TOKEN()));
        // The sign-in screen is read from the application's shadow, not the activity's, because
        // the app starts it there.
        Intent signIn = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void notificationSwitchSavesSettingOnlyOnline() {
        openProfile();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        SwitchCompat toggle = home.findViewById(R.id.Switch);
        boolean before = prefs.get_NOTIFICATION_SETTING();
        // The switch starts out mirroring the stored setting.
        assertEquals(before, toggle.isChecked());
        toggle.performClick();
        // Online, the new value reaches the preference asynchronously, so the test polls until it
        // has flipped.
        AppDriver.waitFor(() -> prefs.get_NOTIFICATION_SETTING() != before);

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The offline click shows a dialog, and both the switch and the preference keep the value
        // from the first click, !before.
        toggle.performClick();
        assertEquals("You are not connected to internet", dialogMessage());
        assertEquals(!before, toggle.isChecked());
        assertEquals(!before, prefs.get_NOTIFICATION_SETTING());
    }

    @Test
    public void openingShowsTheStoredNotificationSettingWithoutSendingIt() {
        // Signs in without openProfile, so the setting and the offline state can be prepared
        // before the profile screen reads them.
        home = AppDriver.signIn("profile.student", "1357");
        new SharedPreferenceHelper(home).set_USER_NOTIFICATION_SETTING(true);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.home_profile_button);
        assertTrue(((SwitchCompat) home.findViewById(R.id.Switch)).isChecked());
        // No dialog appears, so showing the stored value on the switch does not trigger the
        // offline message seen in the previous test.
        assertEquals(null, dialogMessage());
    }

    @Test
    public void callSmsAndMailSupport() {
        openProfile();
        click(R.id.call_icon);
        // Every click starts one activity, and getNextStartedActivity takes them in order, so
        // reading right after each click pairs each intent with its icon.
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+915550100100", call.getDataString());
        click(R.id.message_icon);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("sms:5550100100", sms.getDataString());
        assertEquals("Hi AhaGuru,\n", sms.getStringExtra("sms_body"));
        click(R.id.support_mail_icon);
        // The mail icon starts a chooser; the actual SENDTO intent travels in the chooser's
        // EXTRA_INTENT extra.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@company.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Regarding AhaGuru Mobile App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A gallery app on the device, for the image chooser. */
    private void installGallery() {
        // Registers a target for GET_CONTENT of image/jpeg, so the package manager resolves that
        // intent and the app's image chooser has an app to offer.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.PickActivity";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/jpeg"), gallery);
    }

    /** Answers the opened image chooser with a photo and the editor it leads to with Done; returns the editor's intent. */
    private Intent pickAndEdit() throws Exception {
        // Writes a 40 by 30 JPEG into the cache directory, so the Uri returned as the pick points
        // to a readable image.
        File picked = new File(home.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The first pending start-for-result is the chooser; answering it with the file Uri makes
        // the app start the editor as the next one.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        // The editor is really started; its right action finishes it, and its result code and
        // intent are handed back to home as the answer to the edit request.
        Activity editor = AppDriver.start(edit);
        assertEquals(EditImageActivity.class, editor.getClass());
        editor.findViewById(R.id.action_right_icon).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(home).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The edit intent is returned so callers can read its "filename" extra, which names the
        // uploaded file.
        return edit;
    }

    /** Runs the upload service each time the app starts it, until the upload's progress dialog closes. */
    private void runUploads() {
        // Robolectric only records started services, so each poll builds UploadService from the
        // next recorded intent and runs one startCommand. Polling stops when the latest dialog,
        // the upload's progress dialog, is no longer showing.
        AppDriver.waitFor(() -> {
            Intent service = shadowOf(home.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(UploadService.class, service).create().startCommand(0, 1);
            }
            return !ShadowDialog.getLatestDialog().isShowing();
        });
    }

    @Test
    public void pictureIsPickedEditedUploadedAndShown() throws Exception {
        openProfile();
        installGallery();
        click(R.id.action_right_icon);
        click(R.id.edit_profile_image);
        // The picture button asks for permissions; the test grants exactly what was requested and
        // reports back two GRANTED codes.
        ShadowActivity.PermissionsRequest ask = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(ask.requestedPermissions);
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent edit = pickAndEdit();
        runUploads();

        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        String url = prefs.get_USER_PROFILE_PIC();
        // The expected URL is the base URL, the fixed upload path, the user id and the editor's
        // filename plus ".jpeg"; for example, id 7 and filename abc give ".../profile/7/abc.jpeg".
        assertEquals(System.getProperty("ahaguru.base_url") + "/uploads/ag-mobileapp-android/profile/"
                + prefs.get_USER_ID() + "/" + edit.getStringExtra("filename") + ".jpeg", url);
        // Fetches the stored URL to show the server really holds a non-empty file there.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        assertTrue(served.getInputStream().readAllBytes().length > 0);
        ImageView shown = home.findViewById(R.id.profile_picture);
        // Picasso hands its decoded images over in batches after 200 ms of the (paused) clock.
        AppDriver.waitFor(() -> {
            // Each poll advances the clock by 200 ms and compares the drawable's simple class
            // name.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void uploadFetchesMissingKeysAndARefusedUploadFails() throws Exception {
        openProfile();
        installGallery();
        // Granting the permissions up front means the picture button goes straight to the chooser,
        // with no permission request to answer.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        // The keys fetched at sign-in are lost.
        AppDriver.waitFor(() -> !prefs.get_AWS_ACCESS_KEY().isEmpty());
        prefs.set_AWS_ACCESS_KEY("");
        prefs.set_AWS_SECRET_KEY("");
        click(R.id.action_right_icon);
        click(R.id.edit_profile_image);
        Intent edit = pickAndEdit();
        runUploads();
        // The access key now holds the value the server returned, showing that the upload fetched
        // the keys again before it sent the file.
        assertEquals("STANDIN-ACCESS-KEY", prefs.get_AWS_ACCESS_KEY());
        assertTrue(prefs.get_USER_PROFILE_PIC().endsWith("/" + edit.getStringExtra("filename") + ".jpeg"));

        // With keys the storage no longer takes, the upload fails and the picture stays.
        String uploaded = prefs.get_USER_PROFILE_PIC();
        // Only the secret is changed; the access key stays set, so the upload does not fetch new
        // keys.
        prefs.set_AWS_SECRET_KEY("revoked-secret");
        click(R.id.edit_profile_image);
        pickAndEdit();
        runUploads();
        // A failed upload shows a toast and leaves the stored picture URL as it was.
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertEquals(uploaded, prefs.get_USER_PROFILE_PIC());
    }
}
