/*
 * Gathers static helpers that the app's screens call to format dates, show toasts and dialogs,
 * launch browser, dialer, mail, share and YouTube screens, load or prefetch images with Picasso,
 * and check input. Much of it reads and writes state through SharedPreferenceHelper and
 * DatabaseHelper, such as statistics, badge counts, like and comment counts, stored API keys and
 * the last recorded app version. The network helpers callGetKeys, callGetAWSKeys and
 * postAppVersionToServer run asynchronously through Retrofit and write their results back into
 * those preferences; a token-mismatch reply makes each of them wipe local data through
 * clearLocalData. checkApplicationVersion ties several of these together: it creates notification
 * channels, runs upgrade steps keyed on the stored version, posts the new version and shows update
 * prompts. Several helpers cast the Context to Activity, so they need an Activity.
 */
package com.brinovik.ahaguru.general;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.YouTubeVideo;
import com.brinovik.ahaguru.YouTubeVideoTimeFrame;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.model.AFTDLikeElement;
import com.brinovik.ahaguru.model.ActionURL;
import com.brinovik.ahaguru.model.AdButton;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.model.GCM_table;
import com.brinovik.ahaguru.model.GetAWSKeysAPIResponse;
import com.brinovik.ahaguru.model.GetKeysAPIResponse;
import com.brinovik.ahaguru.model.Login;
import com.brinovik.ahaguru.model.MessageString;
import com.brinovik.ahaguru.model.Profile;
import com.brinovik.ahaguru.model.QuestionMainNewFormat;
import com.brinovik.ahaguru.model.ReportAnIssue;
import com.brinovik.ahaguru.model.UserStatistics;
import com.brinovik.ahaguru.profile.WebviewActivity;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.PhotoManager;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.feedback.FeedbackActivity;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.modules.localstorage.FlashPackDatabaseManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /**
     * Formats with SimpleDateFormat in the device's default locale and time zone. An invalid
     * pattern makes the constructor throw IllegalArgumentException. showAdGcmDialog calls this
     * with seconds multiplied by 1000 and the pattern "MMM dd, yyyy".
     */
    public static String longToDateString(long datetimestampInMilliSec, String pattern) {

        Date date = new Date(datetimestampInMilliSec);
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);

    }

    /**
     * Returns the day of the month and the abbreviated month on two lines, for example "07", a
     * newline, then "Mar". The Calendar uses the default time zone.
     */
    public static String getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        String date = DateFormat.format("dd\nMMM", calendar).toString();
        return date;

    }

    /**
     * Uses a 24-hour clock, so 3:05 in the afternoon becomes "15:05".
     */
    public static String getTime(long milliSeconds) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds);
        String time = DateFormat.format("HH:mm", calendar).toString();
        return time;
    }

    /**
     * Shows a long toast. A BadTokenException, thrown when the window behind the context is gone,
     * is recorded to Crashlytics instead of crashing the app.
     */
    public static void showInternetError(Context context)
    {
        try {
            Toast toast = Toast.makeText(context, "Please connect to the internet", Toast.LENGTH_LONG);
            toast.show();
        }catch (android.view.WindowManager.BadTokenException e)
        {FirebaseCrashlytics.getInstance().recordException(e);}
    }

    /**
     * Shows the toast only when the context is an Activity. With an application or service context
     * the call does nothing, and the same holds for the error toasts that the image and key
     * helpers route through here.
     */
    public static void showToast(Context context, String str) {
        if (context instanceof Activity) {

            try {
                Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
                toast.show();
            }catch (android.view.WindowManager.BadTokenException e)
            {FirebaseCrashlytics.getInstance().recordException(e);}
        }
    }

    /**
     * <h1>clearLocalData</h1>
     * <p>This method is used to clear the local data Local data like shared
     * Preferences Database and Userphotos folder</p>
     */
    public static void clearLocalData(DatabaseHelper db, SharedPreferenceHelper sharedPreferenceHelper) {
        //Clear Shared Prefs
        sharedPreferenceHelper.clearpreference();

        //Clear Database
        db.clearalldb();


        //Clear Userphotos Folder
        try {
            // The folder is deleted last, and any failure is recorded rather than thrown. So
            // preferences and database are already cleared even if the deletion fails.
            File aGF = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + ".AhaGuru");
            GroupCommon.deleteRecursive(aGF);
        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
    }

    /**
     * Opens url in whichever app handles ACTION_VIEW. The token goes out as a "Token" request
     * header through Browser.EXTRA_HEADERS only when the token is non-blank and the host is the
     * app's domain. In every other case the empty if-branch leaves the intent without headers.
     */
    public static void startBrowserIntent(Context context, String url, String userToken) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // getHost returns null for URLs with no authority, such as "mailto:" links. The null test
        // therefore runs before isAppHost so that toLowerCase is never called on null.
        String authority = Uri.parse(url).getHost();
        if (!(isNonEmpty(userToken)) || (authority == null) || !(isAppHost(authority))) {
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("Token", userToken);
            intent.putExtra(Browser.EXTRA_HEADERS, bundle);
        }
        context.startActivity(intent);
    }

    private static boolean isAppHost(String host) {
        String domain = "sample-tutor.example";
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Does nothing when actionURL is null or its toString is empty. Web-view targets open in-app,
     * with sendAppToken set in place of a header; FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start them. All other targets go through startBrowserIntent.
     */
    public static void startIntentForActionURL(Context context, ActionURL actionURL, String userToken) {
        putDebugLog("startIntentForActionURL called..");
        if (isNotNullOrEmpty(actionURL)) {
            if (actionURL.getUseWebview() == true) {
                Intent i = new Intent(context, WebviewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("url", actionURL.getUrl());
                i.putExtra("sendAppToken", true);
                context.startActivity(i);
            } else {
                startBrowserIntent(context, actionURL.getUrl(), userToken);
            }
        }
    }

    /**
     * Uses the same host and token test as startBrowserIntent and also sends an "action_buy"
     * header of "1". When the test fails, neither header is added.
     */
    public static void startBrowserBuyIntent(Context context, String url, String userToken) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        String authority = Uri.parse(url).getHost();
        if (!(isNonEmpty(userToken)) || (authority == null) || !(isAppHost(authority))) {
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("Token", userToken);
            bundle.putString("action_buy", "1");
            intent.putExtra(Browser.EXTRA_HEADERS, bundle);
        }
        context.startActivity(intent);
    }


    /**
     * Assigns one listener to every view passed. A null entry in the array throws
     * NullPointerException.
     */
    public static void setOnClickListener(View.OnClickListener listener,
                                          View... vArray) {
        for (View v : vArray) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Loads the asset font once and shares that single Typeface across all the views given. A
     * missing asset path makes createFromAsset throw.
     */
    public static void setFontStyle(String resource, AssetManager assets,
                                    TextView... textViewObj) {
        Typeface tf = Typeface.createFromAsset(assets, resource);

        for (TextView t : textViewObj) {
            t.setTypeface(tf);
        }
    }


    /**
     * ctx must be an Activity because of the cast. Nothing is hidden unless some view currently
     * has focus, and the window token used is the EditText's, not the focused view's.
     */
    public static void hideKeyBoardFromEditText(EditText mEdit, Context ctx) {
        View   view = ((Activity)ctx).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Has the same Activity precondition. It hides the keyboard through the focused view's window
     * token, so it does nothing when no view has focus.
     */
    public static void hideKeyboard(Context ctx) {
        View view = ((Activity)ctx).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
    /**
     * toggleSoftInputFromWindow toggles the keyboard. If the keyboard is already showing, this
     * call hides it instead of showing it.
     */
    public static void showSoftInputKeyboard(Context ctx,EditText et)
    {
        InputMethodManager imm = (InputMethodManager) ctx
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInputFromWindow(et.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }

    }
    /**
     * The path always ends with a slash, so callers such as shareTextAndImage and takeScreenshot
     * append file or folder names directly.
     */
    public static String getDirectoryPath() {
        return Environment.getExternalStorageDirectory() + "/.AhaGuru/";
    }

    /**
     * <h1>getCurrentTimeStamp</h1>
     * <p>This method gets the current time stamp.</p>
     * @return String.
     */
    public static String getCurrentTimeStamp() {
        // Formats the current local time in the default zone. It returns an empty string only if
        // formatting throws.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The clip carries the label "text". The context must provide the clipboard service, or the
     * cast result is null and setPrimaryClip throws.
     */
    public static void copyToClipboard(Context context, String stringToCopy) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", stringToCopy);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns false when there is no active network. A network that exists but is still connecting
     * also returns false.
     */
    public static boolean isConnected(Context ctx) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

        return (networkInfo == null) ? false : networkInfo.isConnected();
    }

    /**
     * <h1>showError</h1>
     * <p>This method is used to show error messages whenever any error occurs
     * user will get dialogues about the errors </p>
     *
     */
    public static void showError(Context mContext, String errorMsg) {
        // The listener does nothing. Pressing OK simply lets AlertDialog dismiss itself, which it
        // does for its buttons by default.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //nothing to do
            }
        };

        AlertDialog.Builder builder;
        // From Lollipop on, the framework Material dialog theme is forced. Older devices use the
        // context's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setMessage(errorMsg)
                .setPositiveButton("OK", dialogClickListener).show();
    }

    /**
     * mContext must be an Activity, because it is finished when OK is pressed.
     * setCancelable(false) stops back presses and outside taps from dismissing the dialog, so OK
     * is the only way out and the page always closes.
     */
    public static void showErrorAndExitPage(Context mContext, String errorMsg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ((Activity) mContext).finish();
                }
            }
        };

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_NoActionBar);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setCancelable(false).setMessage(errorMsg)
                .setPositiveButton("OK", dialogClickListener).show();
    }

    /**
     * <h1>showInfoDialog</h1>
     * <p>This method shows an information dialog with a title, a message
     * and a single button</p>
     *
     */
    public static void showInfoDialog(Context mContext,String dialog_title, String dialogmessage, String btn_ok_text){

        // Inflates with a null parent, so layout params on the root of info_dialog take effect
        // only once the dialog hosts the view.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View popUpDialogView = layoutInflater.inflate(R.layout.info_dialog, null);

        TextView DialogTitle = (TextView)popUpDialogView.findViewById(R.id.dialog_title);
        TextView MessageInDialog = (TextView)popUpDialogView.findViewById(R.id.message);

        // setTextView hides a blank title or message instead of leaving an empty row.
        setTextView(DialogTitle,dialog_title);
        setTextView(MessageInDialog,dialogmessage);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf",
                mContext.getAssets(), DialogTitle);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf",
                mContext.getAssets(), MessageInDialog);

        builder.setView(popUpDialogView);
        builder.setPositiveButton(btn_ok_text, null);
        android.app.AlertDialog infoDialog = builder.create();
        infoDialog.show();

        // getButton returns the button only after show(), so its size and font are set here.
        // Moving these lines above show() would make getButton return null.
        Button btn = infoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)mContext.getResources().getDimension(R.dimen.fsize7_5));

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf",
                mContext.getAssets(), infoDialog.getButton(DialogInterface.BUTTON_POSITIVE));

    }

    /**
     * <h1>contactUS</h1>
     * <p>This method opens the dialer with the given number</p>
     */
    public static void contactUS(Context mContext, Long mobile_no) {
        // Always prefixes "+91", so mobile_no must be the number without its country code. A null
        // Long turns into the text "tel:+91null".
        Intent itt = new Intent(Intent.ACTION_DIAL);
        itt.setData(Uri.parse("tel:+91" + mobile_no));
        mContext.startActivity(itt);

    }

    /**
     * <h1>startSmsIntent</h1>
     * <p>This method opens the SMS app with the given number and message</p>
     */
    public static void startSmsIntent(Context mContext, Long mobile_no, String message) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // Puts the number directly after "sms:" and carries the text in the "sms_body" extra that
        // messaging apps read.
        smsIntent.setData(Uri.parse("sms:" + mobile_no));
        smsIntent.putExtra("sms_body", message);
        mContext.startActivity(smsIntent);
    }

    /**
     * <h1>startEmailIntent</h1>
     * <p>This method opens a mail app to send an email to the given address</p>
     */
    public static void startEmailIntent(Context mContext, String mail_id,
                                        String subject, String message) {
        Intent i = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", mail_id, null));
        // Concatenating with "" turns a null subject or message into the literal text "null"
        // instead of a null extra.
        i.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
        i.putExtra(Intent.EXTRA_TEXT, "" + message);
        mContext.startActivity(Intent.createChooser(i, "Send Email"));
    }

    /**
     * <h1>setFocus</h1>
     * <p>This method makes the given fields focusable and clickable, or not.</p>
     *
     */
    public static void setFocus(Context mContext, boolean flag, EditText... ed) {

        // Both branches set all three flags together. A disabled field can then neither take focus
        // nor react to taps, and enabling restores all three.
        if (flag) {
            for (EditText e : ed) {
                e.setFocusable(true);
                e.setFocusableInTouchMode(true);
                e.setClickable(true);
            }
        } else {
            for (EditText e : ed) {
                e.setFocusable(false);
                e.setFocusableInTouchMode(false);
                e.setClickable(false);
            }

        }

    }

    /**
     * <h1>isValidName</h1>
     * <p>This method checks the name against the app's brand name
     * if string does not contain it then returns TRUE.</p>
     *
     */

    public static boolean isValidName(String name)
    {
        // Removes whitespace and lowercases before the check, so "Sample Tutor" and "SAMPLE tutor"
        // both reduce to "sampletutor" and are rejected. A null name throws.
        boolean result = !(name.replaceAll("\\s+","").toLowerCase().contains(("sampletutor")));
        return result;
    }

    /**
     * <h1>isValidEmail</h1>
     * <p>This method checks the validation of the EmailId
     * if EmailId is valid then returns TRUE.</p>
     *
     */
    public static boolean isValidEmail(CharSequence target) {

        // A null value fails. Otherwise the whole input must match Android's EMAIL_ADDRESS
        // pattern.
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }

    }

    /**
     * <h1>isValidMobileNumber</h1>
     * <p>This method checks the validation of the Mobile Number
     * if Mobile Number is valid then returns TRUE.</p>
     *
     */
    public static boolean isValidMobileNumber(String mobile) {
        // Accepts a number exactly when its length is 6 to 13 characters inclusive. "98765" (5
        // characters) fails and "9876543210" passes. A null string throws.
        boolean status = Pattern.matches("[0-9]", mobile) || mobile.length() < 6
                || mobile.length() > 13;
        return !status;
    }

    /**
     * <h1>isNonEmpty</h1>
     * <p>This method checks the validation if string not null or not empty</p>
     *
     */
    public static boolean isNonEmpty(String s) {
        // Treats whitespace-only strings as empty, so "  " returns false.
        return s != null && !s.trim().equals("");
    }

    /**
     * Uses toString without trimming. Unlike isNonEmpty, a string of spaces counts as non-empty,
     * and any non-null object passes if its toString is not "".
     */
    public static boolean isNotNullOrEmpty(Object object){
        if (object != null) {
            String strObj = object.toString();
            return !(strObj.equals(""));
        }else{
            return false;
        }
    }

    /**
     * <h1>shareText</h1>
     * <p>This method is used to share the text to other apps it support all the
     * share to other apps using this process</p>
     *
     */
    public static void shareText(Context mContext, String message,
                                 String subject) {
        // Goes through a chooser titled "Share via", so the user picks the target app every time.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        mContext.startActivity(Intent.createChooser(sendIntent, "Share via"));

    }

    /** sets the Html code passed as string in the TextView given.*/
    public static void setHtmlString(TextView view_to_set,String htmlString){
        // Blank input leaves the view's existing text untouched rather than clearing it. On N and
        // later, FROM_HTML_MODE_LEGACY keeps the same rendering as the older one-argument call.
        if(isNonEmpty(htmlString)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view_to_set.setText(Html.fromHtml(htmlString.trim(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                view_to_set.setText(Html.fromHtml(htmlString.trim()));
            }
        }
    }

    /**
     * <h1>displayimage</h1>
     * Displays the image with Picasso, trying the cache first and then the network.
     */
    public static void displayimage(final Context context, final String imgpath,
                                    final ImageView main_image, final int portrait_placeholder)
    {
        // The first load uses NetworkPolicy.OFFLINE, which restricts it to Picasso's caches, so a
        // cached image appears with no network traffic. Only on a miss does the nested load use
        // the network, with the placeholder as its error image. If that also fails, the image's
        // click listener is removed so a tap cannot open a missing image.
        putDebugLog("Imagepath: " + imgpath);

        Picasso.with(context)

                .load(imgpath).placeholder(portrait_placeholder)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(main_image, new Callback() {
                    @Override
                    public void onError() {
                        Picasso.with(context)
                                .load(imgpath).error(portrait_placeholder)
                                .into(main_image, new Callback() {
                                    @Override
                                    public void onError() {
                                        //No image loaded
                                        Log.v("Picasso", "Could not fetch image");
                                        main_image.setOnClickListener(null);
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
    }

    /**
     * Uses the same two-step load as displayimage, cache first and then network. The difference is
     * that a final failure leaves the click listener in place.
     */
    public static void displayProfileImage(final Context context, final String imgpath,
                                    final ImageView main_image, final int portrait_placeholder)
    {
        putDebugLog("Imagepath: " + imgpath);

        Picasso.with(context)

                .load(imgpath).placeholder(portrait_placeholder)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(main_image, new Callback() {
                    @Override
                    public void onError() {
                        Picasso.with(context)
                                .load(imgpath).error(portrait_placeholder)
                                .into(main_image, new Callback() {
                                    @Override
                                    public void onError() {
                                        //No image loaded
                                        Log.v("Picasso", "Could not fetch image");
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
    }

    /**
     * Loads from a file path. The first pass reads only from cache, and the second reads the file
     * again with load_image_error as its error drawable. On a final failure the click listener is
     * removed and, if showToast is set, a toast is shown; that toast appears only when context is
     * an Activity.
     */
    public static void displayLocalFile(final Context context, final String filePath, final ImageView main_image
            ,final boolean showToast)
    {
        putDebugLog("filepath: " + filePath);

        Picasso.with(context)

                .load(new File(filePath)).placeholder(R.mipmap.loader)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(main_image, new Callback() {
                    @Override
                    public void onError() {
                        putDebugLog("error: filepath "+filePath);
                        Picasso.with(context)
                                .load(new File(filePath)).placeholder(R.mipmap.loader).error(R.mipmap.load_image_error)
                                .into(main_image, new Callback() {
                                    @Override
                                    public void onError() {
                                        //No image loaded
                                        Log.v("Picasso", "Could not fetch image");
                                        main_image.setOnClickListener(null);
                                        if(showToast) {
                                            showToast(context, "Error loading image.");
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });

                    }

                    @Override
                    public void onSuccess() {

                    }
                });
    }

    /**
     * Works like displayLocalFile, but a final failure keeps both the loader image and the click
     * listener. It only optionally shows the toast.
     */
    public static void displayLocalFileWithoutListener(final Context context, final String filePath, final ImageView main_image
            ,final boolean showToast)
    {
        putDebugLog("filepath: " + filePath);

        Picasso.with(context)

            .load(new File(filePath)).placeholder(R.mipmap.loader)
            .networkPolicy(NetworkPolicy.OFFLINE)
            .into(main_image, new Callback() {
                @Override
                public void onError() {
                    putDebugLog("error: filepath "+filePath);
                    Picasso.with(context)
                            .load(new File(filePath)).placeholder(R.mipmap.loader).error(R.mipmap.loader)
                            .into(main_image, new Callback() {
                                @Override
                                public void onError() {
                                    if(showToast) {
                                        showToast(context, "Error loading image.");
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });

                }

                @Override
                public void onSuccess() {

                }
            });
    }

    /**
     * Reads the stored last-launch date without changing it, and returns false when the value is
     * "NO_PREF" (nothing stored). It compares against a Locale.US "yyyy-MM-dd" string in the
     * default time zone, so the day changes at local midnight.
     */
    public static boolean isLaunchedForTheDay(Context ctx) {
        SharedPreferenceHelper sPH = new SharedPreferenceHelper(ctx);

        if (!sPH.get_LAST_LAUNCH_DATE().equals("NO_PREF")) {// If last launch date is available.
            if (sPH.get_LAST_LAUNCH_DATE().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())))
            { //If last launch date is today's.
                putDebugLog("Static: Already launched for the day!!");
                return true;
            } else {
                putDebugLog("Static: Not yet launched for the day!!");
                return false;
            }
        }
        return false;
    }

    /**
     * <h1>shareTextAndImage</h1>
     * <p>This method is used to share the text and a snapshot image of the given views to other apps</p>
     *
     */
    public static void shareTextAndImage(Context ctx, View possible_answer_layout,
                                         View question_layout, String strSubject, String message, String imageName) {
        PhotoManager pm = new PhotoManager();

        // With a question view, the bitmap is built from both views; otherwise only
        // possible_answer_layout is captured. Either way the image is saved as imageName plus
        // ".png".
        if(question_layout != null) {
            Bitmap imageBitmap = pm.getBitmapFromView(ctx,
                    possible_answer_layout, question_layout);
            pm.saveImageToDisk(imageBitmap, imageName + ".png",
                    Bitmap.CompressFormat.PNG);
        }else{
            Bitmap imageBitmap = pm.getBitmapFromView(ctx,
                    possible_answer_layout);
            pm.saveImageToDisk(imageBitmap, imageName + ".png",
                    Bitmap.CompressFormat.PNG);
        }
        // The content Uri points to getDirectoryPath()+imageName+".png" under the
        // "com.brinovik.ahaguru.provider" authority. The file saved above must be at that path and
        // the path must be covered by that provider, or getUriForFile throws
        // IllegalArgumentException.
        Uri bmpUri = FileProvider.getUriForFile(ctx, "com.brinovik.ahaguru.provider", new File(getDirectoryPath()+imageName+".png"));

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("image/*");
        // Grants the receiving app read access to the content Uri. Without this flag the target
        // app could not open the image.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        ctx.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * <h1>getConnectivityStatus</h1>
     * <p>This method is used to get the connectivity status of the mobile whether
     * wifi or mobile data</p>
     *
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // Maps only Wi-Fi and mobile. Any other active type, such as Ethernet, returns
        // TYPE_NOT_CONNECTED, the same as having no network.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return Constants.TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return Constants.TYPE_MOBILE;
            }

        }
        return Constants.TYPE_NOT_CONNECTED;
    }

    /**
     * <h1>loadLogin</h1>
     * <p>This method opens the sign in page in a new task and finishes the
     * current activity</p>
     *
     */
    public static void loadLogin(Context mContext) {
        Intent next = new Intent(mContext, SignInActivity.class);
        // CLEAR_TASK together with NEW_TASK wipes the existing back stack, so pressing back from
        // sign-in cannot return to the earlier screens. An Activity caller is also finished right
        // away.
        next.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(next);
        if(mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }
    /**
     * <h1>call_cacheimage</h1>
     * <p>This method is used to cache the images.
     * It picks the image path for the screen density and passes it to cacheimage function</p>
     */
    public static void call_cacheimage(Context context, String imgurl, String imgurlxhdpi)
    {
        new SharedPreferenceHelper(context);

        // A path that does not start with "http" is treated as relative and prefixed with the
        // content base. The base comes from the system property "ahaguru.tutor_url" when set, so
        // "q1.png" becomes base + "/mobileapp_content/q1.png".
        if(isNonEmpty(imgurl) && !imgurl.startsWith("http"))
        {
            //Relative paths are resolved against the content server.
            imgurl = System.getProperty("ahaguru.tutor_url", "https://learn.sample-tutor.example") + "/mobileapp_content/" + imgurl;
        }
        if(isNonEmpty(imgurlxhdpi) && !imgurlxhdpi.startsWith("http"))
        {
            imgurlxhdpi = System.getProperty("ahaguru.tutor_url", "https://learn.sample-tutor.example") + "/mobileapp_content/" + imgurlxhdpi;
        }

        // Density 1.5 or below (mdpi, hdpi) prefers the regular image, and higher densities prefer
        // the xhdpi one. Each falls back to the other when its own URL is blank, so a device at
        // density 2.0 with only imgurl set still caches imgurl.
        if(context.getResources().getDisplayMetrics().density<=1.5) //MDPI,hDPI
        {
            if(isNonEmpty(imgurl))
            {
                cacheimage(context,imgurl);
            }
            else if(isNonEmpty(imgurlxhdpi)) //Loads xhdpi image if the regular image is not present
            {
                cacheimage(context,imgurlxhdpi);
            }
            else
            {
                putDebugLog("Image path empty.");
            }

        }
        else //xhdpi,xxhdpi
        {
            if(isNonEmpty(imgurlxhdpi))
            {
                cacheimage(context,imgurlxhdpi);
            }
            else if(isNonEmpty(imgurl)) //Loads the regular image if xhdpi image not present
            {
                cacheimage(context,imgurl);
            }
            else
            {
                putDebugLog("Image path empty.");
            }
        }

    }


    /**
     * fetch downloads into Picasso's caches without any target view. Later displayimage calls with
     * NetworkPolicy.OFFLINE can then be served from the cache. The result is only logged.
     */
    public static void cacheimage(Context context,final String path)
    {
        putDebugLog("path "+path);

        Picasso.with(context).load(path).fetch(new Callback() {
            @Override
            public void onSuccess() {
                putDebugLog("image fetched"+path);
            }

            @Override
            public void onError() {
                putDebugLog("image not fetched "+path);
            }
        });

    }

    /**
     * <h1>updateStatistics</h1>
     * <p>This method stores the user statistics received from the server
     * in the shared preferences, unless the local attempt count is ahead of
     * the server and lesser statistics are not allowed, in which case only
     * the missed count is recalculated</p>
     *
     */
    public static void updateStatistics(UserStatistics s, SharedPreferenceHelper sharedPreferenceHelper, boolean allow_return_lesser_statistics) {

        putDebugLog("Server stat vals:"+s.getTotal_coins()+":"+s.getTotal_lesson_coins()+":"
                +s.getTotal_question_attempted()+":"+s.getTotal_successful_attempts()+":"+s.getTotal_question_missed());
        putDebugLog("Local stat vals:"+ sharedPreferenceHelper.get_USER_STAT_TOTAL_COINS()+":"+ sharedPreferenceHelper.get_USER_STAT_TOTAL_ATTEMPTS()+":"
                + sharedPreferenceHelper.get_USER_STAT_TOTAL_SUCCESS()+":"+ sharedPreferenceHelper.get_USER_STAT_TOTAL_MISSED());

        // Server values are adopted unless the server reports fewer attempts than stored locally
        // and lesser statistics are not allowed. In that case only MISSED is written, as server
        // missed minus the attempt gap: 50 local attempts, 45 server attempts and 10 server missed
        // give 10 - 5 = 5. Passing true for allow_return_lesser_statistics always takes the server
        // branch.
        if((s.getTotal_question_attempted() < sharedPreferenceHelper.get_USER_STAT_TOTAL_ATTEMPTS())
                && allow_return_lesser_statistics==false) {
            //Local attempt count is more than the value got from server.
            // Keep the local values and only adjust the missed count.
            long diff_answers = sharedPreferenceHelper.get_USER_STAT_TOTAL_ATTEMPTS() - s.getTotal_question_attempted();
            sharedPreferenceHelper.set_USER_STAT_TOTAL_MISSED(s.getTotal_question_missed() - diff_answers);
            putDebugLog("Retaining local stat vals:"+ (s.getTotal_question_missed())+"-"+diff_answers);
            putDebugLog("Calculated missed count:"+ sharedPreferenceHelper.get_USER_STAT_TOTAL_MISSED());
        }
        else{
            // Store the values from the server as they are.
            putDebugLog("Storing server stat vals");
            // The failure count and the lesson totals are written only in this branch. The
            // retain-local branch leaves them unchanged.
            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_MISSED(s.getTotal_question_missed());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_ATTEMPTS(s.getTotal_question_attempted());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_FAILURE(s.getTotal_failure_attempts());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_SUCCESS(s.getTotal_successful_attempts());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_COINS(s.getTotal_coins());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_LESSON_COINS(s.getTotal_lesson_coins());

            sharedPreferenceHelper
                    .set_USER_STAT_TOTAL_LESSON_ATTEMPTS(s.getTotal_lesson_question_attempted());

        }

    }

    /**
     * Builds one "u" entry per question and stores the whole array, replacing any earlier
     * statuses. A size of 0 stores an empty array, and a negative size throws
     * NegativeArraySizeException.
     */
    public static void initialise_attempt_status_array(int arraySize, SharedPreferenceHelper sharedPreferenceHelper){

        //1.Initialise USER_ANS_STATUS array size to number of questions in timetable
        String user_ans_status_array[] = new String[arraySize];
        for (int i = 0; i < arraySize; i++) {
            user_ans_status_array[i] = "u";
        }

        sharedPreferenceHelper.set_USER_ANS_STATUS(user_ans_status_array);
    }

    /**
     * Every entry starts as false. update_badgecount(-1) then recomputes the badge from this fresh
     * array, so the launcher badge matches the reset state.
     */
    public static void initialise_view_status_array(int arraySize, SharedPreferenceHelper sharedPreferenceHelper, Context context){

        //1.Initialise VIEW_STATUS array with every entry unviewed
        Boolean view_status_array[] = new Boolean[arraySize];
        for (int i = 0; i < arraySize; i++) {
            view_status_array[i] = false;
        }

        sharedPreferenceHelper.set_VIEW_STATUS(view_status_array);
        update_badgecount(-1,sharedPreferenceHelper,context);
    }
    /**
     * A count of -1 recounts the badge from the stored view-status array. A count of 0 clears that
     * array before storing zero, and any other value is stored as given. In every case
     * ShortcutBadger then pushes the stored count to the launcher icon.
     */
    public static void update_badgecount(int latest_badge_count, SharedPreferenceHelper sharedPreferenceHelper
            , Context context){
        if(latest_badge_count== -1) {
            sharedPreferenceHelper.set_BADGE_COUNT_FROM_VIEW_STATUS();
        }
        else{
            if(latest_badge_count == 0){
                //Clear VIEW_STATUS array if it hasnt been cleared yet
                sharedPreferenceHelper.set_VIEW_STATUS(null);
            }
            sharedPreferenceHelper.set_BADGE_COUNT(latest_badge_count);
        }
        ShortcutBadger.applyCount(context, sharedPreferenceHelper.get_BADGE_COUNT());
    }

    /**
     * <h1>convertBundleToJSON</h1>
     * <p>This method converts the entries of a Bundle into a JSON object.
     * Entries that cannot be added are skipped.</p>
     *
     */
    public static JSONObject convertBundleToJSON(Bundle bundle){
        // Puts each value as returned by Bundle.get. An entry that makes put throw JSONException
        // is dropped silently, so the result can have fewer keys than the bundle.
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch(JSONException e) {
            }
        }
        return json;
    }

    /**
     * Collects URLs in a fixed order: question image and xhdpi, answer image and xhdpi, question
     * content-array images, solution image and xhdpi, then solution content-array images.
     * addToImgList skips blank URLs but keeps duplicates. A null section is passed over, but a
     * null questionNewFormat throws.
     */
    public static ArrayList<String> getImageURLsToCache(QuestionMainNewFormat questionNewFormat){
        ArrayList<String> imageList = new ArrayList<>();

        if(questionNewFormat.getQuestionTextNewFormat()!= null){
            imageList = addToImgList(imageList,questionNewFormat.getQuestionTextNewFormat().getImage());
            imageList = addToImgList(imageList, questionNewFormat.getQuestionTextNewFormat().getXhdpi());
        }
        if(questionNewFormat.getAnswerFormat() != null){
            imageList = addToImgList(imageList, questionNewFormat.getAnswerFormat().getImage());
            imageList = addToImgList(imageList, questionNewFormat.getAnswerFormat().getXhpi());
        }
        if(questionNewFormat.getQuestionTextNewFormat() != null && questionNewFormat.getQuestionTextNewFormat().getContent_array() != null){
            imageList = addContentElementImages(imageList, questionNewFormat.getQuestionTextNewFormat().getContent_array());
        }

        if(questionNewFormat.getSolutionNewFormat() != null) {
            imageList = addToImgList(imageList, questionNewFormat.getSolutionNewFormat().getImage());
            imageList = addToImgList(imageList, questionNewFormat.getSolutionNewFormat().getXhpi());
        }

        if(questionNewFormat.getSolutionNewFormat() != null && questionNewFormat.getSolutionNewFormat().getSolution_content_array() != null){
            imageList = addContentElementImages(imageList,questionNewFormat.getSolutionNewFormat().getSolution_content_array());
        }

        putDebugLog("imageList:" + imageList.toString());

        return imageList;
    }

    /**
     * Content type 2 holds an image URL directly. Type 3 holds a YouTube link, whose extracted id
     * becomes an mqdefault.jpg thumbnail URL under the "ahaguru.youtube_img_url" property or its
     * default host. Other types add nothing.
     */
    private static ArrayList<String> addContentElementImages(ArrayList<String> imageList,ArrayList<ContentElement> content_array){
        for(int i=0;i<content_array.size();i++){
            ContentElement contentElement = content_array.get(i);
            if(contentElement.getContent_type() == 2) { // image
                imageList = addToImgList(imageList, contentElement.getContent());
            }
            else if(contentElement.getContent_type() == 3) { // YouTube video thumbnail
                imageList = addToImgList(imageList, System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/"+extractYoutubeId(contentElement.getContent())+"/mqdefault.jpg");
                imageList = addToImgList(imageList, System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/"+extractYoutubeId(contentElement.getContent())+"/mqdefault.jpg");
            }
        }
        return imageList;
    }

    /**
     * Needs a YouTube key already stored in preferences. Without one, the user sees a toast and
     * callGetKeys with keyType 2 fetches the key in the background; this tap opens nothing, but a
     * later tap can succeed. With a key but no network, only a toast is shown.
     */
    public static void startYouTubeActivity(Context context, String youTubeVideoId){
        SharedPreferenceHelper sPH = new SharedPreferenceHelper(context);
        String youTubeKey = sPH.get_YOUTUBE_KEY();
        putDebugLog("youTubeKey:"+youTubeKey);
        if(isNonEmpty(youTubeKey)) {
            if (NetworkConnectionDetector.isConnected(context)) {
                Intent newIntent = new Intent(context, YouTubeVideo.class);
                newIntent.putExtra("videoid", youTubeVideoId);
                newIntent.putExtra("youtubekey", youTubeKey);
                context.startActivity(newIntent);
            } else {
                GroupCommon.showToast(context, "Check the network connection.");
            }
        }
        else{
            showToast(context,"Something went wrong. Please try again.");
            callGetKeys(context, null, null, 2, false);
        }
    }

    /**
     * Applies the same key check and fallback as startYouTubeActivity. Here the whole content
     * element goes as JSON in the "content" extra, and connectivity is tested with isConnected.
     */
    public static void startYouTubeTimeFrameActivity(Context context, ContentElement contentElement){
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        String youTubeKey = sharedPreferenceHelper.get_YOUTUBE_KEY();
        if(isNonEmpty(youTubeKey)) {
            if (isConnected(context)) {
                Intent newIntent = new Intent(context, YouTubeVideoTimeFrame.class);
                newIntent.putExtra("content", contentElement.toJson());
                newIntent.putExtra("youtubekey", youTubeKey);
                context.startActivity(newIntent);
            } else {
                showToast(context, "You are not connected to internet");
            }
        }
        else{
            showToast(context, "Something went wrong. Please try again.");
            callGetKeys(context, null, null, 2, false);
        }
    }

    public static String extractYoutubeId(String url)
    {
        String id = "";
        String processedUrl = url.trim();
        if(processedUrl == null || processedUrl.trim().length() <= 0 )
        {
            return id;
        }
        if(!processedUrl.startsWith("http"))
        {
            return id;
        }
        String pattern = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
        Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);

        Matcher matcher = compiledPattern.matcher(processedUrl);

        if (matcher.matches()) {
            String groupIndex7 = matcher.group(7);
            if(null != groupIndex7 && 11 == groupIndex7.length())
            {
                id = groupIndex7;
            }
        }
        return id;
    }

    public static String extractVimeoId(String url) {
        String id = "";
        String processedUrl = url.trim();
        if(processedUrl == null || processedUrl.trim().length() <= 0 )
        {
            return id;
        }
        if(!processedUrl.startsWith("http"))
        {
            return id;
        }

        String pattern = "[http|https]+:\\/\\/(?:player\\.|)vimeo\\.com\\/video\\/([a-zA-Z0-9_\\-]+)(&.+)?";
        Matcher compiledPattern = Pattern.compile(pattern).matcher(processedUrl);
        if (compiledPattern.matches()) {
            String groupIndex1 = compiledPattern.group(1);
            if(null != groupIndex1)
            {
                id = groupIndex1;
            }
        }

        return id;
    }

    /**
     * Mutates and returns the same list, so callers can chain reassignments.
     */
    private static ArrayList<String> addToImgList(ArrayList<String> imageLinks, String contentURL){
        if(isNonEmpty(contentURL)) {
            imageLinks.add(contentURL);
        }

        return imageLinks;
    }

    /**
     * Shows the screenshot imgFile beside a text box for describing an issue. On submit, the
     * report is queued locally together with the image path; on cancel, the image is deleted.
     */
    public static void showErrorReportDialog(final Context context, final int questionId, final File imgFile) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final Uri imgUri = Uri.fromFile(imgFile);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popUpDialogView = layoutInflater.inflate(R.layout.dialog_error_report, null);

        final EditText subInDialog = (EditText) popUpDialogView.findViewById(R.id.dialogEditText);
        TextView reportIssueTitle = (TextView) popUpDialogView.findViewById(R.id.report_issue_title);
        ImageView image = (ImageView) popUpDialogView.findViewById(R.id.image);

        image.setImageURI(imgUri);

        // Build the dialog
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",
                context.getAssets(), subInDialog);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf",
                context.getAssets(), reportIssueTitle);

        builder.setView(popUpDialogView);
        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the screenshot on Cancel, because no queued report will reference it.
                removeFile(imgFile.getAbsolutePath());
            }
        });
        final android.app.AlertDialog dialog = builder.create();

        dialog.show();

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",
                context.getAssets(), dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE),
                dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE));

        // This listener replaces the button's default handler after show(); the default would
        // dismiss the dialog on every press. The dialog therefore closes only after a non-blank
        // report is queued, and blank text just shows a toast.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!subInDialog.getText().toString().trim().equals("")) {
                    ReportAnIssue reportAnIssue = new ReportAnIssue();
                    reportAnIssue.setUserId(sharedPreferenceHelper.get_USER_ID());
                    reportAnIssue.setUserReport(subInDialog.getText().toString().trim() + "");
                    reportAnIssue.setIssuePageType(sharedPreferenceHelper.get_CURR_PAGE_ID());
                    reportAnIssue.setQuestionId(questionId + "");
                    // The timestamp is in seconds, not milliseconds.
                    reportAnIssue.setAppTimestamp(System.currentTimeMillis()/1000L);
                    // Queues the report and the screenshot path in the local sync table under
                    // "report_issue", so it is stored whether or not the device is online. When
                    // online, the PostUnsyncdData check starts right away.
                    DatabaseHelper.getInstance(context).add_AG_Sync("report_issue", reportAnIssue.toJson(),
                            imgFile.getAbsolutePath());
                    showError(context,"Thank you for reporting the issue. We will look into it.");

                    if(Common.isConnected(context)){
                        PostUnsyncdData post = new PostUnsyncdData(context);
                        sharedPreferenceHelper.set_IS_FROM_HOME(true);
                        putDebugLog("checkForUnsyncdAnswers1");
                        post.checkForUnsyncdAnswers();
                    }
                    dialog.dismiss();
                } else {
                    showToast(context, "Enter issue text");
                }
            }
        });
    }

    /**
     * Only logs the deletion result. A missing file makes delete return false without throwing,
     * and any exception is swallowed.
     */
    public static void removeFile(String path) {
        try {
            File fileToremoved = new File(path);
            boolean status = fileToremoved.delete();
            putDebugLog("result on deleting file:" + status);
        } catch (Exception e) {
            putDebugLog("delete file exception");
            e.printStackTrace();
        }
    }

    /**
     * Saves a JPEG of the view's drawing cache into the ".screenshot" folder under
     * getDirectoryPath, named from the current Date's toString. The cache is switched off right
     * after Bitmap.createBitmap copies it. Any Throwable is caught and printed; the result is null
     * when failure comes before the File object is made, for example when the drawing cache is
     * null.
     */
    public static File takeScreenshot(View view)
    {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        File imageFile = null;
        File f = null;
        try
        {
            String mPath = null;
            f = new File(getDirectoryPath()+".screenshot/");
            if(!f.exists()) {
                f.mkdirs();
                Log.e("tag","directory created"+f.getPath());
            }
            mPath = getDirectoryPath()+".screenshot/" + now + ".jpg";
            putDebugLog("mPath: " + mPath);

            // create bitmap screen capture
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            try {
                int quality = 100;
                // Quality 100 gives the largest, least lossy JPEG. The finally block closes the
                // stream even if compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Merges server like and comment data. Stored counts only ever rise, so a lower server value
     * is ignored. Each comment gets its aftd id and is written to the database, except the one
     * whose server id equals newCommentServerId.
     */
    public static void updateLikeCounts(ArrayList<AFTDLikeElement> aftdLikeElements, Context context, long newCommentServerId){

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);

        putDebugLog("aftdLikeElements:"+aftdLikeElements.size());

        for(int i = 0; i< aftdLikeElements.size(); i++){
            AFTDLikeElement currAftdLikeElement = aftdLikeElements.get(i);
            int aftdId = currAftdLikeElement.getAftd_id();
            int likeCount = currAftdLikeElement.getQuestion_like_count();
            int commentsCount = currAftdLikeElement.getComments_count();
            putDebugLog("likecount: "+aftdId+":"+likeCount);
            putDebugLog("commentsCount: "+aftdId+":"+commentsCount);
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
            // For example, a stored 12 likes stays 12 when the server says 10, and becomes 15 when
            // the server says 15.
            if(sharedPreferenceHelper.get_AFTD_LIKECOUNT(aftdId) < likeCount){
                sharedPreferenceHelper.set_AFTD_LIKECOUNT(aftdId,likeCount);
            }

            if(sharedPreferenceHelper.get_AFTD_COMMENTCOUNT(aftdId) < commentsCount){
                sharedPreferenceHelper.set_AFTD_COMMENTCOUNT(aftdId,commentsCount);
            }

            putDebugLog("currAftdLikeElement.getComments(): " + currAftdLikeElement.getComments());

            if(currAftdLikeElement.getComments() != null) {
                ArrayList<CommentClass> commentsArray = currAftdLikeElement.getComments();
                putDebugLog("comments array: " + commentsArray + "::" + commentsArray.size());

                // Update comments table
                for (int j = 0; j < commentsArray.size(); j++) {
                    CommentClass commentClass = commentsArray.get(j);
                    commentClass.setAftd_id(aftdId);

                    putDebugLog("Comment:"+commentClass.getComment_user_name()+":"+
                            commentClass.getComment_text()+":"+commentClass.getServer_comment_id());

                    // -1 means there is no newly posted comment to skip
                    if ((-1L == newCommentServerId) || (commentClass.getServer_comment_id() != newCommentServerId)) {
                        databaseHelper.add_Comment_to_db(commentClass);
                    }
                }
            }
        }

    }

    /**
     * Sorts the given list in place and returns that same list. Ids [7, 0 (t=20), 3, 0 (t=10)]
     * become [3, 7, 0 (t=10), 0 (t=20)]. Zero ids compare by app timestamp only among themselves.
     */
    public static List<CommentClass> sortComments(List<CommentClass> comment_list){
        // Sort by server comment id; comments not yet on the server go last, ordered by timestamp
        Collections.sort(comment_list, new Comparator<CommentClass>() {
            @Override
            public int compare(CommentClass lhs, CommentClass rhs) {
                long serverCommentIdLHS = lhs.getServer_comment_id();
                long serverCommentIdRHS = rhs.getServer_comment_id();
                if((serverCommentIdLHS == 0) && (serverCommentIdRHS == 0)){
                    long timestampLHS = lhs.getApp_timestamp();
                    long timestampRHS = rhs.getApp_timestamp();
                    return Long.valueOf(timestampLHS).compareTo(timestampRHS);
                }
                else if(serverCommentIdLHS == 0){
                    return 1;
                }
                else if(serverCommentIdRHS == 0){
                    return -1;
                }else {
                    return Long.valueOf(serverCommentIdLHS).compareTo(serverCommentIdRHS);
                }
            }
        });
        return comment_list;
    }

    /**
     * Builds an ad dialog from a stored push message. The JSON message string is parsed and the
     * big message shown as HTML. The notification date, stored in seconds, is multiplied by 1000
     * and formatted as "MMM dd, yyyy". One button is added per AdButton. Only the close button
     * marks the message as shown in the database.
     */
    public static void showAdGcmDialog(final Context context, final GCM_table gcmTable){
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popUpDialogView = layoutInflater.inflate(R.layout.dialog_gcm_ad, null);

        ImageView adImage = (ImageView)popUpDialogView.findViewById(R.id.dialog_ad_image);
        TextView dialogTimestamp = (TextView)popUpDialogView.findViewById(R.id.dialog_timestamp);
        TextView adText = (TextView)popUpDialogView.findViewById(R.id.dialog_ad_text);
        final LinearLayout buttonLayout = (LinearLayout) popUpDialogView.findViewById(R.id.button_layout);
        ImageView closeButton = (ImageView) popUpDialogView.findViewById(R.id.close_button);

        final MessageString gcmString = MessageString.fromJson(gcmTable.getGcm_message_string());
        if(isNonEmpty(gcmString.getBigMessage())) {
            adText.setText(Html.fromHtml(gcmString.getBigMessage()));
        }

        dialogTimestamp.setText(longToDateString(gcmString.getNotification_date()*1000L, "MMM dd, yyyy"));

        if(isNonEmpty(gcmString.getImage_url())){
            adImage.setVisibility(View.VISIBLE);
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isNonEmpty(gcmString.getImage_link())){
                        startBrowserIntent(context,gcmString.getImage_link(),new SharedPreferenceHelper(context).get_USER_TOKEN());
                    }
                }
            });
            // The image path is always treated as relative and prefixed with the content base. A
            // tap on the image opens image_link in the browser, with the token header for app
            // hosts.
            displayimage(context,System.getProperty("ahaguru.tutor_url", "https://learn.sample-tutor.example") + "/mobileapp_content/"+ gcmString.getImage_url(), adImage, R.drawable.loading);
        }else{
            adImage.setVisibility(View.GONE);
        }

        for(int i=0;i<gcmString.getAdButtons().size();i++){
            addEventButton(context,buttonLayout,((AdButton) gcmString.getAdButtons().get(i)).getButtonText(),
                    ((AdButton) gcmString.getAdButtons().get(i)).getButtonLink());
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf",
                context.getAssets(), dialogTimestamp);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf",
                context.getAssets(), adText);

        builder.setView(popUpDialogView);
        final android.app.AlertDialog dialog = builder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame. getWindow is available here because create() has already run.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHelper.getInstance(context).set_GCM_IS_SHOWN(gcmTable.getGcm_table_id());
                dialog.dismiss();
            }
        });
    }

    /**
     * Inflates one button from dynamic_button, appends its root view to layout and returns the
     * button. A tap opens url with ACTION_VIEW. A null, malformed or unhandled link throws, and
     * the exception becomes a "Link not available" toast. The long-click handler returns false, so
     * long presses are not consumed.
     */
    public static Button addEventButton(final Context context, LinearLayout layout, String text, final String url) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dynamic_button,null);

        final Button button = (Button)view.findViewById(R.id.dynamic_button);
        button.setText(text);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);

                }catch(Exception e)
                {
                    showToast(context,"Link not available");
                }
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), button);
        layout.addView(view);
        return button;
    }

    public static void checkApplicationVersion(Context context) {
        // Makes sure the notification channels exist on every call, before anything else runs.
        createNotificationChannels(context);
        SharedPreferenceHelper sPH = new SharedPreferenceHelper(context);
        boolean firstLaunch = false;
        // firstLaunch is true on the first call of each local day. The stored date moves to today
        // at once, so later calls that same day see false.
        if(!sPH.get_HOME_LAST_LAUNCH_DATE().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))){
            firstLaunch = true;
            sPH.set_HOME_LAST_LAUNCH_DATE(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        // The build's version number as an int. It is compared with CURRENT_APP_VERSION, which is
        // updated only after postAppVersionToServer succeeds.
        int versionName = 86;
        putDebugLog("versionName:"+versionName+":vs:"+sPH.get_CURRENT_APP_VERSION()+":<:"+sPH.get_VN_TO_BE_UPDATED()
                +":firstlaunch?:"+firstLaunch);
        // When the versions differ, upgrade steps run based on the stored version. Below 40 the
        // group counts are reset, below 48 flash packs are marked for migration, 55 through 78
        // resets feature_last_updated, and below 78 all keys are fetched. The stored version
        // changes only after the server accepts the post, so these steps repeat on every call
        // until then, and nothing is posted while offline.
        if(versionName != sPH.get_CURRENT_APP_VERSION()){
            //Version name not matching in app & Shared pref

            if(sPH.get_CURRENT_APP_VERSION() < 40) {
                //Type has been changed, so initialize the count once again by resetting feature_last_updated
                GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(context);
                groupDatabaseManager.initialiseNewCountOnUpgrade();
            }
            if(sPH.get_CURRENT_APP_VERSION() < 48){
                new FlashPackDatabaseManager(context).markFlashPacksToMigrate();
            }
            if((sPH.get_CURRENT_APP_VERSION() >= 55 && sPH.get_CURRENT_APP_VERSION() < 71) ||
                    (sPH.get_CURRENT_APP_VERSION() >= 55 && sPH.get_CURRENT_APP_VERSION() < 79)){
                //Updated feature_last_update to empty to sync full data of courses again
                DatabaseHelper.getInstance(context).resetFeatureLastUpdated();
            }
            if(sPH.get_CURRENT_APP_VERSION() < 78){
                callGetKeys(context,null,null,0,false);
            }

            putDebugLog("Version name not matching in app & Shared pref");

            // Update versionName to server
            if(NetworkConnectionDetector.isConnected(context)) {
                postAppVersionToServer(versionName, context);
            }
        }
        else{
            // When the versions match, a prompt appears if the server has flagged a newer version.
            // A forced update shows a non-cancelable "Update" dialog on every call. A regular
            // update shows only on the day's first call, with a Cancel button.
            if(sPH.get_CURRENT_APP_VERSION()<sPH.get_VN_TO_BE_UPDATED())
            {
                //Current app version name is less than version to be updated
                putDebugLog("Current app version name is less than version to be updated");
                if(sPH.get_IS_FORCE_UPDATE()) //Force Update
                {
                    putDebugLog("home: forced update");
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setMessage(sPH.get_VERSION_UPDATE_MESSAGE())
                            .setCancelable(false)
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Open Play store to update app
                                    final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        // The market: link opens the store app. If no app handles
                                        // it, the ActivityNotFoundException falls back to the web
                                        // store page.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });
                    builder.show();
                }
                else //Not Force update.
                {
                    putDebugLog("home: regular update");
                    if(firstLaunch) { //first launch for the day
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setMessage(sPH.get_VERSION_UPDATE_MESSAGE())
                                .setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Open Play store to update app
                                        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //Do nothing
                                    }
                                });
                        builder.show();
                    }
                }
            }
            else{
                //Current version name is > = version to be updated, so previous message is no more valid. set is_force_update to false
                sPH.set_IS_FORCE_UPDATE(false);
            }
        }
    }

    /**
     * context must be an Activity. Converts pixels to dp and buckets the smaller side: above 720
     * dp gives 3, above 600 gives 2, otherwise 1, so exactly 720 gives 2. A 1080×1920 screen at
     * density 3 is 360 dp wide and gives 1; 1600×2560 at density 2 is 800 dp and gives 3.
     */
    public static int getScreeSize(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float density  = metrics.density;
        float dpWidth  = width / density;
        float dpHeight = height / density;
        float smallestWidth = Math.min(dpWidth,dpHeight);
        int screen ;
        if(smallestWidth > 720){
            screen = 3;
        }else if(smallestWidth > 600){
            screen = 2;
        }else{
            screen = 1;
        }
        return screen;
    }

    /**
     * Sends the stored profile with the app version, standard and notification setting. On success
     * the returned profile replaces the stored one. A token mismatch clears local data and returns
     * to sign-in when ctx is an Activity. NO_PERMISSION copies the handle into the user name.
     * Failures are only logged.
     */
    private static void postAppVersionToServer(final int versionName, final Context ctx) {

        putDebugLog("in postAppVersionToServer");
        final SharedPreferenceHelper sPH = new SharedPreferenceHelper(ctx);
        Profile prof = sPH.get_ALL_PROFILE_DATA();

        prof.setApp_version(versionName);
        prof.setStandard(sPH.get_USER_STANDARD());
        // Converts the boolean preference to 1 or 0 for the request body.
        int notificationSetting = (sPH.get_NOTIFICATION_SETTING() == true) ? 1 : 0;
        prof.setNotification_setting(notificationSetting);

        retrofit2.Call<Login> rootModelCall = AhaguruApp.getRestClient()
                .getRestService().postProfileData(
                        sPH.get_USER_TOKEN(),
                        prof);

        rootModelCall.enqueue(new retrofit2.Callback<Login>() {
            @Override
            public void onResponse(retrofit2.Call<Login> call,
                                   retrofit2.Response<Login> response) {
                if (response != null) {
                    if (response.body() != null) {
                        // Login Model from Json
                        putDebugLog("post" + response.body().getStatus());

                        if (Constants.SERVER_RESPONSE_SUCCESS == response
                                .body().getStatus()) {

                            putDebugLog("postAppVersionToServer Success");

                            Profile newProf = response.body().getUser().getProfile();

                            sPH.set_ALL_PROFILE_DATA(newProf);
                            // Standards below 6 get the badge reset to 0. Through
                            // update_badgecount, this also clears the view-status array.
                            if (6 > sPH.get_USER_STANDARD()) {
                                Common.update_badgecount(0, sPH, ctx);
                            }
                            // The version is saved last. A non-success reply or failure keeps the
                            // old value, so the next checkApplicationVersion call takes the
                            // upgrade path again.
                            sPH.set_CURRENT_APP_VERSION(versionName);
                        } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response
                                .body().getStatus()) { // Token mismatch

                            Common.clearLocalData(DatabaseHelper
                                    .getInstance(ctx), sPH);

                            if(ctx instanceof Activity) {
                                Common.loadLogin((Activity) ctx);
                            }
                        } else if (Constants.SERVER_RESPONSE_NO_PERMISSION == response
                                .body().getStatus()) {

                            sPH.set_USER_NAME(sPH.get_USER_HANDLE());
                        }
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<Login> call, Throwable t) {

                putDebugLog("postAppVersionToServer - Setting Fragment failure"+t.getMessage());

            }
        });
    }

    /**
     * Fetches AWS keys with the user token, and only when online; offline it does nothing at all.
     * Success stores both keys and, when both paths are given, starts UploadService for that file,
     * so the upload starts only after the keys are stored. A token mismatch wipes local data;
     * other statuses and failures are logged.
     */
    public static void callGetAWSKeys(final Context context, final String filePath, final String awsPath) {
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        if (NetworkConnectionDetector.isConnected(context)) {

            retrofit2.Call<GetAWSKeysAPIResponse> syncCall = AhaguruApp.getRestClient()
                    .getRestService().getAWSKeys(sharedPreferenceHelper.get_USER_TOKEN());
            syncCall.enqueue(new retrofit2.Callback<GetAWSKeysAPIResponse>() {
                @Override
                public void onResponse(retrofit2.Call<GetAWSKeysAPIResponse> call,
                                       retrofit2.Response<GetAWSKeysAPIResponse> response) {

                    GroupCommon.putDebugLog("Success - sync response sent & received");

                    if (response != null) {
                        if (response.body() != null) {
                            if (Constants.SERVER_RESPONSE_SUCCESS == response
                                    .body().getStatus()) {
                                sharedPreferenceHelper.set_AWS_ACCESS_KEY(response.body().getAwsKeys().getAccessKey());
                                sharedPreferenceHelper.set_AWS_SECRET_KEY(response.body().getAwsKeys().getSecretKey());
                                putDebugLog("AWS keys stored");

                                if((null != filePath) && (null != awsPath)){
                                    Intent intent = new Intent(context,UploadService.class);
                                    intent.putExtra("file_path",filePath);
                                    intent.putExtra("aws_path",awsPath);
                                    context.startService(intent);
                                }
                            } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response
                                    .body().getStatus()) { // Token mismatch
                                Common.clearLocalData(DatabaseHelper
                                        .getInstance(context), sharedPreferenceHelper);
                            } else {
                                try {
                                    GroupCommon.putDebugLog("Error in getAWSKeys: " + response.body().getStatus());
                                }catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);}

                            }
                        }

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GetAWSKeysAPIResponse> call, Throwable t) {

                    GroupCommon.putDebugLog("getAWSKeys api failure: "+t.getMessage());
                    Log.e("failure",t.getMessage()+"");
                }


            });
        }

    }

    /**
     * keyType: 0 fetches all keys, 1 only the AWS keys, 2 only the YouTube key.
     */
    public static void callGetKeys(final Context context,final String filePath,final String awsPath,final int keyType,final boolean shouldFinishIfAPIFails) {

        // The same flow as callGetAWSKeys, but keyType selects which parts of the reply are read.
        // Types 0 and 1 store the AWS keys and may start UploadService when both paths are
        // non-null; types 0 and 2 store the YouTube key.
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        if (NetworkConnectionDetector.isConnected(context)) {

            retrofit2.Call<GetKeysAPIResponse> syncCall = AhaguruApp.getRestClient()
                    .getRestService().getKeys(sharedPreferenceHelper.get_USER_TOKEN(),keyType);
            syncCall.enqueue(new retrofit2.Callback<GetKeysAPIResponse>() {
                @Override
                public void onResponse(retrofit2.Call<GetKeysAPIResponse> call,
                                       retrofit2.Response<GetKeysAPIResponse> response) {

                    GroupCommon.putDebugLog("Success - sync response sent & received");

                    if (response != null) {
                        if (response.body() != null) {
                            if (Constants.SERVER_RESPONSE_SUCCESS == response
                                    .body().getStatus()) {
                                if((keyType == 0) ||
                                        (keyType == 1)) {
                                    sharedPreferenceHelper.set_AWS_ACCESS_KEY(response.body().getKeys().getAwsKeys().getAccessKey());
                                    sharedPreferenceHelper.set_AWS_SECRET_KEY(response.body().getKeys().getAwsKeys().getSecretKey());
                                    putDebugLog("AWS keys stored");

                                    if ((null != filePath) && (null != awsPath)) {
                                        Intent intent = new Intent(context, UploadService.class);
                                        intent.putExtra("file_path", filePath);
                                        intent.putExtra("aws_path", awsPath);
                                        context.startService(intent);
                                    }
                                }
                                if((keyType == 0) ||
                                        (keyType == 2)) {
                                    sharedPreferenceHelper.set_YOUTUBE_KEY(response.body().getKeys().getYouTubeAPIKey());
                                }
                            } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response
                                    .body().getStatus()) { // Token mismatch
                                Common.clearLocalData(DatabaseHelper
                                        .getInstance(context), sharedPreferenceHelper);
                            } else {
                                try {
                                    GroupCommon.putDebugLog("Error in getKeys: " + response.body().getStatus());
                                }catch (Exception e){FirebaseCrashlytics.getInstance().recordException(e);}

                            }
                        }

                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GetKeysAPIResponse> call, Throwable t) {

                    GroupCommon.putDebugLog("getKeys api failure: "+t.getMessage());
                    Log.e("failure",t.getMessage()+"");
                }


            });
        }
        else {
            // Offline, only YouTube requests (type 2) tell the user. With shouldFinishIfAPIFails
            // the context is finished, which requires it to be an Activity. Other key types fail
            // silently when offline.
            if(keyType == 2) {
                showToast(context, "You are not connected to internet");
                if(shouldFinishIfAPIFails){
                    ((Activity)context).finish();
                }
            }

        }

    }

    /**
     * Registers three channels, all IMPORTANCE_HIGH, under the ids passed as the last argument.
     * Notifications must use one of those ids to land in a channel.
     */
    public static void createNotificationChannels(Context context){
        createChannel(context, "General Notifications", NotificationManager.IMPORTANCE_HIGH,
                "Display all general notifications", "AG_GEN_CHANNEL");
        createChannel(context, "Groups Notifications", NotificationManager.IMPORTANCE_HIGH,
                "Display all group notifications", "AG_GROUPS_CHANNEL");
        createChannel(context, "Courses Notifications", NotificationManager.IMPORTANCE_HIGH,
                "Display all course related notifications", "AG_COURSES_CHANNEL");
    }

    private static void createChannel(Context context, CharSequence name, int importance, String description, String channelId) {
        // Notification channels exist only from Android O; earlier versions skip this block.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if(isNotNullOrEmpty(notificationManager)){
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /**
     * Non-blank content makes the view visible and renders it as HTML. Blank content hides the
     * view with GONE, so it takes no space.
     */
    public static void setTextView(TextView view,String textViewContent){

        if(isNonEmpty(textViewContent)){
            view.setVisibility(View.VISIBLE);
            setHtmlString(view,textViewContent);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    public static void sendWhatsAppMessage(Context context, String number, String message){
        try {
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            // The message is URL-encoded with Uri.encode, while number is inserted unencoded. Any
            // failure, such as no app able to open the link, is printed and ignored.
            String url = "http://api.whatsapp.com/send?phone="+ number +"&text=" + Uri.encode(message);
            sendIntent.setData(Uri.parse(url));
            context.startActivity(sendIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Debug logging is disabled.
    public static void putDebugLog(String log){
    }

    /**
     * Reads the fixed asset "animation-color2.json" as UTF-8 and joins the lines without newlines;
     * for JSON, line breaks outside strings are only whitespace. On IOException it returns
     * whatever was read so far, possibly "".
     */
    public static String loadJSONFromAsset(Context context) {
        String json = "";
        BufferedReader in = null;
        String filename = "animation-color2.json";
        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"));

            String line;
            while ((line = in.readLine()) != null)
                json += line;

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            //clean up
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Copies by auto-unboxing, so a null element throws NullPointerException. An empty list gives
     * an empty array.
     */
    public static int[] convertIntegerArrayListToIntArray(ArrayList<Integer> instances) {

        int [] testArray = new int[instances.size()];

        if(instances != null){
            for(int i=0;i<instances.size();i++){
                testArray[i] = instances.get(i);
            }
        }
        return testArray;
    }

    /**
     * A stored lesson id of 0 means no feedback is pending. Online, the feedback form API is
     * called with the lesson's version number. The version is 0 when the lesson is not in the
     * database, and its details are then requested too. Offline, a locally stored form opens
     * FeedbackActivity; without one, an Activity caller gets the store review flow instead.
     */
    public static void checkForFreeLessonPendingFeedback(Context context){
        LessonDatabaseManager lessonDatabaseManager = new LessonDatabaseManager(context);
        int lessonId = new SharedPreferenceHelper(context).get_PENDING_FEEDBACK_FREE_LESSONID();
        if(lessonId != 0){
            if(NetworkConnectionDetector.isConnected(context)){
                Lesson lesson = lessonDatabaseManager.getLessonFromDB(lessonId);
                int versionNo = 0;
                if(isNotNullOrEmpty(lesson)){
                    versionNo = lesson.getVersionNo();
                }else{
                    LessonCommon.getLessonDetails(context,lessonId);
                }
                LessonCommon.callGetFeedbackFormAPI(context, 1, 0, lessonId, versionNo, false);
            }else{
                if(lessonDatabaseManager.getFeedbackFormForLesson(lessonId) != null) {
                    Intent intent = new Intent(context, FeedbackActivity.class);
                    intent.putExtra("courseid", 0);
                    intent.putExtra("lessonid", lessonId);
                    context.startActivity(intent);
                }else{
                    if(context instanceof Activity) {
                        launchPlaystoreReview((Activity)context);
                    }
                }
            }
        }
    }

    public static void addShowMoreDots(Context context, final String text, TextView readMoreText, final int truncateCount,
                                       final View.OnClickListener onDotsClickListener){

        // Text no longer than truncateCount is shown unchanged. Longer text is cut at
        // truncateCount characters, and " [ ... ]" (8 characters) is appended as a tappable marker
        // that runs onDotsClickListener when one is given.
        if(text.length() > truncateCount){
            String truncate = text.substring(0, truncateCount).concat(" [ ... ]");
            SpannableString ss = new SpannableString(truncate);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(onDotsClickListener != null){
                        onDotsClickListener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Removes the underline that ClickableSpan draws by default, so the marker
                    // does not look like a link.
                    ds.setUnderlineText(false);
                }
            };

            // startIndex is length minus 7, which is the '['. With truncateCount 10 the string has
            // 18 characters. The clickable span covers 11 to 18, "[ ... ]", and the size and
            // colour spans cover 12 to 17, the space, dots and space between the brackets.
            final int startIndex = truncate.length() - 8 + 1;
            final int endIndex = truncate.length();
            ss.setSpan(clickableSpan, startIndex, endIndex, 0);
            ss.setSpan(new RelativeSizeSpan(1.5f), startIndex + 1, endIndex - 1, 0);
            ForegroundColorSpan foregroundColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.block_highlighted_l1_default_bg));
            ss.setSpan(foregroundColor, startIndex + 1, endIndex - 1, 0);
            // LinkMovementMethod is what routes taps to the ClickableSpan; without it the marker
            // would not respond.
            readMoreText.setMovementMethod(LinkMovementMethod.getInstance());
            readMoreText.setText(ss, TextView.BufferType.SPANNABLE);
        }else{
            readMoreText.setText(text);
        }
    }

    /**
     * Returns the media file's duration as "m:ss" or "h:m:ss". It returns null if the retriever
     * cannot read the file or reports no duration, because parsing null throws. The retriever is
     * released in finally on both paths.
     */
    public static String getDuration(File file) {
        String durationStr = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationStr = formateMilliSeccond(Long.parseLong(durationStr));
        }catch (Exception e){
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return durationStr;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Only the seconds are zero-padded, and
     * hours appear only when positive. 3725000 ms is 1 h, 2 min, 5 s and gives "1:2:05"; 65000 ms
     * gives "1:05".
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds/ (1000*60*60));
        int minutes = (int) (milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Returns false when the file is absent and on any exception, such as a null name.
     */
    public static boolean isFileExist(String fileName) {
        try {
            File file = new File(fileName);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the system's lowMemory flag, which is set when available memory reaches the system's
     * threshold. Returns false when the activity service is unavailable.
     */
    public static boolean isLowMemory(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(isNotNullOrEmpty(activityManager)){
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            putDebugLog("memoryInfo - availMem: " + memoryInfo.availMem + ": lowMemory: " + memoryInfo.lowMemory + ": threshold: " + memoryInfo.threshold + ": totalMem: " + memoryInfo.totalMem);

            return memoryInfo.lowMemory;
        }
        return false;
    }

    /**
     * When the system reports low memory, a Crashlytics log line records available memory,
     * threshold and total in MB, each in bytes divided by 1048576. With recordNowWithCrash, an
     * exception is thrown and caught on the spot so that recordException sends a non-fatal report
     * carrying those logs immediately.
     */
    public static void checkMemory(Context context, String customMessage, boolean recordNowWithCrash){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(isNotNullOrEmpty(activityManager)){
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            putDebugLog("recordNowWithCrash:"+recordNowWithCrash);
            if(memoryInfo.lowMemory) {
                //Log to crashlytics
                putDebugLog("Logging to crashlytics - " + customMessage);
                FirebaseCrashlytics.getInstance().log(customMessage + " ::: memoryInfo - availMem: "
                        + (memoryInfo.availMem / 1048576D) + " ::: lowMemory: " + memoryInfo.lowMemory
                        + " ::: threshold: " + (memoryInfo.threshold / 1048576D) + " ::: totalMem: " + (memoryInfo.totalMem / 1048576D));
                if (recordNowWithCrash) {
                    try {
                        throw new RuntimeException("Crash to record low memory logs");
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    /**
     * Requests review info and, on success, launches the in-app review flow with it. A failed
     * request or any exception in the callback is ignored, so the caller cannot tell whether
     * anything was shown.
     */
    public static void launchPlaystoreReview(final Activity context){
        putDebugLog("Launching playstore review..");
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(context, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                        putDebugLog("In-app review returned.");
                    });
                }
            }catch (Exception e){
                putDebugLog("Exception from openReview():"+e);
            }
        });
    }
}
