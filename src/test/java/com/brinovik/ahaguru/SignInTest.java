/*
 * Helpers and tests for signing in from the app's start; other test classes reuse signInScreen,
 * googleSignIn, nextScreen, uniqueMail and prefs. A Google sign-in chooses a class, ticks the
 * terms, then drives the picker by hand and replays the lifecycle Android would run around it.
 * knownGoogleUser prepares a complete account on the server through the app's own REST clients
 * before the UI flow, so that account is sent home instead of to the sign-up form. Each test reads
 * results from the shared prefs or the next started activity, waiting where a server reply arrives
 * on another thread.
 */
package com.brinovik.ahaguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinovik.ahaguru.api.RestService;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.Profile;
import com.brinovik.ahaguru.profile.WebviewActivity;
import com.brinovik.ahaguru.utility.AhaRegistrationIntentService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;

/** Sign-in jobs from the app's start: Google sign-in through the stand-in account picker, passcode login, terms link. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    /**
     * The launcher's screen opens the sign-in screen; the cast fails the test if it opens anything
     * else.
     */
    static SignInActivity signInScreen() {
        return (SignInActivity) AppDriver.next(AppDriver.launch());
    }

    /**
     * Selects the item of R.array.std with the given label; an unknown label gives index -1.
     */
    static void chooseClass(Activity signIn, String label) {
        Spinner spinner = signIn.findViewById(R.id.spinner);
        spinner.setSelection(Arrays.asList(signIn.getResources().getStringArray(R.array.std)).indexOf(label));
        // Idling lets the spinner's selection callback run, and that callback is what enables the
        // Google button.
        AppDriver.idle();
    }

    /**
     * Taps Google sign-in, types the account into the stand-in picker, and hands its result back. As Android does, the
     * sign-in screen is paused under the picker, and stopped (then restarted on return) only if the picker's window
     * covers it, neither floating nor translucent.
     */
    static void pickGoogleAccount(SignInActivity signIn, String name, String email) {
        signIn.findViewById(R.id.sign_in_button).performClick();
        Activity picker = AppDriver.next(signIn);
        // The shadow's controller drives the lifecycle of the sign-in screen that is already
        // built.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(signIn), "controller");
        TypedArray window = picker.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        // A window that floats or is translucent leaves the screen under it visible, so covers is
        // true only when both attributes are false.
        boolean covers = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        screen.pause();
        if (covers) screen.stop();
        ((EditText) picker.findViewById(android.R.id.text1)).setText(name);
        ((EditText) picker.findViewById(android.R.id.text2)).setText(email);
        picker.findViewById(android.R.id.button1).performClick();
        if (covers) screen.restart();
        // Delivers the picker's result code and data to the sign-in screen as an activity result
        // for the request that started the picker.
        shadowOf(signIn).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Resume comes last because Android delivers activity results before it resumes the
        // screen.
        screen.resume();
    }

    /** From the app's start: class, terms, Google account; returns the screen the sign-in opened. */
    static Intent googleSignIn(String name, String email) {
        SignInActivity signIn = signInScreen();
        chooseClass(signIn, "Class 9");
        ((CheckBox) signIn.findViewById(R.id.tv_terms)).setChecked(true);
        pickGoogleAccount(signIn, name, email);
        // The sign-in's server call answers on another thread, so nextScreen waits for the start
        // it causes.
        return nextScreen(signIn);
    }

    /**
     * Peeking leaves the start request in place while polling; the final call removes and returns
     * it.
     */
    static Intent nextScreen(Activity from) {
        AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static String uniqueMail(String name) {
        // The nanoTime suffix keeps mails apart between tests, since the server's accounts outlive
        // each test.
        return name + "." + System.nanoTime() + "@mail.example";
    }

    static SharedPreferenceHelper prefs() {
        return new SharedPreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Turns the device's network off (false) or on (true). */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // The network shown is Wi-Fi and marked available; only its state switches between
        // connected and disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /** A Google user who signed up earlier (phone and city given) and owns a group, made through the app's REST API. */
    static String knownGoogleUser(String name, String groupName) throws IOException {
        // The mail is built from the first word of the name, lowercased.
        String mail = uniqueMail(name.split(" ")[0].toLowerCase());
        RestService api = AhaguruApp.getRestClient().getRestService();
        // The account is created at class 7 through the login call, and the test below expects
        // that server value to win over the class chosen on screen.
        Profile profile = api.loadLogin(name, mail, "7", 1, null, 86).execute().body().getUser().getProfile();
        profile.setPhone_number("91-9000012345");
        profile.setCity("Coimbatore");
        // Posting phone and city completes the profile, so the later sign-in goes home instead of
        // to the sign-up form.
        api.postProfileData(profile.getToken(), profile).execute();
        // The group is made on the server, so the sign-in has a group to store locally.
        AhaguruApp.getGroupRestClient().getRestService().createGroup(profile.getToken(), groupName).execute();
        return mail;
    }

    @Test
    public void googleSignInOfNewUserStoresProfileAndOpensSecondarySignup() {
        String mail = uniqueMail("asha");
        Intent next = googleSignIn("Asha Nair", mail);
        // Lets the sign-in's background calls end before prefs are read.
        AppDriver.finishCalls();

        assertEquals(SecondarySignup.class.getName(), next.getComponent().getClassName());
        assertEquals("Asha Nair", prefs().get_USER_NAME());
        assertEquals(mail, prefs().get_USER_HANDLE());
        // 9 comes from the "Class 9" that googleSignIn chose.
        assertEquals(9, prefs().get_USER_STANDARD());
        assertNotEquals("NO_PREF", prefs().get_USER_TOKEN());
    }

    @Test
    public void googleSignInOfKnownUserStoresProfileGroupsKeysAndPushTokenThenOpensHome() throws IOException {
        String mail = knownGoogleUser("Kavin Raj", "Kavin's study circle");
        Intent next = googleSignIn("Kavin Raj", mail);

        assertEquals(FeaturedHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("91-9000012345", prefs().get_USER_PHONENUMBER());
        assertEquals("Coimbatore", prefs().getUserCity());
        // 7 is the server's stored class, not the "Class 9" chosen on screen.
        assertEquals(7, prefs().get_USER_STANDARD());
        assertEquals("Kavin's study circle",
                new GroupDatabaseManager(RuntimeEnvironment.getApplication()).getGroups_from_db().get(0).getGroup_name());
        // The keys come from a separate call after sign-in, so they are awaited.
        AppDriver.waitFor(() -> "standin-youtube-key".equals(prefs().get_YOUTUBE_KEY()));
        assertEquals("STANDIN-ACCESS-KEY", prefs().get_AWS_ACCESS_KEY());

        // The push token service the sign-in started posts the device's token with the new session.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AhaRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service's work at once on this thread.
        Robolectric.buildIntentService(AhaRegistrationIntentService.class, service).handleIntent();
        String pushToken = FirebaseInstanceId.getInstance().getToken();
        // The token is posted to the server first and stored afterwards, on another thread, so the
        // test polls for it.
        AppDriver.waitFor(() -> pushToken.equals(prefs().get_GCM_REG_TOKEN()));
    }

    @Test
    public void googleSignInChecksTermsClassAndNetwork() {
        SignInActivity signIn = signInScreen();
        View google = signIn.findViewById(R.id.sign_in_button);
        google.performClick();
        // The checks come in this order: terms first, then class, then network.
        assertEquals("Accept the Terms and Conditions to continue", ShadowToast.getTextOfLatestToast());

        ((CheckBox) signIn.findViewById(R.id.tv_terms)).setChecked(true);
        // performClick runs the listener even while the button is disabled, so the missing class
        // is still reported.
        assertFalse(google.isEnabled());
        google.performClick();
        assertEquals("Please select standard", ShadowToast.getTextOfLatestToast());

        chooseClass(signIn, "KG");
        assertTrue(google.isEnabled());
        network(false);
        google.performClick();
        assertEquals("Connect to network to continue signing in", ShadowToast.getTextOfLatestToast());
        // None of the three refusals opened a screen.
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    /**
     * Returns the dialog without idling after submit, so a check that fails before any call shows
     * its toast at once, while a server answer has to be waited for.
     */
    static Dialog passcodeDialog(Activity signIn, String userId, String passcode) {
        signIn.findViewById(R.id.special_login).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_user_name)).setText(userId);
        ((EditText) dialog.findViewById(R.id.login_password)).setText(passcode);
        dialog.findViewById(R.id.login_submit_button).performClick();
        return dialog;
    }

    @Test
    public void passcodeLoginOpensHomeWithTheSeedUser() {
        SignInActivity signIn = signInScreen();
        passcodeDialog(signIn, "1001", "2468");

        assertEquals(FeaturedHomeActivity.class.getName(), nextScreen(signIn).getComponent().getClassName());
        assertEquals("student1", prefs().get_USER_HANDLE());
        assertEquals(1001, prefs().get_USER_ID());
        assertNotEquals("NO_PREF", prefs().get_USER_TOKEN());
    }

    @Test
    public void passcodeLoginRefusesEmptyFieldsWrongPasscodeAndOffline() {
        SignInActivity signIn = signInScreen();
        // A blank passcode is refused before any call, and the dialog stays open.
        Dialog dialog = passcodeDialog(signIn, "1001", " ");
        assertEquals("Please enter valid details", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        passcodeDialog(signIn, "1001", "1111");
        // The wrong passcode is refused by the server, so its toast arrives later.
        AppDriver.waitFor(() -> "Error in login".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NO_PREF", prefs().get_USER_TOKEN());

        network(false);
        // Offline, the login is refused before any request is made.
        passcodeDialog(signIn, "1001", "2468");
        assertEquals("Check the network connection.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void autoSignInOnStartWithTheLastGoogleAccount() throws IOException {
        String mail = knownGoogleUser("Divya Menon", "Divya's group");
        googleSignIn("Divya Menon", mail);
        // The session is lost (a token mismatch wipes the local data); the next start signs in again by itself.
        Common.clearLocalData(DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()), prefs());
        assertEquals("NO_PREF", prefs().get_USER_TOKEN());

        // A new sign-in screen signs in with the last Google account by itself, with no taps.
        SignInActivity signIn = signInScreen();
        assertEquals(FeaturedHomeActivity.class.getName(), nextScreen(signIn).getComponent().getClassName());
        assertEquals(mail, prefs().get_USER_HANDLE());
        assertNotEquals("NO_PREF", prefs().get_USER_TOKEN());
    }

    @Test
    public void termsLinkOpensTheTermsPageInWebview() {
        SignInActivity signIn = signInScreen();
        CheckBox terms = signIn.findViewById(R.id.tv_terms);
        Spanned text = (Spanned) terms.getText();
        // The terms check box's text holds a clickable span; the test assumes at least one and
        // uses the first.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("Terms and Conditions", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling the span's onClick is what a tap on the link runs.
        links[0].onClick(terms);

        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The terms page is asked to send the app token with its request.
        assertTrue(intent.getBooleanExtra("sendAppToken", false));
        Activity page = AppDriver.start(intent);
        // The web view loads the terms URL taken from the test settings.
        assertEquals("https://www.tutor.example/tnc", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
