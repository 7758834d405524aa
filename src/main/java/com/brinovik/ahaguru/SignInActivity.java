/*
 * Signs a user in with Google or with a user id and passcode typed into a dialog, then registers
 * the sign-in with the app server and moves on. Google sign-in starts only once the terms box is
 * ticked, a real class is chosen and the network is up. The returned account, or a cached one
 * found in onStart, goes through updateUI to login. Both paths meet in login, whose server reply
 * lands in onResponse or onFailure. mSelected and the single progress dialog are shared state: the
 * dialog shows while a sign-in is pending and is hidden when a reply or failure arrives.
 */
package com.brinovik.ahaguru;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.model.Login;
import com.brinovik.ahaguru.utility.AhaRegistrationIntentService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.ahaguru.utility.UrlClickable;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity which signs the user in with Google or with a passcode
 */
public class SignInActivity extends MixpanelActivity implements View.OnClickListener, Callback<Login> {

    private static final String TAG = "SignInActivity";
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result; any other
     * code is handed to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_FB_SIGN_IN = 9002;
    private SignInButton mGoogleSignIn;
    private GoogleSignInClient mSignInClient;
    private ProgressDialog mProgressDialog;
    /**
     * Receives the results in onActivityResult that are not a successful Google sign-in, so it
     * must be created before any activity result can arrive.
     */
    CallbackManager callbackManager;
    private Typeface customFont = null;
    private TextView loginButton = null;
    /**
     * Context will point to this Activity
     */
    private Context mContext;
    private Spinner mStandard;
    private String[] mStandardArray;
    /**
     * Text of the spinner item currently chosen. It starts as the "Select Class" placeholder;
     * while it holds that value the Google button stays disabled and Google sign-in results are
     * ignored.
     */
    private String mSelected;
    private CheckBox mTerms;
    private Profile fbProfile;
    /**
     * Reused for the "Login Success" event; onResponse puts the user's handle under "email" before
     * tracking.
     */
    private JSONObject props;

