/*
 * Each test reaches the sign-up form through SignInTest's Google sign-in with a fresh mail, so the
 * server sees a new account. fill types name, phone and city, taps submit and idles the main
 * looper, so its checks report before the assertions. The tests cover the form's defaults, the
 * profile saved in prefs, each validation message, and the wipe that an expired session causes.
 */
package com.brinovik.ahaguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Sign-up completion (SecondarySignup) for a new Google user, from the app's start. */
@RunWith(AppTestRunner.class)
public class SecondarySignupTest {

    /** A new Google user signs in from the app's start and gets the sign-up form. */
    private static Activity signupForm(String name) {
        // uniqueMail makes the account new on every run, even though the server lives for the
        // whole JVM.
        Intent next = SignInTest.googleSignIn(name, SignInTest.uniqueMail(name.toLowerCase()));
        assertEquals(SecondarySignup.class.getName(), next.getComponent().getClassName());
        // googleSignIn has already taken the start request off the sign-in screen, so the form is
        // started from it directly.
        return AppDriver.start(next);
    }

    /**
     * The class spinner is left as it is; a test that wants another class sets it before calling
     * this.
     */
    private static void fill(Activity form, String name, String phone, String city) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.cityText)).setText(city);
        form.findViewById(R.id.submit_button).performClick();
        // Idling runs the submit's checks, so a refusal's toast or dialog is shown by the time
        // this returns.
        AppDriver.idle();
    }

    @Test
    public void completingTheFormSavesProfileAndOpensHome() {
        Activity form = signupForm("Ravi");
        assertEquals("Ravi", ((TextView) form.findViewById(R.id.welcome_message2)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("91", ((CountryCodePicker) form.findViewById(R.id.ccp)).getSelectedCountryCode());
        Spinner classes = form.findViewById(R.id.spinner);
        // Class 9 is the class that googleSignIn chose on the sign-in screen.
        assertEquals("Class 9", classes.getSelectedItem());
        // indexOf gives the position of "Class 10" in the form's class list.
        classes.setSelection(Arrays.asList(form.getResources().getStringArray(R.array.standard_list)).indexOf("Class 10"));

        fill(form, "Ravi Kumar", "9876501234", "Madurai");

        assertEquals(FeaturedHomeActivity.class.getName(), SignInTest.nextScreen(form).getComponent().getClassName());
        assertEquals("Ravi Kumar", SignInTest.prefs().get_USER_NAME());
        // The stored phone puts the country code first with a dash and splits the number 5 and 5:
        // "9876501234" becomes "91-98765 01234".
        assertEquals("91-98765 01234", SignInTest.prefs().get_USER_PHONENUMBER());
        assertEquals("Madurai", SignInTest.prefs().getUserCity());
        assertEquals(10, SignInTest.prefs().get_USER_STANDARD());
    }

    @Test
    public void formRefusesShortPhoneEmptyCityAndEmptyName() {
        Activity form = signupForm("Lata");
        // A 5-digit number is refused.
        fill(form, "Lata", "98765", "Salem");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());

        // A city of only a space counts as empty.
        fill(form, "Lata", "9876543210", " ");
        assertEquals("Please enter your city", ShadowToast.getTextOfLatestToast());

        fill(form, " ", "9876543210", "Salem");
        // An empty name is reported in a dialog, not a toast, so its message view is read.
        assertEquals("Please enter your profile name", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // None of the three refused submits opened a screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void expiredSessionWipesLocalDataAndReturnsToSignIn() {
        Activity form = signupForm("Mohan");
        // A token the server does not accept makes the profile post fail as an expired session.
        SignInTest.prefs().set_USER_TOKEN("expired-token");
        fill(form, "Mohan", "9876543210", "Trichy");

        // The return to sign-in is started from the application context, not from the form, so the
        // application's shadow is polled.
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("NO_PREF", SignInTest.prefs().get_USER_TOKEN());
        assertEquals("NO_PREF", SignInTest.prefs().get_USER_NAME());
    }
}
