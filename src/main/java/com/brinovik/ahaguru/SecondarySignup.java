/*
 * Collects and submits the rest of a signed-in user's profile: name, phone number with country
 * code, class standard and city. onCreate binds the views and wires the submit button, then fills
 * them from stored preferences, or opens login when no token is stored. Submit runs the field
 * checks in a fixed order and reports only the first one that fails. postData then builds a
 * Profile from the form plus stored values and posts it with the user token. A success reply saves
 * the returned profile and moves to the home screen. A token mismatch wipes local data and returns
 * to login.
 */
package com.brinovik.ahaguru;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.model.Login;
import com.brinovik.ahaguru.model.Profile;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity gets the name, standard, phone no from the user. Once clicked on submit, FeaturedHomeActivity is called.
 */
public class SecondarySignup extends MixpanelActivity {
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private Button submitButton = null;
    private TextView mNameTextView;
    private TextView mLabel1;
    private TextView mLabel2;
    private TextView mLabel3;
    private EditText userName;
    private Spinner mStandard;
    /**
     * Set to this activity in onCreate. The network callbacks test it as an Activity so they do
     * not touch the dialog or show a toast after the screen is finishing.
     */
    private Context mContext = null;
    private EditText phoneNumber;
    /**
     * Shown by postData and dismissed by whichever callback runs, but only while the activity is
     * not finishing.
     */
    private ProgressDialog dialog;
    private SharedPreferenceHelper sharedPreferenceHelper = null;
    private CircleImageView profileImageView = null;
    private AutoCompleteTextView cityText;
    private CountryCodePicker countryCodePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_signup);
        // mContext and the helper must exist before the two calls below, since both use them.
        mContext = this;
        sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        // The views must be found before refreshData writes into them. Swapping these calls would
        // leave the view fields null.
        initializeVariables();
        refreshData();
    }

    /**
     * Fills the views with the stored profile data
     */
    private void refreshData() {

        // A stored token equal to "NO_PREF" counts as missing. In that case the form is left empty
        // and login is opened instead.
        if (sharedPreferenceHelper.get_USER_TOKEN().equals("NO_PREF")) {
            Common.loadLogin(mContext);
        } else {
            mNameTextView.setText(sharedPreferenceHelper.get_USER_NAME());
            userName.setText(sharedPreferenceHelper.get_USER_NAME());
            // Numbers are stored as code-dash-number, the form postData writes. For example
            // "91-9876543210" selects code 91 in the picker and puts 9876543210 in the field. A
            // value with no dash fills the field whole.
            String phoneNumberData [] = sharedPreferenceHelper.get_USER_PHONENUMBER().split("-");
            if(phoneNumberData.length == 1) {
                phoneNumber.setText(sharedPreferenceHelper.get_USER_PHONENUMBER());
            } else if(phoneNumberData.length > 1) {
                countryCodePicker.setCountryForPhoneCode(Integer.parseInt(phoneNumberData[0]));
                phoneNumber.setText(phoneNumberData[1]);
            }

            // The stored standard is used directly as the spinner position, so it is read as an
            // index into standard_list.
            mStandard.setSelection(sharedPreferenceHelper.get_USER_STANDARD());
            // The city is filled only when one was stored. Otherwise the field stays empty for the
            // user to type.
            if(!sharedPreferenceHelper.getUserCity().equalsIgnoreCase("NO_PREF")) {
                cityText.setText(sharedPreferenceHelper.getUserCity());
            }
            String profile_url = sharedPreferenceHelper.get_USER_PROFILE_PIC();
            // Without a stored picture URL the placeholder is shown. The same placeholder is also
            // passed to the loader for that path.
            if (Common.isNonEmpty(profile_url)) {
                Common.displayProfileImage(getApplicationContext(), profile_url, profileImageView, R.drawable.portrait_placeholder);
            } else {
                profileImageView.setImageResource(R.drawable.portrait_placeholder);
            }
        }
    }

    /**
     * init views and fonts
     */
    private void initializeVariables() {

        mNameTextView = (TextView) findViewById(R.id.welcome_message2);
        mLabel3 = (TextView) findViewById(R.id.welcome_message1);
        submitButton = (Button) findViewById(R.id.submit_button);
        cityText = (AutoCompleteTextView) findViewById(R.id.cityText);
        mLabel1 = (TextView) findViewById(R.id.label1);
        mLabel2 = (TextView) findViewById(R.id.standard_label);
        cityText.setThreshold(2);

        profileImageView = (CircleImageView) findViewById(R.id.profile_picture);
        phoneNumber = (EditText) findViewById(R.id.et_phone);
        userName = (EditText) findViewById(R.id.et_name);
        countryCodePicker  = (CountryCodePicker) findViewById(R.id.ccp);
        // Links the picker to the phone field so the picker treats what is typed there as the
        // carrier number.
        countryCodePicker.registerCarrierNumberEditText(phoneNumber);
        mStandard = (Spinner) findViewById(R.id.spinner);
        // Items come from the standard_list array. The closed spinner draws its text white in the
        // semibold font, while dropdown rows get only the font and keep their default colour.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, Arrays.asList(getResources().getStringArray(R.array.standard_list))){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
                TextView text = (TextView) view;
                text.setTypeface(externalFont);
                text.setTextColor(Color.WHITE);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
                ((TextView) view).setTypeface(externalFont);


                return view;
            }
        };
        mStandard.setAdapter(adapter);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), cityText, phoneNumber, userName, mNameTextView, mLabel1, mLabel2, mLabel3, submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and stop at the first failure. City and name are
                // trimmed, so space-only input fails. Mobile and city problems show a toast, and
                // name problems go through showError.
                if(!Common.isValidMobileNumber(phoneNumber.getEditableText().toString().trim())) {
                    Common.showToast(mContext, "Please enter valid mobile number");
                }
                else if(cityText.getEditableText().toString().trim().equals(""))
                {
                    Common.showToast(mContext, "Please enter your city");
                }
                else if(userName.getEditableText().toString().trim().equals(""))
                {
                    Common.showError(mContext, "Please enter your profile name");
                }
                else if(Common.isValidName(userName.getEditableText().toString().trim())==false)
                {
                    Common.showError(mContext, "You cannot use the word AhaGuru in your name");
                }
                else {
                    // Reached only when the mobile number, city and name checks have all passed.
                    postData();

                }
            }
        });

        Typeface externalFont= Typeface.createFromAsset(getAssets(),  "fonts/OpenSans-Semibold.ttf");
        countryCodePicker.setTypeFace(externalFont);

    }

    /**
     * Posts data to the server
     */
    private void postData() {
        // Without a connection nothing is sent and the form keeps what the user typed.
        if (Common.isConnected(mContext)) {
            Common.hideKeyBoardFromEditText(phoneNumber, mContext);
            Common.hideKeyBoardFromEditText(userName, mContext);
            // The dialog cannot be cancelled and blocks taps, so the form cannot be submitted
            // again while the request is pending.
            dialog = ProgressDialog.show(mContext, "", "Loading..", true);
            dialog.setCancelable(false);
            Profile profile = new Profile();
            profile.setName(userName.getEditableText().toString().trim());
            // Combines the picker code and the field as code-dash-number. For example, code 91 and
            // 9876543210 become "91-9876543210", which refreshData later splits on the dash.
            profile.setPhone_number(countryCodePicker.getSelectedCountryCode()+"-"+phoneNumber.getEditableText().toString());
            profile.setEmail(sharedPreferenceHelper.get_USER_EMAIL());
            // The boolean setting is sent as 1 for on and 0 for off.
            profile.setNotification_setting(sharedPreferenceHelper.get_NOTIFICATION_SETTING()?1 : 0);
            profile.setProfile_picture(sharedPreferenceHelper.get_USER_PROFILE_PIC());
            profile.setCity(cityText.getEditableText().toString().trim());
            profile.setApp_version(sharedPreferenceHelper.get_CURRENT_APP_VERSION());
            // "KG" maps to 0. Any other entry is read as the integer after its first space, so an
            // entry such as "Class 7" gives 7.
            String standardData = (String)mStandard.getSelectedItem();
            if(standardData.equals("KG")) {
                profile.setStandard(0);
            } else {
                profile.setStandard(Integer.parseInt(standardData.split(" ")[1]));
            }
            // enqueue returns at once. Retrofit delivers the reply to the callbacks below on the
            // main thread, so all later form handling happens there.
            AhaguruApp.getRestClient().getRestService()
                    .postProfileData(sharedPreferenceHelper.get_USER_TOKEN(), profile).enqueue(new Callback<Login>() {
                @Override
                public void onResponse(Call<Login> call, Response<Login> response) {
                    Common.putDebugLog("Success");
                    // The reply can arrive after the user has left the screen, so the dialog is
                    // dismissed only while the activity is still alive.
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        dialog.dismiss();
                    }
                    // A reply with no body, such as an HTTP error status, only closes the dialog
                    // and changes nothing else.
                    if (response!= null && response.body() != null) {
                        if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {
                            Profile profile = response.body().getUser().getProfile();
                            // Saves the server's copy of the profile. refreshData reads this copy
                            // the next time the screen opens.
                            sharedPreferenceHelper.set_ALL_PROFILE_DATA(profile);
                            // Reads the standard after the returned profile was saved. A standard
                            // below 6 resets the badge count to zero.
                            if(6>sharedPreferenceHelper.get_USER_STANDARD()) {
                                Common.update_badgecount(0, sharedPreferenceHelper, mContext);
                            }
                            Intent intent = new Intent(SecondarySignup.this, FeaturedHomeActivity.class);
                            startActivity(intent );
                            // Finishing here removes the form from the back stack, so Back from
                            // home does not return to it.
                            finish();
                        } else if (Constants.SERVER_RESPONSE_NO_PERMISSION == response.body().getStatus()) {
                            // The server's message is shown and the user stays on the form to try
                            // again.
                            Common.showToast(mContext, response.body().getMessage());
                        } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response.body().getStatus()) {
                            // Clears the database and preferences and then opens login using the
                            // application context. Any other status is ignored and the form stays
                            // open.
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext.getApplicationContext()), sharedPreferenceHelper);
                            Common.loadLogin(mContext.getApplicationContext());
                        }
                    }

                }

                @Override
                public void onFailure(Call<Login> call, Throwable t) {
                    // The toast and dismiss are skipped once the activity is finishing, matching
                    // the success path.
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        dialog.dismiss();
                        Common.showToast(mContext, "Unable to update profile. Please try again");
                    }
                    // A network failure is logged and reported to the user, and the form stays as it was.
                    Common.putDebugLog("Profile Fragment post failure" + t.getMessage());

                }
            }); } else {
            Common.showError(mContext, "You are not connected to internet");
        }
    }
}