    /**
     * Method to find the views from the viewID
     *
     * @see android.app.Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        callbackManager = CallbackManager.Factory.create();
        mGoogleSignIn = findViewById(R.id.sign_in_button);
        mStandard = findViewById(R.id.spinner);
        loginButton = findViewById(R.id.special_login);
        // Html.fromHtml turns the markup into underlined text so the view reads as a link.
        loginButton.setText(Html.fromHtml( "<p><u>Login with passcode</u></p>"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user id and passcode dialog; that path skips the terms and class
                // checks that the Google button enforces.
                showLoginDialog(SignInActivity.this);
            }
        });

        /**
         * Creating custom adapter to change spinner font type
           * @see android.widget.ArrayAdapter
         */
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                Arrays.asList(getResources().getStringArray(R.array.std))) {
            // Overriding both getView and getDropDownView gives the closed spinner and its open
            // list the same font; each call loads the typeface from the asset again. The cast
            // holds because the item layout's root is a TextView.
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(SignInActivity.this.getAssets(), "fonts/OpenSans-Semibold.ttf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(SignInActivity.this.getAssets(), "fonts/OpenSans-Semibold.ttf");
                ((TextView) v).setTypeface(externalFont);
                return v;
            }
        };

        // Once the adapter is set, the spinner reports its initial item through onItemSelected, so
        // mSelected ends up as that item's text.
        mStandard.setAdapter(adapter);
        /**
         * Setting the default standard to text 'Select Class'
         */
        mSelected = "Select Class";
        // The listeners and server callbacks below read mContext, so it must be set before any of
        // them can fire.
        mContext = this;
        Common.checkMemory(this,TAG,false);
        // Stays disabled until a class other than the placeholder is chosen; onItemSelected turns
        // it back on.
        mGoogleSignIn.setEnabled(false);
        props = new JSONObject();

        // Clears any count shown on the launcher icon.
        ShortcutBadger.applyCount(mContext, 0);
        /**
         * @see android.widget.Spinner#setOnItemSelectedListener(AdapterView.OnItemSelectedListener)
         */
        mStandard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, if an item reads "Class 7", picking it enables the Google button,
                // and choosing "Select Class" again disables it.
                mSelected = adapterView.getItemAtPosition(i).toString();
                if (mSelected.equals("Select Class")) {
                    mGoogleSignIn.setEnabled(false);
                } else {
                    mGoogleSignIn.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /**
         * Inorder to display the clickable text in a checkbox,we are marking the clickable text
         * This methods takes 3 params
         *           TextView - Target text view where the clickable text has to be displayed
           *          Text which needs to be made clickable
           *          ClickableSpan - the target span defined in the application
         */
        mTerms = (CheckBox) findViewById(R.id.tv_terms);
        mTerms.setText(getString(R.string.terms_and_conditions));
        // markClickableText throws if the string resource does not contain "Terms and Conditions",
        // so the resource text and this phrase must match, case included.
        markClickableText(mTerms, "Terms and Conditions", new UrlClickable("https://www.tutor.example/tnc", getApplicationContext()));

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), mTerms);
        Common.setFontStyle("fonts/OpenSans-Regular.ttf", getAssets(), loginButton);

        /**
         * Configure sign-in to request the user's ID, email address, Profile, and basic profile.
           * ID and basic profile are included in DEFAULT_SIGN_IN.
         */
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("profile"))
                .requestProfile()
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client asks for an ID token for the web client id, plus email and profile; signIn
        // starts its sign-in intent.
        mSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order (terms, then class, then network), and only the first one
                // that fails shows a toast; signIn runs only when all three pass.
                if (!mTerms.isChecked()) {
                    Common.showToast(mContext, "Accept the Terms and Conditions to continue");
                } else {

                    if (mSelected.equals("Select Class")) {
                        Common.showToast(mContext, "Please select standard");
                    } else {
                        if (Common.isConnected(mContext))  {
                            signIn();
                        } else {
                            Common.showToast(mContext, "Connect to network to continue signing in");
                        }
                    }
                }
            }
        });

        Arrays.asList("email", "public_profile", "user_friends");
    }

    /**
     * The method is used to mark the clickable text in a TextView(checkbox)
     *
     * @param textView    The TextView in which the clickable text is being marked
     * @param textToFind  The clickable text which needs to be modified
     * @param clickableSpan The span which is associated with the clickable text
     */
    private void markClickableText(
            TextView textView,
            String textToFind,
            ClickableSpan clickableSpan) {

        // A null argument, or a phrase missing from the view's text, raises
        // IllegalArgumentException instead of leaving the text unmarked.
        if (textView == null
                || textToFind == null
                || clickableSpan == null) {
            throw new IllegalArgumentException("All arguments are mandatory");
        }

        String originalText = textView.getText().toString();
        if (!originalText.contains(textToFind)) {
            throw new IllegalArgumentException("Target text is not preset: " + textToFind
                    + ", is not present in original text: " + originalText);
        }

        int startIndex = originalText.indexOf(textToFind);

        SpannableStringBuilder ssb = new SpannableStringBuilder(originalText);
        ssb.setSpan(clickableSpan, startIndex, startIndex + textToFind.length(), 0);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_and_service_link_color)), startIndex, startIndex + textToFind.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ssb);
        MovementMethod movementMethod = textView.getMovementMethod();
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan; the check
        // avoids replacing a LinkMovementMethod that is already set.
        if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * In onStart we are checking if the user was already logged in.
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Returns a cached account if the user signed in with Google before. updateUI then logs in
        // to the server at once, before any class is picked; with null it does nothing.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUI(account);
    }

    /**
     * Method which result when the activity startForResult completes
     *
     * @param requestCode Request code of the Intent
     * @param resultCode  result code of the intent
     * @param data        Any data to be passed to this activity from the invoked activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Common.putDebugLog("in onActivityResult-1:" + mContext);
        /**
         * Result when requestcode is RC_SIGN_IN
         */
        if (requestCode == RC_SIGN_IN && resultCode == RESULT_OK) {
            Common.putDebugLog("in onActivityResult-2");
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        } else {
            hideProgressDialog();
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method which exchange the user details with the google account
     *
     * @param completedTask A Task which is a proxy result to GoogleSignInAccount
     * @see com.google.android.gms.auth.api.signin.GoogleSignInAccount
     * @see com.google.android.gms.auth.api.signin.GoogleSignIn
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        // A result that arrives while the placeholder class is selected is ignored, so on this
        // path login never runs without a chosen class.
        if (!mSelected.equals("Select Class")) {
            try {
                // getResult throws ApiException when sign-in failed, which jumps to the catch
                // block and skips updateUI.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                // Signed in successfully, show authenticated UI.
                if (completedTask != null && completedTask.isSuccessful()) {
                    updateUI(account);
                } else {
                    Common.putDebugLog("Handle error");
                    hideProgressDialog();

                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                // The failure is logged to Crashlytics with its status code and exception, and the
                // user sees a toast. updateUI(null) then makes no server call.
                hideProgressDialog();
                FirebaseCrashlytics.getInstance().log("signInResult:failed code=" + e.getStatusCode());
                FirebaseCrashlytics.getInstance().recordException(e);
                Common.showToast(mContext, "GoogleSignin Failed");
                updateUI(null);
            }
        }
    }

    /**
     * Method which invokes the google sign in intent
     */
    private void signIn() {
        Common.putDebugLog("in signin-1");
        // Shown before the sign-in intent starts and kept up until a later result, reply or
        // failure hides it.
        showProgressDialog();
        Common.putDebugLog("in signin-2");
        Intent signInIntent = mSignInClient.getSignInIntent();
        // The result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onClick(View v) {
    }

    private void showProgressDialog() {
        // Created once and reused, so repeated attempts show the same dialog; setCancelable(false)
        // keeps the user from dismissing it while a request is pending.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }

        mProgressDialog.show();
    }

    /**
     * Hides an indeterminate progress dialog
     */
    private void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so every outcome
        // path can call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Method that update the UI with the signed in user
     */
    private void updateUI(GoogleSignInAccount account) {

        // A null account, as after a failed sign-in, skips the server call entirely.
        if (Common.isNotNullOrEmpty(account)) {

            SharedPreferenceHelper helper = new SharedPreferenceHelper(getApplicationContext());
            /**
             * Picking up the user Profile pic from google login
             */
            Uri personPhotoUrl = account.getPhotoUrl();
            if (personPhotoUrl != null) {
                Common.putDebugLog(personPhotoUrl.toString());
                String profilePicUrl = personPhotoUrl.toString();
                // For example, a URL ending in ".../s96-c/photo.jpg" is stored as
                // ".../s360-c/photo.jpg"; a URL without the token is stored unchanged.
                if (profilePicUrl.contains("s96-c"))
                    profilePicUrl = profilePicUrl.replace("s96-c", "s360-c");
                helper.set_USER_PROFILE_PIC(profilePicUrl);
            } else {

                Common.putDebugLog("signin profile pic null");
            }

            // Google sign-in always uses mode 1 with the account's display name and email.
            login(account.getDisplayName(), account.getEmail(), 1);

        }
    }

    /**
     * Method to initiate login with the server
     *
     * @param username   Display name for Google sign in, passcode for passcode login
     * @param mail       Mail Id or user id of the user
     * @param login_mode 1 for Google sign in, 2 for passcode login
     */

    public void login(String username, String mail, int login_mode) {
        Common.putDebugLog("in login-1");
        String standard;
        // The class text becomes the standard sent to the server: "KG" gives "0", and an item such
        // as "Class 7" gives "7". Text that lacks "Class" followed by a space, such as "Select
        // Class", is sent as is.
        if (mSelected.equals("KG"))
            standard = "0";
        else
            standard = mSelected.replace("Class ", "");


        // Mode 1 sends name, email and standard. Mode 2 sends the user id in the email slot and
        // the passcode as the fifth argument, leaving name and standard null. Any other mode sends
        // nothing. Both calls report back on the main thread to this activity's onResponse or
        // onFailure.
        if (login_mode == 1) {
            AhaguruApp.getRestClient().getRestService().loadLogin(username, mail, standard, 1, null, 86).enqueue(this);
        } else if (login_mode == 2) {
            AhaguruApp.getRestClient().getRestService().loadLogin(null, mail, null, 2, username, 86).enqueue(this);
        }
    }

    @Override
    public void onResponse(Call<Login> call, Response<Login> response) {
        Login login = response.body();
        if (response != null && response.body() != null) {
            // Data is stored only when the status equals SERVER_RESPONSE_SUCCESS; any other status
            // just hides the dialog and shows a toast.
            if (Constants.SERVER_RESPONSE_SUCCESS == login.getStatus()) {
                com.brinovik.ahaguru.model.Profile profile = login.getUser().getProfile();
                SharedPreferenceHelper helper = new SharedPreferenceHelper(mContext);
                helper.set_ALL_PROFILE_DATA(profile);
                helper.set_CURRENT_APP_VERSION(profile.getApp_version());
                // Users whose stored standard is below 6 have the badge count reset to 0.
                if (6 > helper.get_USER_STANDARD()) {
                    Common.update_badgecount(0, helper, mContext);
                }
                GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(getApplicationContext());
                Common.putDebugLog("mygroups: " + login.getGroups());
                // Each group in the reply is written to the local database; a null list adds none.
                if (login.getGroups() != null)
                    for (Group group : login.getGroups()) {
                        groupDatabaseManager.addGroup_to_db(group);
                    }
                try {
                    // The email property is set before setIdentify and track so the event carries
                    // the user's handle. A JSONException is only logged, and the sign-in still
                    // goes on.
                    props.put("email", helper.get_USER_HANDLE());
                    setIdentify();
                    track("Login Success", props);
                } catch (JSONException exception) {
                    Log.d("MYAPP", "Unable to add properties to JSONObject", exception);
                }
                helper.set_LOGIN_TIME(response.body().getLast_updated());
                // The registration service starts only when Play Services is available; otherwise
                // checkPlayServices may show a resolution dialog or finish this activity.
                if (checkPlayServices()) {
                    Intent gcmIntent = new Intent(mContext, AhaRegistrationIntentService.class);
                    startService(gcmIntent);
                }
                hideProgressDialog();
                Common.callGetKeys(mContext, null, null, 0, false);
                // Going to the home screen needs both city and phone stored, each neither
                // "NO_PREF" nor empty; otherwise the user goes to the extra sign-up screen. Both
                // branches call finish(), so back does not return here.
                if (!helper.getUserCity().equals("NO_PREF") && Common.isNonEmpty(helper.getUserCity()) && !helper.get_USER_PHONENUMBER().equals("NO_PREF") && Common.isNonEmpty(helper.get_USER_PHONENUMBER())) {
                    Intent intent = new Intent(this, FeaturedHomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, SecondarySignup.class);
                    startActivity(intent);
                    finish();
                }

            } else {
                hideProgressDialog();
                String errorMsg = "Error in login";
                Common.showToast(mContext, errorMsg);
            }
        } else {
            // A response with no body ends here with the same generic error toast.
            hideProgressDialog();
            Common.showToast(mContext, "Error in login");
        }
    }

    @Override
    public void onFailure(Call<Login> call, Throwable t) {
        // A sign-in the user started shows the wait dialog; the silent one at start, with no class chosen, does not.
        boolean startedByUser = mProgressDialog != null && mProgressDialog.isShowing();
        hideProgressDialog();
        Common.putDebugLog("response failure" + t.getMessage());
        // After a failed call the toast appears if the user started the sign-in or a class is
        // selected; a silent start-up attempt with the placeholder class fails quietly.
        if (startedByUser || !mSelected.equals("Select Class")) {
            Common.showToast(mContext, "The network seems to be disconnected or slow. Check the connection or try again later.");
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. Resolvable errors show the Play Services
        // dialog; unresolvable ones end this activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                Log.i("checkPlayServices", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferenceHelper mSharedPreferenceHelper = new SharedPreferenceHelper(getApplicationContext());
        // Marks page id 0 as current each time this screen comes back to the foreground.
        mSharedPreferenceHelper.set_CURR_PAGE_ID(0);
    }

    private void showLoginDialog(final Context context) {
        View mView = LayoutInflater.from(context).inflate(R.layout.course_login_dialog, null);
        final TextView dialogMessage = mView.findViewById(R.id.dialog_message);
        final EditText mUsername = mView.findViewById(R.id.login_user_name);
        final EditText  mPasscode = mView.findViewById(R.id.login_password);
        Button submit = mView.findViewById(R.id.login_submit_button);
        CheckBox checkbox = mView.findViewById(R.id.checkBox);
        final ImageView close = mView.findViewById(R.id.login_close_button);
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), dialogMessage,
                mUsername, mPasscode, submit);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), checkbox);
        build.setView(mView);
        final AlertDialog alertDialog = build.create();
        dialogMessage.setText("Enter Login Details");
        mUsername.setHint("user id");
        mPasscode.setHint("passcode");
        checkbox.setVisibility(View.GONE);
        // The keyboard is raised in onShow, once the dialog window exists, so it attaches to the
        // user id field.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Common.showSoftInputKeyboard(context,mUsername);
            }
        });
        alertDialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyBoardFromEditText(mUsername, context);
                alertDialog.dismiss();
            }
        });

        submit.setOnClickListener(view -> {
            if (NetworkConnectionDetector.isConnected(context)) {
                // Both fields must be non-blank after trimming; otherwise a toast asks for valid
                // details and the dialog stays open.
                if (!mUsername.getEditableText().toString().trim().equalsIgnoreCase("") && !mPasscode.getEditableText().toString().trim().equalsIgnoreCase("")) {
                    // As login's parameters define, the passcode goes in as username and the user
                    // id as mail, with mode 2.
                    login(mPasscode.getEditableText().toString().trim(), mUsername.getEditableText().toString().trim(), 2);
                    Common.hideKeyBoardFromEditText(mUsername, context);
                    alertDialog.dismiss();
                    // The progress dialog is shown after the call is enqueued. The callback is
                    // delivered later on the main thread, so it still finds the dialog showing and
                    // hides it.
                    showProgressDialog();
                } else {
                    GroupCommon.showToast(context, "Please enter valid details");
                }
            } else {
                GroupCommon.showToast(context, "Check the network connection.");
            }
        });

    }
}
