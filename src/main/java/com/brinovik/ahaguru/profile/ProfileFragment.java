/*
 * Shows and edits the signed-in user's profile, filling the views from shared preferences and
 * posting changes to the REST service through Retrofit. A single boolean switches between
 * read-only and edit mode. In edit mode the action-bar button validates the fields and posts the
 * whole profile, and a successful reply is written back to preferences before the screen returns
 * to read-only. The notification switch posts on its own, sending the stored profile with only
 * that setting changed. A new photo goes from the image chooser to EditImageActivity and then to
 * UploadService, linked by the shared localFileName field, while a broadcast receiver reports
 * upload progress and the final URL.
 */
package com.brinovik.ahaguru.profile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.model.Login;
import com.brinovik.ahaguru.model.Profile;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.editimage.EditImageActivity;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.general.LessonCommon;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    private AutoCompleteTextView userCity;
    private EditText userName, phoneNumber, mailId;
    private TextView standard, primaryEmailId, standardLabel, idLabel, primaryEmailIdLabel, textLabelVnTxt, textLabelVnNo,
            textLabel1, textLabel2, textLabel3, actionbarTitle;
    /**
     * Original backgrounds of the four editable fields. Read-only mode replaces them with a
     * transparent color, so edit mode needs these saved copies to put the field styling back.
     */
    private Drawable nameDrawable, phoneDrawable, mailDrawable, cityDrawable;
    private TextView textLabel4, textLabel5, textLabel6, textLabel7;
    private ListView msgList = null;
    private ImageView actionbarLeft, profliepic, callIcon, messageIcon, mailIcon, editProfileImage;
    private TextView actionbarRight;
    /**
     * One progress dialog slot shared by the full save, the notification save and the photo
     * upload. Each flow reassigns it, and the receiver null-checks it before use.
     */
    private ProgressDialog dialog;
    /**
     * Read it against its name: after each toggleEditMode call it is true while the screen is
     * read-only and false while editing, because the toggle flips it at the very end. The first
     * toggle in onCreateView leaves it true.
     */
    private boolean flag = false;
    /**
     * Auth token read once in onCreateView and sent with both profile posts.
     */
    private String token = null;
    private Context mContext;
    SharedPreferenceHelper sharedPreferenceHelper = null;
    private CountryCodePicker countryCodePicker;
    private SwitchCompat switchCompat;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    Common common;
    /**
     * Request code matched in onRequestPermissionsResult, kept apart from the two activity-result
     * codes below.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private final static int REQ_CODE_PICK_IMAGE = 1001;
    private final static int REQ_CODE_EDIT_IMAGE = 2001;
    /**
     * Base name, without extension, of the photo being processed. It is set when an image is
     * picked, replaced by the editor's result, and then used to find .AhaGuru/<name>.jpeg for
     * upload and deletion.
     */
    private String localFileName;
    /**
     * Raised around programmatic setChecked calls so the switch listener does not mistake a
     * restored value for a user change and post it.
     */
    private boolean restoringSwitch = false;

    // Permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request code is handled, and other codes do nothing. When permission is
        // granted, the image chooser opens straight away.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted, get image
                GroupCommon.putDebugLog("Permission Granted..");
                startActivityForResult(GroupCommon.getPickImageChooserIntent(mContext), REQ_CODE_PICK_IMAGE);

            } else {

                // permission denied
                GroupCommon.putDebugLog("Permission Denied..");

                // Alert user
                Common.showToast(mContext, "STORAGE permission is required to continue. Please grant the permission from App Settings.");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // The host activity is kept for dialogs, toasts, intents and receiver registration in the
        // callbacks further down.
        mContext = getActivity();

        setupActionBar(rootView);

        userName = (EditText) rootView.findViewById(R.id.user_name);
        phoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        mailId = (EditText) rootView.findViewById(R.id.mail_id);
        standard = (TextView) rootView.findViewById(R.id.standard);
        profliepic = (ImageView) rootView.findViewById(R.id.profile_picture);
        countryCodePicker = (CountryCodePicker) rootView.findViewById(R.id.ccp);
        userCity = (AutoCompleteTextView) rootView.findViewById(R.id.edit_city);

        textLabel1 = (TextView) rootView.findViewById(R.id.subscription_number);
        textLabel2 = (TextView) rootView.findViewById(R.id.subscription);
        textLabel3 = (TextView) rootView.findViewById(R.id.notifications);
        idLabel = (TextView) rootView.findViewById(R.id.id_label);
        primaryEmailIdLabel = (TextView) rootView.findViewById(R.id.primary_mail_label);
        standardLabel = (TextView) rootView.findViewById(R.id.standard_label);
        primaryEmailId = (TextView) rootView.findViewById(R.id.primary_email_id);
        textLabelVnTxt = (TextView) rootView.findViewById(R.id.version_number);
        textLabelVnNo = (TextView) rootView.findViewById(R.id.version);
        switchCompat = (SwitchCompat) rootView.findViewById(R.id.Switch);
        editProfileImage = (ImageView) rootView.findViewById(R.id.edit_profile_image);

        // City suggestions appear only after two characters have been typed.
        userCity.setThreshold(2);

        // The listener is attached before refreshData(). Restoring the saved notification setting
        // there is ignored by the listener through restoringSwitch.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoringSwitch) {
                    return;
                }

                // A change made while offline is not posted; the code shows an error and sets the
                // switch to the opposite state.
                if (!Common.isConnected(getActivity())) {
                    Common.showError(getActivity(), "You are not connected to internet");
                    switchCompat.setChecked(!switchCompat.isChecked());
                    return;
                }

                // Sends the new state as 1 or 0 through the notification-only overload of
                // postData.
                postData(switchCompat.isChecked() ? 1 : 0);
            }
        });

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), textLabel1, textLabel2,
                textLabel3, textLabelVnNo, primaryEmailId);

        Common.setFontStyle("fonts/OpenSans-Bold.ttf", getActivity().getAssets(), textLabelVnTxt,
                idLabel, primaryEmailIdLabel, standardLabel);

        callIcon = (ImageView) rootView.findViewById(R.id.call_icon);
        messageIcon = (ImageView) rootView.findViewById(R.id.message_icon);
        mailIcon = (ImageView) rootView.findViewById(R.id.support_mail_icon);
        textLabel4 = (TextView) rootView.findViewById(R.id.phone_number_label);
        textLabel5 = (TextView) rootView.findViewById(R.id.support_phone_number);
        textLabel6 = (TextView) rootView.findViewById(R.id.email_label);
        textLabel7 = (TextView) rootView.findViewById(R.id.email);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), textLabel5, textLabel7);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf", getActivity().getAssets(), textLabel4, textLabel6);

        Common.setOnClickListener(onClickListener, callIcon, messageIcon, mailIcon, editProfileImage);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Semibold.ttf");
        countryCodePicker.setTypeFace(typeface);
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCodePicker.getSelectedCountryName();
            }
        });

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), userName, phoneNumber, mailId,
                standard, userCity);

        // The backgrounds must be captured here, before toggleEditMode below makes them
        // transparent. If captured afterwards, only the transparent color would be saved.
        nameDrawable = userName.getBackground();
        phoneDrawable = phoneNumber.getBackground();
        mailDrawable = mailId.getBackground();
        cityDrawable = userCity.getBackground();

        sharedPreferenceHelper = new SharedPreferenceHelper(getActivity().getApplicationContext());
        token = sharedPreferenceHelper.get_USER_TOKEN();

        // This first call puts the screen in read-only mode and sets flag to true, so the first
        // EDIT tap enters edit mode.
        toggleEditMode();
        // actionbarRight is only found in setupActionBar, so this wiring must come after that
        // call.
        Common.setOnClickListener(onClickListener, actionbarRight, standard);

        // Runs last, after every view is found and the switch listener is attached, because it
        // writes into all of them.
        refreshData();

        return rootView;
    }

    /**
     * Finds and sets up the custom action bar. The back arrow hides the keyboard first and then
     * hands off to the activity's back handling. This must run before toggleEditMode, which
     * changes the right-hand label.
     */
    private void setupActionBar(View rootView) {
        actionbarTitle = (TextView) rootView.findViewById(R.id.action_title);
        actionbarLeft = (ImageView) rootView.findViewById(R.id.action_left_icon);
        actionbarRight = (TextView) rootView.findViewById(R.id.action_right_icon);

        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarRight.setText("EDIT");
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.hideKeyBoardFromEditText(userName, getActivity());
                getActivity().onBackPressed();
            }
        });
        actionbarTitle.setText("Profile");

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", getActivity().getAssets(), actionbarTitle, actionbarRight);
    }

    private void refreshData() {
        // "NO_PREF" is the value preferences return when nothing is stored. With no token, the
        // login screen is loaded and every field stays empty.
        if (sharedPreferenceHelper.get_USER_TOKEN().equals("NO_PREF")) {
            // no token load login
            if (getContext() instanceof Activity) {
                Common.loadLogin(getContext());
            }
            return;
        }

        userName.setText(sharedPreferenceHelper.get_USER_NAME());
        if (Common.isNotNullOrEmpty(sharedPreferenceHelper.get_USER_HANDLE()))
            primaryEmailId.setText(sharedPreferenceHelper.get_USER_HANDLE());

        // The stored phone uses the "code-number" form that postData writes. For example,
        // "91-9876543210" splits into country code 91 for the picker and 9876543210 for the field.
        // A value without a dash goes into the field whole, and the picker keeps its current
        // country.
        String phone = sharedPreferenceHelper.get_USER_PHONENUMBER();
        String[] split = phone.split("-");
        if (split.length == 1) {
            phoneNumber.setText(sharedPreferenceHelper.get_USER_PHONENUMBER());
        } else if (split.length > 1) {
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(split[0]));
            phoneNumber.setText(split[1]);
        }

        // Standard 0 is shown as KG and any other value as "Class N", for example 7 becomes "Class
        // 7". postData parses this text back into a number.
        if (sharedPreferenceHelper.get_USER_STANDARD() == 0) {
            standard.setText("KG");
        } else {
            standard.setText("Class " + sharedPreferenceHelper.get_USER_STANDARD());
        }

        if (!sharedPreferenceHelper.getUserCity().equalsIgnoreCase("NO_PREF")) {
            userCity.setText(sharedPreferenceHelper.getUserCity());
        }

        mailId.setText(sharedPreferenceHelper.get_USER_EMAIL());
        // The guard stops the listener from posting the stored value back to the server while it
        // is being restored.
        restoringSwitch = true;
        switchCompat.setChecked(sharedPreferenceHelper.get_NOTIFICATION_SETTING());
        restoringSwitch = false;
        textLabel2.setText(sharedPreferenceHelper.get_USER_SUBSCRIPTION_ID());
        textLabelVnNo.setText("1.3.9");

        // The placeholder is shown when no picture URL is stored, and is also passed to
        // displayProfileImage for use while the image loads.
        String picURL = sharedPreferenceHelper.get_USER_PROFILE_PIC();
        if (Common.isNonEmpty(picURL)) {
            Common.displayProfileImage(getActivity().getApplicationContext(), picURL, profliepic, R.drawable.portrait_placeholder);
        } else {
            profliepic.setImageResource(R.drawable.portrait_placeholder);
        }
    }

    /**
     * Picks a branch from the current flag, then flips it. When flag is true, the fields become
     * focusable with their backgrounds restored, the class text takes the highlight color, the
     * photo edit icon appears and the country picker becomes clickable. When flag is false, all of
     * that is undone and the keyboard is hidden.
     */
    private void toggleEditMode() {
        if (flag) {
            actionbarRight.setText("SAVE");
            Common.setFocus(getActivity(), true, userName, phoneNumber, mailId, userCity);
            userName.setCursorVisible(true);
            userName.requestFocus();
            userName.setBackground(nameDrawable);
            phoneNumber.setBackground(phoneDrawable);
            mailId.setBackground(mailDrawable);
            standard.setTextColor(mContext.getResources().getColor(R.color.primary_dark));
            userCity.setBackground(cityDrawable);
            editProfileImage.setVisibility(View.VISIBLE);
            countryCodePicker.showArrow(true);
            countryCodePicker.setCcpClickable(true);
            Common.showSoftInputKeyboard(getActivity(), userName);
        } else {
            actionbarRight.setText("EDIT");
            Common.setFocus(getActivity(), false, userName, phoneNumber, mailId, userCity);
            userName.setBackgroundColor(Color.TRANSPARENT);
            phoneNumber.setBackgroundColor(Color.TRANSPARENT);
            mailId.setBackgroundColor(Color.TRANSPARENT);
            userCity.setBackgroundColor(Color.TRANSPARENT);
            standard.setTextColor(mContext.getResources().getColor(R.color.ag_text_color1));
            editProfileImage.setVisibility(View.GONE);
            countryCodePicker.showArrow(false);
            countryCodePicker.setCcpClickable(false);
            Common.hideKeyBoardFromEditText(userName, getActivity());
        }

        // Flipping after the branch is what makes a true flag mean "currently read-only" once the
        // call returns.
        flag = !flag;
    }

    /**
     * Offers the class names from R.array.std without the first entry. The picked text only goes
     * into the standard view; nothing is saved until the next SAVE posts it.
     */
    private void showModal() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // does not support remove.
        List<String> list = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.std)));
        list.remove(0);
        final CharSequence std[] = list.toArray(new CharSequence[list.size()]);
        builder.setTitle("Select Your Class");
        builder.setItems(std, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                standard.setText(std[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Builds a full Profile from the edit fields and posts it. The notification setting and
     * picture URL come from preferences rather than the screen, so the last stored values are
     * sent.
     */
    private void postData() {
        if (!Common.isConnected(getActivity())) {
            Common.showError(getActivity(), "You are not connected to internet");
            return;
        }
        Common.hideKeyBoardFromEditText(userName, getActivity());

        dialog = ProgressDialog.show(getActivity(), "", "Loading..", true);
        dialog.setCancelable(false);
        final Profile profile = new Profile();
        profile.setName(userName.getEditableText().toString().trim());
        // Rebuilds the "code-number" form that refreshData splits. For example, code 91 and
        // 9876543210 give "91-9876543210". Unlike the other fields, the number is not trimmed.
        profile.setPhone_number(countryCodePicker.getSelectedCountryCode() + "-" + phoneNumber.getEditableText().toString());
        profile.setEmail(mailId.getEditableText().toString().trim());
        profile.setNotification_setting((sharedPreferenceHelper.get_NOTIFICATION_SETTING()) ? 1 : 0);
        profile.setProfile_picture(sharedPreferenceHelper.get_USER_PROFILE_PIC());
        profile.setCity(userCity.getEditableText().toString().trim());
        profile.setApp_version(sharedPreferenceHelper.get_CURRENT_APP_VERSION());
        // Reverses the label format: "KG" gives 0, and "Class 7" splits on the space into
        // ["Class", "7"], giving 7.
        if (standard.getText().toString().equals("KG")) {
            profile.setStandard(0);
        } else {
            String[] std = standard.getText().toString().split(" ");
            profile.setStandard(Integer.parseInt(std[1]));
        }
        Call<Login> call = AhaguruApp.getRestClient().getRestService().postProfileData(token, profile);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Common.putDebugLog("Success");
                // The dialog is dismissed before the null-body check, so a reply without a body
                // still clears it. Edit mode then stays on.
                dialog.dismiss();
                if (response == null || response.body() == null) {
                    return;
                }
                // On success the server's profile replaces the stored one and becomes the source
                // for refreshData and postData(int). The screen then returns to read-only.
                if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {
                    Profile profile = response.body().getUser().getProfile();
                    sharedPreferenceHelper.set_ALL_PROFILE_DATA(profile);
                    // Common.update_badgecount is called with 0 only when the stored standard,
                    // after this update, is below 6.
                    if (6 > sharedPreferenceHelper.get_USER_STANDARD())
                        Common.update_badgecount(0, sharedPreferenceHelper, mContext);
                    toggleEditMode();
                } else if (Constants.SERVER_RESPONSE_NO_PERMISSION == response.body().getStatus()) {
                    Common.showToast(mContext, response.body().getMessage());
                } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response.body().getStatus()) {
                    Common.clearLocalData(DatabaseHelper.getInstance(getActivity().getApplicationContext()), sharedPreferenceHelper);
                    Common.loadLogin(getActivity().getApplicationContext());
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                // A failed save leaves edit mode on, so the user can tap SAVE again without
                // retyping.
                dialog.dismiss();
                Common.showToast(mContext, "Unable to update profile. Please try again");
                Common.putDebugLog("Profile Fragment post failure" + t.getMessage());
            }
        });
    }

    /**
     * Posts the stored profile with only the notification setting, standard and app version
     * replaced, so unsaved text in the edit fields is not sent. The stored notification setting
     * changes only through the server's reply on success.
     */
    private void postData(int switchValue) {
        if (!Common.isConnected(getActivity())) {
            Common.showError(getActivity(), "You are not connected to internet");
            return;
        }
        dialog = ProgressDialog.show(getActivity(), "", "Loading..", true);
        dialog.setCancelable(false);
        // The profile is read fresh from preferences for each post, so it reflects the last
        // successful save.
        final Profile profile = sharedPreferenceHelper.get_ALL_PROFILE_DATA();
        profile.setNotification_setting(switchValue);
        profile.setStandard(sharedPreferenceHelper.get_USER_STANDARD());
        profile.setApp_version(sharedPreferenceHelper.get_CURRENT_APP_VERSION());
        Call<Login> call = AhaguruApp.getRestClient().getRestService().postProfileData(token, profile);
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(Call<Login> call, Response<Login> response) {
                Common.putDebugLog("Success");
                dialog.dismiss();
                if (response == null || response.body() == null) {
                    return;
                }
                // The order of the status checks here differs from the full save but covers the
                // same three statuses. Any other status is ignored.
                if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {
                    Profile profile = response.body().getUser().getProfile();
                    sharedPreferenceHelper.set_ALL_PROFILE_DATA(profile);
                    if (6 > sharedPreferenceHelper.get_USER_STANDARD())
                        Common.update_badgecount(0, sharedPreferenceHelper, mContext);
                } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response.body().getStatus()) {
                    Common.clearLocalData(DatabaseHelper.getInstance(getActivity().getApplicationContext()), sharedPreferenceHelper);
                    Common.loadLogin(getActivity().getApplicationContext());
                } else if (Constants.SERVER_RESPONSE_NO_PERMISSION == response.body().getStatus()) {
                    // A no-permission reply copies the stored handle into the stored user name,
                    // and nothing is shown to the user.
                    sharedPreferenceHelper.set_USER_NAME(sharedPreferenceHelper.get_USER_HANDLE());
                }
            }

            @Override
            public void onFailure(Call<Login> call, Throwable t) {
                // Failure shows a toast but leaves the switch in its new position.
                dialog.dismiss();
                Common.showToast(mContext, "Unable to update profile. Please try again");
                Common.putDebugLog("ProfileFragment Notif setting Post failure" + t.getMessage());
            }
        });
    }

    /**
     * A single listener for the action-bar button, the class label, the three support icons and
     * the photo edit icon, dispatched by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_right_icon: {
                    // A true flag means read-only, so this tap enters edit mode. It requires a
                    // connection first, because leaving edit mode will need a post.
                    if (flag) {
                        if (!Common.isConnected(getActivity())) {
                            Common.showError(getActivity(), "You are not connected to internet");
                            return;
                        }
                        toggleEditMode();
                    } else {
                        // check profile data
                        if (userName.getEditableText().toString().trim().equals("")) {
                            Common.showError(getActivity(), "Please enter your profile name");
                            return;
                        }
                        if (!Common.isValidName(userName.getEditableText().toString().trim())) {
                            Common.showError(getActivity(), "You cannot use the word AhaGuru in your name");
                            return;
                        }
                        if (!Common.isValidEmail(mailId.getEditableText().toString())) {
                            Common.showError(getActivity(), "Please enter valid mail address");
                            return;
                        }
                        if (phoneNumber.getEditableText().toString().trim().equals("")) {
                            Common.showError(getActivity(), "Please enter valid mobile number");
                            return;
                        }
                        if (!Common.isValidMobileNumber(phoneNumber.getEditableText().toString().trim())) {
                            Common.showError(getActivity(), "Please enter valid mobile number");
                            return;
                        }
                        if (userCity.getEditableText().toString().trim().equals("")) {
                            Common.showError(getActivity(), "Please enter your city");
                            return;
                        }
                        postData();
                    }
                    break;
                }
                case R.id.standard: {
                    // The class picker opens only while editing, when flag is false.
                    if (!flag) {
                        showModal();
                    }
                    break;
                }
                case R.id.call_icon: {
                    Common.contactUS(getActivity(), 5550100100L);
                    break;
                }
                case R.id.message_icon: {
                    smsShare("Hi AhaGuru,\n");
                    break;
                }
                case R.id.support_mail_icon: {
                    // SENDTO with a mailto URI limits the chooser to email apps. The subject is
                    // filled in and the body is left empty.
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "support@company.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Regarding AhaGuru Mobile App");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    break;
                }
                case R.id.edit_profile_image: {
                    Common.hideKeyBoardFromEditText(userName, getActivity());
                    // Permission Check
                    if (LessonCommon.shouldAskPermissions()
                            && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        LessonCommon.verifyStoragePermissions(getActivity());
                    } else if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        LessonCommon.verifyCameraPermissions(getActivity());
                    } else {
                        // permission already granted, get image
                        startActivityForResult(GroupCommon.getPickImageChooserIntent(mContext), REQ_CODE_PICK_IMAGE);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Opens a messaging app addressed to the support number, with defMsg prefilled through the
     * "sms_body" extra.
     */
    protected void smsShare(String defMsg) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse("sms:5550100100"));
        smsIntent.putExtra("sms_body", defMsg);
        getActivity().startActivity(smsIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A two-step chain: a picked image is sent to the editor, and an edited image is uploaded.
        // A cancelled step ends the chain with no upload.
        switch (requestCode) {
            case REQ_CODE_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    GroupCommon.putDebugLog("onActivityResult RESULT_OK");
                    // A new base name comes from the current time in whole seconds. For example,
                    // 1234567890123 ms becomes "1234567890", and the editor receives it as the
                    // file name to write.
                    localFileName = System.currentTimeMillis() / 1000 + "";
                    startActForResult(data, REQ_CODE_EDIT_IMAGE);
                }
                break;
            case REQ_CODE_EDIT_IMAGE:
                GroupCommon.putDebugLog("onActivityResult 301");
                if (resultCode == Activity.RESULT_OK) {
                    // The editor's returned name replaces the one sent, and startUpload then looks
                    // for <name>.jpeg in the .AhaGuru folder.
                    localFileName = data.getStringExtra("filename");
                    startUpload();
                }
                break;
        }
    }

    /**
     * Resolves the chooser result, from camera or gallery, into one URI through GroupCommon. It
     * then opens EditImageActivity with that URI, the file name and the folder, and the result
     * comes back under requestCode.
     */
    private void startActForResult(Intent result, int requestCode) {
        Intent i;
        Uri imageUri = GroupCommon.getPickImageResultUri(mContext, result);

        i = new Intent(mContext, EditImageActivity.class);
        i.putExtra("imageuri", imageUri);
        i.putExtra("filename", localFileName);
        i.putExtra("foldername", ".AhaGuru");
        startActivityForResult(i, requestCode);
    }

    /**
     * Previews the edited photo, then starts UploadService in the background and opens a progress
     * dialog. Nothing happens, apart from a debug log, when the name is null or the file is not on
     * disk.
     */
    private void startUpload() {
        if (localFileName != null) {
            File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + ".AhaGuru");
            File file;
            file = new File(folder, localFileName + ".jpeg");

            if (file.exists()) {
                // Pass the file to the upload service
                // Call the AWSS3 upload service and create an image in the s3 bucket
                try {
                    // The local preview is shown before the upload starts, so the new picture
                    // appears straight away.
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    profliepic.setImageBitmap(myBitmap);
                    // file.getAbsolutePath() contains special characters like "/"
                    // create a URI and convert it back to file btw to cleanup the File Name
                    URI uri = new URI(Uri.encode("file://" + file.getAbsolutePath(), "@#&=*+-_.,:!?()/~'%"));
                    File finalfile = new File(uri);

                    // Start Uploading in background
                    Intent i = new Intent(mContext, UploadService.class);
                    i.putExtra("file_path", finalfile.getPath());
                    // The remote key is a fixed app prefix, then "profile", then the user id,
                    // joined with File.separator.
                    i.putExtra("aws_path", "ag-mobileapp-android" + File.separator + "profile" + File.separator +
                            sharedPreferenceHelper.get_USER_ID());
                    mContext.startService(i);

                    // start progressbar
                    dialog = GroupCommon.showUploadProgressDialog(mContext);

                } catch (URISyntaxException e) {
                    // If the URI cannot be built, the service is not started and no dialog
                    // appears.
                    e.printStackTrace();
                }
            } else {
                GroupCommon.putDebugLog("file is NULL");
            }
        } else {
            GroupCommon.putDebugLog("local file name is NULL");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register mUploadServiceReceiver to receive messages.
        ContextCompat.registerReceiver(mContext, mUploadServiceReceiver,
                new IntentFilter("com.brinovik.ahaguru.services.UPLOAD_STATE_CHANGED_ACTION"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering can throw if the receiver is not registered; the exception is swallowed so
        // onPause always completes.
        if (mUploadServiceReceiver != null) {
            try {
                mContext.unregisterReceiver(mUploadServiceReceiver);
            } catch (Exception e) {
                // receiver may not be registered
            }
        }
    }

    private final BroadcastReceiver mUploadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras or without a "msg" string are ignored. "percent" reads as
            // 0 when it is absent.
            Bundle b = intent.getExtras();
            if (b == null) {
                return;
            }

            String message = b.getString("msg");
            int read_int = b.getInt("percent");
            if (message == null) {
                return;
            }

            // Messages are matched by prefix. Progress messages only move the dialog's bar.
            if (message.startsWith("Uploading")) {
                if (dialog != null) {
                    dialog.setProgress(read_int);
                }
            } else if (message.startsWith("File successfully uploaded")) {
                // Saves the image path
                // dismiss progress dialog
                // refresh profile image
                GroupCommon.putDebugLog("imgurl " + UploadService.imgURL);
                // The URL is read from UploadService's static field, not from the broadcast. An
                // empty value means no URL yet, in which case the message is ignored and the
                // dialog stays open. Resetting the field to "" afterwards stops a repeated success
                // message from applying the same URL twice.
                if (!UploadService.imgURL.equals("")) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    GroupCommon.putDebugLog("url: " + UploadService.imgURL);
                    // The URL is only stored locally here. postData() sends this stored value in
                    // the next full save.
                    sharedPreferenceHelper.set_USER_PROFILE_PIC(UploadService.imgURL);

                    Picasso.with(getActivity()).load(UploadService.imgURL).noPlaceholder().into(profliepic);
                    UploadService.imgURL = "";
                    // delete local file
                    Common.removeFile(Constants.EXTERNAL_STORAGE_DIRECTORY + ".AhaGuru" + File.separator + localFileName + ".jpeg");
                }
            } else if (message.startsWith("Error")) {
                // On an upload error, the code shows a toast, logs the message to Crashlytics,
                // deletes the local jpeg and closes the dialog.
                GroupCommon.showToast(mContext, "Upload failed");
                FirebaseCrashlytics.getInstance().log(message);
                File file;
                File folder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + ".AhaGuru");
                file = new File(folder, localFileName + ".jpeg");
                if (file.exists()) {
                    file.delete();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    };

}
