/*
 * Static helpers for the group screens and background handlers: timestamp formatting, small view
 * and dialog utilities, image picking, loading and caching through Picasso, file cleanup, share
 * intents, and copying server data into the local group database through GroupDatabaseManager.
 * Each server call enqueues a Retrofit request with the stored user token. In its callback it
 * branches on the status field of the response body to save or delete rows, send broadcasts, clear
 * local data, show toasts or finish the calling activity. Two static fields are shared:
 * downloadTargets keeps pending Picasso targets reachable until their callbacks run, and dialog
 * holds the progress dialog of the current forward or reminder call. Forwarding to several groups
 * sends one request at a time, and each callback starts the next.
 */
package com.brinovik.group.general;

import android.accounts.Account;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.NotificationHelper;
import com.brinovik.ahaguru.utility.PhotoManager;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.groupmodel.AddPostAPIResponse;
import com.brinovik.group.groupmodel.GetGroupDetailsAPIResponse;
import com.brinovik.group.groupmodel.GetPostDetailsAPIResponse;
import com.brinovik.group.groupmodel.GetUserNameAPIResponse;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.SendReminderAPIResponse;
import com.brinovik.group.localstorage.AccountManager;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.member.MemberlistFragment;
import com.brinovik.group.post.PostManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Every member is static and the class is used without instances; its only state is the two static
 * fields downloadTargets and dialog further down.
 */
public class GroupCommon
{

    /***
     * Check if String is not empty
     *
     * @return true if all the above checks pass
     */

    public static boolean isNonEmpty ( String data )
    {
        // Trimming first makes whitespace-only text count as empty, so "   " gives false just as
        // null does. The null test comes first, so trim is never called on null.
        if ( data != null && ! data.trim ( ).equals ( "" ) )
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Converts long to date string in the format input as dateFormat
     */
    public static String longToDateString ( long date, String dateFormat )
    {
        // The long is read as milliseconds since the epoch. A new SimpleDateFormat is built on
        // every call with the default locale and time zone, so no formatter instance is shared
        // between calls. An invalid pattern makes the constructor throw IllegalArgumentException.
        Date dateobj = new Date ( date );
        SimpleDateFormat df = new SimpleDateFormat ( dateFormat );
        return df.format( dateobj );
    }

    /**
     * Gets the date from the long type value received in the parameter. Returns a
     * date as a String
     * @param long dateTimestamp
     * @return formatted date as a String
     */
    public static String getDate ( long dateTimestamp )
    {
        // The timestamp is in milliseconds, as setTimeInMillis expects, and the fields are read in
        // the default time zone. The pattern yields a two-digit day, an abbreviated month and a
        // four-digit year separated by spaces.
        final Calendar cal = Calendar.getInstance ( Locale.ENGLISH );
        cal.setTimeInMillis ( dateTimestamp );
        String date = DateFormat.format ( "dd MMM yyyy", cal ).toString ( );

        return date;
    }

    /**
     * Gets the time in AM/PM from the long type value received in the parameter.
     * Returns the time as a String
     * @param long timeTimestamp
     * @return formatted time as a String
     */
    public static String getTime ( long timeTimestamp )
    {
        // Same Calendar setup as getDate. The "hh" pattern gives a 12-hour value from 01 to 12
        // with no marker of its own, so the AM or PM suffix is read from Calendar.AM_PM and
        // appended after a space. A time of 13:05 yields "01:05 PM", and 00:30 yields "12:30 AM".
        final Calendar cal = Calendar.getInstance ( Locale.ENGLISH );
        cal.setTimeInMillis ( timeTimestamp );
        String amPm;
        if ( cal.get ( Calendar.AM_PM ) == Calendar.AM )
        {
            amPm = "AM";
        }
        else
        {
            amPm = "PM";
        }
        String time = DateFormat.format ( "hh:mm", cal ).toString ( ) + " " + amPm;

        return time;
    }

    /**
     * Gets the time in AM/PM and the date from the long type value received in the parameter.
     * Returns the time as a String
     * @param long time with date
     * @return formatted time and date as a String
     */
    public static String getChatTime ( long timeTimestamp )
    {
        // Works like getTime, but the pattern also starts with the day and abbreviated month,
        // giving "dd MMM hh:mm" followed by the AM or PM suffix. No year is printed, so two
        // timestamps exactly a year apart format the same.
        final Calendar cal = Calendar.getInstance ( Locale.ENGLISH );
        cal.setTimeInMillis ( timeTimestamp );
        String amPm;
        if ( cal.get ( Calendar.AM_PM ) == Calendar.AM )
        {
            amPm = "AM";
        }
        else
        {
            amPm = "PM";
        }
        String time = DateFormat.format ( "dd MMM hh:mm", cal ).toString ( ) + " " + amPm;

        return time;
    }


    /***
     * Formulates the remaining time string to be displayed to the user
     *
     * @param dueTimestamp
     *            due time in seconds
     * @return remaining time in string format
     */

    public static String getRemainingTimeString ( long dueTimestamp )
    {

        String remainingTimeString = "";

        // dueTimestamp is in seconds, so the current time in milliseconds is divided by 1000
        // before subtracting. Whole hours come from integer division, and the leftover minutes
        // come from the remainder below; leftover seconds are dropped. With fewer than 60 seconds
        // left, or a due time already past, both counts are zero or negative. Neither branch then
        // adds text and "" is returned.
        long remainingSeconds = dueTimestamp - ( System.currentTimeMillis ( ) / 1000 );
        Common.putDebugLog ( "remainingSeconds:" + remainingSeconds );
        /**
         * Hours left
         */
        long hours = (remainingSeconds ) / 3600;
        // The unit is chosen by value: 1 gives "1 hr" and 2 or more gives, for example, "2 hrs".
        // Zero and negative hour counts add nothing.
        if ( hours > 1 )
        {
            remainingTimeString += hours + " hrs";
        }
        else if ( hours == 1 )
        {
            remainingTimeString += hours + " hr";
        }

        /**
         * minutes left
         */
        long minutes = (remainingSeconds % 3600) / 60;
        // Minutes come from the seconds left over after whole hours. Example: 2700 seconds gives 0
        // hours, which adds nothing, and (2700 % 3600) / 60 = 45 minutes, so the final text is
        // "This free lesson is valid for 45 mins.".
        if ( minutes > 1 )
        {
            remainingTimeString += minutes + " mins";
        }
        else if ( minutes == 1 )
        {
            remainingTimeString += minutes + " min";
        }

        // The sentence wrapper is added only when some unit was written. An empty result therefore
        // means nothing should be shown, and callers can test it with isNonEmpty.
        if (GroupCommon.isNonEmpty ( remainingTimeString ) ) {
            remainingTimeString = "This free lesson is valid for " + remainingTimeString + ".";
        }

        Common.putDebugLog ( "remainingTimeString:" + remainingTimeString );
        return remainingTimeString;
    }



    /***
     * Displays alerts
     *
     * @param caller
     *            The activity from which function is called
     * @param message
     *            The message to be displayed
     */
    public static void showToast ( Context caller, String message )
    {
        // A BadTokenException, raised when the window behind the context is no longer valid, is
        // recorded to Crashlytics instead of crashing the app. Any other exception still
        // propagates to the caller.
        try
        {
            Toast.makeText ( caller, message, Toast.LENGTH_SHORT ).show ( );
        }
        catch ( WindowManager.BadTokenException e )
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Sets OnClickListener to Views passed in the parameter
     *
     * @param listener
     *            an object of the OnClickListener class
     * @param views
     *            array of Views
     */
    public static void setOnClickListener ( View.OnClickListener listener,
                                            View... views )
    {
        // The same listener instance is attached to every view in order. Passing null as the
        // listener clears click handling on all of them.
        for ( View view : views )
        {
            view.setOnClickListener ( listener );
        }
    }

    /***
     * Checks if the device is connected to network or not
     *
     * @param mContext
     *            The activity from which function is called
     * @return true if there is internet connection
     */
    public static boolean isConnected ( Context mContext )
    {
        // getActiveNetworkInfo returns null when there is no default network, and the null test
        // turns that into false. A network that exists but is not yet connected also gives false
        // through isConnected.
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService ( Context.CONNECTIVITY_SERVICE );
        NetworkInfo ni = cm.getActiveNetworkInfo ( );
        if ( ni != null && ni.isConnected ( ) )
        { // the device is connected to the network
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sets the font of the TextViews passed in the parameter
     *
     * @param file
     *            name of the font file to be selected
     * @param mAssetManager
     *            an object of AssetManager class
     * @param views
     *            array of TextViews
     */
    public static void setFontStyle ( String file, AssetManager mAssetManager,
                                      TextView... views )
    {
        // The typeface is loaded once from the asset path and shared by all the passed views.
        // createFromAsset throws if the asset cannot be found, and that happens before any view is
        // changed.
        Typeface typeface = Typeface.createFromAsset ( mAssetManager, file );
        for ( TextView tv : views )
        {
            tv.setTypeface ( typeface );
        }
    }

    /***
     * Sets the focus of the EditText View
     *
     * @param caller
     *            an object of the context class
     * @param state
     *            a boolean to direct to make focusable or not focusable
     * @param edittext
     *            an array of editext views
     */
    public static void setFocus ( Context caller, boolean state,
                                  EditText... edittext )
    {
        // Focusable, focusable-in-touch-mode and clickable are set together. A disabled field
        // therefore neither takes focus from a touch nor reacts to taps, and enabling restores all
        // three.
        if ( state )
        {
            for ( EditText et : edittext )
            {
                et.setFocusable ( true );
                et.setFocusableInTouchMode ( true );
                et.setClickable ( true );
            }
        }
        else
        {
            for ( EditText et : edittext )
            {
                et.setFocusable ( false );
                et.setFocusableInTouchMode ( false );
                et.setClickable ( false );
            }
        }

    }

    /***
     * Hides the soft keyboard
     *
     * @param mEditText
     *            the EditText for which the soft keyboard is to be hidden
     * @param caller
     *            an object of the context class
     */
    public static void hideKeyBoardFromEditText ( EditText mEditText,
                                                 Context caller )
    {
        // The soft keyboard belongs to a window, so the view's window token tells the input
        // manager which window to hide it from. Flag 0 hides it whether it was shown implicitly or
        // explicitly.
        InputMethodManager imm = (InputMethodManager) caller
                .getSystemService ( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow ( mEditText.getWindowToken ( ), 0 );
    }

    /***
     * Hides the soft keyboard
     *
     * @param mTextView
     *            the TextView for which the soft keyboard is to be hidden
     * @param caller
     *            an object of the context class
     */
    public static void hideKeyBoardFromEditText ( TextView mTextView,
                                                 Context caller )
    {
        // Overload for a TextView; it hides the keyboard in the same way, through that view's
        // window token.
        InputMethodManager imm = (InputMethodManager) caller
                .getSystemService ( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow ( mTextView.getWindowToken ( ), 0 );
    }

    /***
     * Shows the soft keyboard
     *
     * @param caller
     *            an object of the context class
     * @param mEditText
     *            the EditText for which the soft keyboard is to be shown
     */
    public static void showSoftInputKeyboard ( Context caller,
                                               EditText mEditText )
    {
        InputMethodManager imm = (InputMethodManager) caller
                .getSystemService ( Context.INPUT_METHOD_SERVICE );
        // toggleSoftInputFromWindow flips the current state, so if the keyboard is already visible
        // this call hides it. SHOW_FORCED keeps a shown keyboard open until it is hidden
        // explicitly. Two calls in a row return the keyboard to its starting state.
        imm.toggleSoftInputFromWindow (
                mEditText.getApplicationWindowToken ( ),
                InputMethodManager.SHOW_FORCED, 0 );
    }

    /***
     * Get The Current Timestamp
     *
     * @return the current timestamp
     */

    public static String getCurrentTimeStamp ( )
    {
        try
        {

            // "HH" is the 24-hour clock, so 1 PM is written as 13, and the default locale and time
            // zone apply. The catch returns "" so callers get an empty string instead of an
            // exception.
            SimpleDateFormat dateFormat = new SimpleDateFormat (
                    "yyyy-MM-dd HH:mm:ss" );
            String currentTimeStamp = dateFormat.format ( new Date ( ) ); // Find todays date

            return currentTimeStamp;
        }
        catch ( Exception e )
        {
            e.printStackTrace ( );

            return "";
        }
    }

    /**
     * Reads email of the Android user.
     *
     * @return email if there is one, else empty string.
     */
    public static String readEmail ( Context context )
    {
        // The email saved in the local AccountManager is reused when present. The device account
        // list is scanned only when that stored value is null or empty. The platform account class
        // has the same simple name, so it is written fully qualified.
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager lzAccountManager = new AccountManager ( context );
        if ( lzAccountManager.getEmail ( ) == null
                || lzAccountManager.getEmail ( ).length ( ) == 0 )
        {
            for ( Account account : android.accounts.AccountManager.get ( context )
                    .getAccounts ( ) )
            {
                // The first account name that matches the platform email pattern is saved locally
                // and returned, so later calls skip the scan. When no account matches, "" is
                // returned and nothing is saved, so the next call scans again.
                if ( emailPattern.matcher ( account.name ).matches ( ) )
                {
                    String possibleEmail = account.name;
                    lzAccountManager.setEmail ( possibleEmail );
                    return possibleEmail;
                }
            }
            return "";
        }
        else
        {
            return lzAccountManager.getEmail ( );
        }

    }

    /**
     * To Copy the text to clipboard
     */

    public static void copyToClipboard ( Context context, String text )
    {
        // The clip carries the fixed label "text" and replaces whatever the clipboard held before.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService ( Context.CLIPBOARD_SERVICE );
        ClipData clip = android.content.ClipData.newPlainText ( "text", text );
        clipboard.setPrimaryClip ( clip );

    }

    /**
     * Shows an untitled message dialog. The OK listener is empty because pressing the button
     * already dismisses the dialog. From Lollipop on, the framework Material dialog theme without
     * an action bar is used; older versions get the context's default dialog theme.
     */
    public static void showError ( Context context,String message)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener ( )
        {
            @Override
            public void onClick ( DialogInterface dialog, int which )
            {
            }
        };
        AlertDialog.Builder dialog = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog = new AlertDialog.Builder ( context,android.R.style.Theme_Material_Dialog_NoActionBar);
        } else {
            dialog = new AlertDialog.Builder ( context );
        }

        dialog.setMessage ( message )
                .setPositiveButton ( "OK", dialogClickListener )
                .show ( );

    }

  /**
   * Builds the same untitled OK dialog as showError, with the Material alert theme from Lollipop
   * on. The OK listener does nothing beyond the dismissal, and this method does not finish the
   * current screen.
   */
  public static void showErrorAndExitScreen ( Context context, String message)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener ( )
        {
            @Override
            public void onClick ( DialogInterface dialog, int which )
            {
            }
        };

        AlertDialog.Builder dialog = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog = new AlertDialog.Builder ( context,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder ( context );
        }

        dialog.setMessage (message )
                .setPositiveButton ( "OK", dialogClickListener )
                .show ( );

    }

    /**
     * The pattern needs a local part of letters, digits, underscore, hyphen or plus, optionally
     * followed by dot-separated segments, then "@". It then needs a domain label, optional further
     * labels, and a final dot-separated label of at least two letters. So a value with no dot
     * after the "@", or whose last label holds a digit, fails. The argument must not be null,
     * since Pattern.matcher throws NullPointerException on null. The pattern is compiled again on
     * every call.
     */
    public static boolean isValidEmail ( String strEmail )
    {
        boolean valid = true;
        Pattern p = Pattern
                .compile ( "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$" );
        Matcher m = p.matcher ( strEmail );
        valid = m.matches ( );
        return valid;

    }

    /**
     * Works like the untitled showError, but sets a title and uses the Material alert theme from
     * Lollipop on.
     */
    public static void showError ( Context context,String title,String message)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener ( )
        {
            @Override
            public void onClick ( DialogInterface dialog, int which )
            {
            }
        };

        AlertDialog.Builder dialog = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog = new AlertDialog.Builder ( context,android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog = new AlertDialog.Builder ( context );
        }
        dialog.setMessage ( message ).setTitle(title)
                .setPositiveButton ( "OK", dialogClickListener )
                .show ( );

    }

    /**
     * Create a chooser intent to select the source to get image from.<br>
     * The source can be camera's (ACTION_IMAGE_CAPTURE) or gallery's (ACTION_GET_CONTENT).<br>
     * All possible sources are added to the intent chooser.<br>
     *
     * @return Intent for chooser
     */
    public static Intent getPickImageChooserIntent ( Context context )
    {
        // The capture file URI is computed once and attached to each camera intent, so a photo
        // lands where getPickImageResultUri later looks for it. When the URI is null, the camera
        // intents go out without EXTRA_OUTPUT.
        Uri outputFileUri = getCaptureImageOutputUri ( context );
        List< Intent > allIntents = new ArrayList<> ( );
        PackageManager packageManager = context.getPackageManager ( );
        Intent captureIntent = new Intent (
                MediaStore.ACTION_IMAGE_CAPTURE );
        List< ResolveInfo > listCam = packageManager.queryIntentActivities (
                captureIntent, 0 );
        // Each activity that handles image capture gets its own explicit copy of the intent, with
        // component and package set, so it appears as a separate entry in the chooser.
        for ( ResolveInfo res : listCam )
        {
            Intent intent = new Intent ( captureIntent );
            intent.setComponent ( new ComponentName ( res.activityInfo.packageName,
                    res.activityInfo.name ) );
            intent.setPackage ( res.activityInfo.packageName );
            if ( outputFileUri != null )
            {
                intent.putExtra ( MediaStore.EXTRA_OUTPUT, outputFileUri );
            }
            allIntents.add ( intent );
        }

        Intent galleryIntent = new Intent ( Intent.ACTION_GET_CONTENT );
        // The gallery query asks for "image/jpeg" content. As with the camera, one explicit intent
        // is added for each resolving activity, after all the camera intents.
        galleryIntent.setType ( "image/jpeg" );
        List< ResolveInfo > listGallery = packageManager.queryIntentActivities (
                galleryIntent, 0 );
        for ( ResolveInfo res : listGallery )
        {
            Intent intent = new Intent ( galleryIntent );
            intent.setComponent ( new ComponentName ( res.activityInfo.packageName,
                    res.activityInfo.name ) );
            intent.setPackage ( res.activityInfo.packageName );
            allIntents.add ( intent );
        }

        // The chooser needs one primary intent. The system DocumentsActivity is preferred when it
        // is in the list; otherwise the last intent added is used, which is a gallery one if any
        // resolved. It is removed from the list so it is not offered twice. The remaining intents
        // go into EXTRA_INITIAL_INTENTS, which the chooser lists ahead of its own targets.
        Intent mainIntent = allIntents.get ( allIntents.size ( ) - 1 );
        for ( Intent intent : allIntents )
        {
            if ( intent.getComponent ( ).getClassName ( ).equals (
                    "com.android.documentsui.DocumentsActivity" ) )
            {
                mainIntent = intent;
                break;
            }
        }
        allIntents.remove ( mainIntent );

        Intent chooserIntent = Intent.createChooser ( mainIntent,
                "Select source" );
        chooserIntent.putExtra ( Intent.EXTRA_INITIAL_INTENTS,
                allIntents.toArray ( new Parcelable[ allIntents.size ( ) ] ) );

        return chooserIntent;
    }

    public static void contactUS ( Context context, Long contactNo )
    {
        // ACTION_DIAL only opens the dialer with the number filled in and leaves placing the call
        // to the user, so no call permission is needed. The number is appended after a fixed
        // prefix inside a tel: URI.
        Intent callIntent = new Intent ( Intent.ACTION_DIAL );
        callIntent.setData (

                Uri.parse ( "tel:+91" + contactNo ) );
        context.startActivity ( callIntent );
    }

    /**
     * Get URI to image received from capture by camera.
     *
     * @return URI of image
     */
    private static Uri getCaptureImageOutputUri ( Context context )
    {
        // Uses one fixed file name in the app's external cache directory, so each capture
        // overwrites the previous one. getExternalCacheDir returns null when external storage is
        // unavailable, and the method then returns null. The URI uses the file scheme.
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir ( );
        if ( getImage != null )
        {
            outputFileUri = Uri.fromFile ( new File ( getImage.getPath ( ),
                    "pickImageResult.jpeg" ) );
        }
        return outputFileUri;
    }

    /**
     * Get the URI of the selected image from
     * {@link #getPickImageChooserIntent(Context)}.<br>
     * Will return the correct URI for camera and gallery image.
     *
     * @param data the returned data of the activity result
     * @return the URI of image got from gallery, or the URI to the image, if the user has created new image from camera
     */
    public static Uri getPickImageResultUri ( Context context, Intent data )
    {
        // The result counts as a camera capture when there is no data intent at all, or when its
        // action is the capture action or "inline-data". In those cases the fixed capture URI is
        // returned. data.getData() is reached only for a non-null intent with some other action,
        // such as a gallery pick.
        boolean isCamera = true;
        if ( data != null )
        {
            String action = data.getAction ( );
            isCamera = action != null
                    && ( action.equals ( MediaStore.ACTION_IMAGE_CAPTURE ) || action.equalsIgnoreCase ( "inline-data" ) );
        }
        return isCamera ? getCaptureImageOutputUri ( context ) : data.getData ( );
    }

    public static void displayimage ( final Context context, final String path, final ImageView placeholder, int extra )
    {
        putDebugLog("dsd" + path );

        // The first pass reads only from Picasso's caches (NetworkPolicy.OFFLINE), so an image
        // fetched earlier, for example by cacheimage, appears without a network request. Only when
        // that misses does onError start a second load, which may use the network and shows the
        // error drawable on failure. If the second load also fails, the view's click listener is
        // removed, so tapping the broken image does nothing.
        Picasso.with ( context ).load (  path ).placeholder(R.mipmap.loader)
                .networkPolicy (NetworkPolicy.OFFLINE).into ( placeholder, new Callback ( )
        {
            @Override
            public void onSuccess ( )
            {
            }

            @Override
            public void onError ( )
            {
                putDebugLog("dsd" + path );
                Picasso.with ( context ).load ( path ).placeholder(R.mipmap.loader).error(R.mipmap.load_image_error)
                        .into ( placeholder, new Callback ( )
                        {
                            @Override
                            public void onSuccess ( )
                            {
                            }

                            @Override
                            public void onError ( )
                            {
                                Log.v ( "Picasso", "Could not fetch image" );
                                placeholder.setOnClickListener(null);

                            }
                        } );
            }
        } );
    }


    /**
     * Uses the same two-pass offline-then-network scheme as displayimage, for a file on local
     * storage. On final failure the view loses its click listener and the user sees a toast.
     */
    public static void displayLocalFile (final Context context,final String filePath, final ImageView placeholder)
    {
        putDebugLog("dsd" + filePath );

        Picasso.with ( context ).load (new File(filePath) ).placeholder(R.mipmap.loader)
                .networkPolicy (NetworkPolicy.OFFLINE).into ( placeholder, new Callback ( )
        {
            @Override
            public void onSuccess ( )
            {
            }

            @Override
            public void onError ( )
            {
                putDebugLog("dsd" + filePath );
                Picasso.with ( context ).load (new File(filePath) ).placeholder(R.mipmap.loader).error(R.mipmap.load_image_error)
                        .into ( placeholder, new Callback ( )
                        {
                            @Override
                            public void onSuccess ( )
                            {
                            }

                            @Override
                            public void onError ( )
                            {
                                Log.v ( "Picasso", "Could not fetch image" );
                                placeholder.setOnClickListener(null);
                                showToast(context,"Error loading image. Check your connection or try later.");
                            }
                        } );
            }
        } );
    }

    /**
     * Picasso keeps only a weak reference to a Target, so an anonymous target with no other holder
     * could be garbage-collected before its callback runs. Each target from downloadImage stays in
     * this list until onBitmapLoaded or onBitmapFailed removes it.
     */
    private static final List< Target > downloadTargets = new ArrayList<> ( );

    /**
     * Shows the non-cancelable "Uploading image" dialog, a bar from 0 to 100 that the upload
     * receivers move and dismiss.
     */
    public static ProgressDialog showUploadProgressDialog ( Context context )
    {
        // The dialog is already on screen when it is returned. Nothing here keeps a reference to
        // it, so the caller must hold it to update progress and dismiss it.
        ProgressDialog uploadDialog = new ProgressDialog ( context );
        uploadDialog.setProgressStyle ( ProgressDialog.STYLE_HORIZONTAL );
        uploadDialog.setMessage ( "Uploading image" );
        uploadDialog.setMax ( 100 );
        uploadDialog.setProgress ( 0 );
        uploadDialog.setCancelable ( false );
        uploadDialog.show ( );
        return uploadDialog;
    }

    /**
     * Downloading the file through Picasso
     *
     * @param context
     * @param url             url to be downloaded from
     * @param directoryPath   local path to be stored at
     * @param fileName        local filename to be stored with
     * @param placeholderView ImageView in which the downloaded image is to be set
     */
    public static void downloadImage ( final Context context, final String url, final String directoryPath, final String fileName, final ImageView placeholderView )
    {
        putDebugLog("url - " + url + " filename-" + fileName );

        // Picasso does not bind this target to the view. placeholderView changes only in
        // onBitmapLoaded, after the bitmap has been written to disk.
        Target loadtarget = new Target ( )
        {
            @Override
            public void onBitmapLoaded ( Bitmap bitmap, Picasso.LoadedFrom from )
            {
                putDebugLog("onBitmapLoaded");
                // The target removes itself from downloadTargets first, so it is released even
                // when the saving steps below throw.
                downloadTargets.remove ( this );
                try
                {
                    // mkdirs also creates any missing parent folders. Its result is not checked,
                    // so a failure surfaces as an exception from FileOutputStream, which the catch
                    // below absorbs.
                    File directory = new File ( directoryPath );

                    // if the directory does not exists, create it
                    if ( ! directory.exists ( ) )
                    {
                        directory.mkdirs ( );
                    }
                    // Path to save image
                    final File[] file = { new File ( directory, fileName + ".jpeg" ) };

                    FileOutputStream ostream = new FileOutputStream ( file[ 0 ] );
                    try
                    {
                        // The bitmap is written as JPEG at quality 90 under fileName plus ".jpeg".
                        // The finally block closes the stream even when compress or flush throws.
                        bitmap.compress ( Bitmap.CompressFormat.JPEG, 90, ostream );
                        ostream.flush ( );
                    }
                    finally
                    {
                        ostream.close ( );
                    }

                    // make a broadcast recieved to media Scanner to add the image file to media library and make visible in gallery
                    context.sendBroadcast ( new Intent ( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile ( file[ 0 ] ) ) );

                    // The view is updated only after the file was written and the media scanner
                    // was notified. If any earlier step throws, the catch prints the stack trace
                    // and the view keeps its old content.
                    placeholderView.setImageBitmap ( bitmap );

                }
                catch ( Exception e )
                {
                    e.printStackTrace ( );
                }
            }

            @Override
            public void onBitmapFailed ( Drawable errorDrawable )
            {
                putDebugLog("onBitmapFailed");
                // A failed download only releases the target; no file is written and the view is
                // left unchanged.
                downloadTargets.remove ( this );
            }

            @Override
            public void onPrepareLoad ( Drawable placeHolderDrawable )
            {
                // Picasso passes the loader placeholder set on the request to this callback, which
                // only logs it, so that drawable never reaches the view.
                putDebugLog("onPrepareLoad");
            }
        };


        // to download the image file
        downloadTargets.add ( loadtarget );
        // The target was added to downloadTargets just above, before the request starts, so it
        // stays reachable however quickly Picasso calls back.
        Picasso.with ( context )
                .load ( url )
                .placeholder(R.mipmap.loader)
                .into ( loadtarget );
    }


    /**
     * Deletes the locally cached image file at the given path
     */
    public static void removeCachedImageFile ( String filePathString )
    {
        try
        {


            // A missing file makes delete return false rather than throw. A null path throws
            // NullPointerException in the File constructor, and the catch absorbs it.
            File imgFile = new File ( filePathString );
            //now delete old pic
            boolean res = imgFile.delete ( );
            putDebugLog("local file under the directory - " + filePathString + " has been deleted-OR-not " + res);
        }
        catch ( Exception e )
        {
            e.printStackTrace ( );
        }

    }

    public static void renameFile ( Context context, String directoryPath, String oldFileName, String newFileName )
    {
        // Nothing happens unless both the directory and the old file exist. renameTo's result is
        // not checked, and the media scan broadcast is sent for the new path right after the
        // attempt.
        File directory = new File ( directoryPath );
        if ( directory.exists ( ) )
        {
            File from = new File ( directory, oldFileName );
            File to = new File ( directory, newFileName );
            if ( from.exists ( ) )
            {
                from.renameTo ( to );
                // to add the new image file to media library
                context.sendBroadcast ( new Intent ( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile ( to ) ) );
            }
        }
    }

    /**
     * Function to delete content recursively
     *
     * @param fileOrDirectory File Object
     */
    public static void deleteRecursive ( File fileOrDirectory )
    {
        try
        {
            // Children are deleted first, depth-first, because File.delete removes a directory
            // only when it is empty. listFiles returns null on an I/O error; the check skips it,
            // and that directory's own delete then fails quietly. An exception in one child is
            // caught inside that child's call, so its siblings are still visited.
            if ( fileOrDirectory.isDirectory ( ) )
            {
                if ( fileOrDirectory.listFiles ( ) != null )
                {
                    for ( File child : fileOrDirectory.listFiles ( ) )
                    {
                        deleteRecursive ( child );
                    }
                }
            }

            fileOrDirectory.delete ( );
        }
        catch ( Exception e )
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Function to delete content NON VIDEOS recursively
     *
     * @param folder File Object
     */
    public static void deleteRecursiveNonVideoFiles ( File folder )
    {
        try
        {
            // Only the direct children of folder are tested. Each non-video child, file or
            // directory, goes to deleteRecursive, so a subdirectory whose name does not map to a
            // video type is removed with all its contents, videos included. Top-level video files
            // stay, and the final folder.delete then fails because the folder is not empty.
            // Example: with a.mp4 guessed as video and b.jpg present, only a.mp4 and the folder
            // remain.
            if ( folder.isDirectory ( ) )
            {

                if ( folder.listFiles ( ) != null )
                {
                    for ( File child : folder.listFiles ( ) )
                    {

                        if ( ! isVideoFile ( child.getPath ( ) ) )
                            deleteRecursive ( child );
                    }
                }
            }

            folder.delete ( );
        }
        catch ( Exception e )
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    public static boolean isVideoFile ( String path )
    {

        // The type is guessed from the file name's extension alone, using URLConnection's built-in
        // table; the contents are never read. An unknown extension gives null and therefore false.
        String mimeType = URLConnection.guessContentTypeFromName ( path );
        boolean isfile = mimeType != null && mimeType.startsWith ( "video" );
        return isfile;
    }


    public static void displayProfilePicture ( final Context context, final String path, final ImageView placeholder, final int  portrait_placeholder)
    {
        putDebugLog("dsd" + path );

        // Uses the same two-pass offline-then-network scheme as displayimage. The caller's
        // drawable serves as both the loading placeholder and the error image, and the click
        // listener is left in place on failure.
        Picasso.with ( context ).load (  path ).placeholder(portrait_placeholder)
                .networkPolicy (NetworkPolicy.OFFLINE).into ( placeholder, new Callback ( )
        {
            @Override
            public void onSuccess ( )
            {
            }

            @Override
            public void onError ( )
            {
                putDebugLog("dsd" + path );
                Picasso.with ( context ).load ( path ).placeholder(portrait_placeholder).error(portrait_placeholder)
                        .into ( placeholder, new Callback ( )
                        {
                            @Override
                            public void onSuccess ( )
                            {
                            }

                            @Override
                            public void onError ( )
                            {
                                Log.v ( "Picasso", "Could not fetch image" );
                            }
                        } );
            }
        } );
    }



    /**
     * Open intent with permissible apps(Eg: Gmail) to share a text
     *
     * @param context  The activity from which function is called
     * @param message  The message body to share
     * @param subject: subject line for the message body to share

     */

    public static void shareText ( Context context, String message, String subject )
    {
        Intent sharingIntent = new Intent ( Intent.ACTION_SEND );
        sharingIntent.setType ( "text/plain" );
        sharingIntent.putExtra ( Intent.EXTRA_SUBJECT, "" + subject );
        sharingIntent.putExtra ( Intent.EXTRA_TEXT, message );
        // createChooser wraps the intent, so the app picker appears on every call and no default
        // app is remembered for text sharing.
        context.startActivity ( Intent.createChooser ( sharingIntent, "Share via" ) );
    }

    public static void sendEmail( Context context,File fileTosend){
        // The authority string must match the FileProvider declared in the manifest, and the file
        // must lie inside one of its configured paths; otherwise getUriForFile throws
        // IllegalArgumentException. The email-specific MIME type limits the chooser to apps that
        // declare it.
        Uri URI = FileProvider.getUriForFile(context, "com.brinovik.ahaguru.provider", fileTosend);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("vnd.android.cursor.dir/email");
        send.putExtra(Intent.EXTRA_STREAM, URI);
        send.putExtra(Intent.EXTRA_SUBJECT, "AG Group Post Response");
        context.startActivity(Intent.createChooser(send, "Send Email"));
    }

    /**
     * Share Post and Response
     * @param context
     * @param header
     * @param shareImage
     * @param message
     * @param shareFileName
     * @param filePathToshare
     */
    public static void sharePostAndResponses ( Context context, View header,View shareImage, String message, String shareFileName,File filePathToshare) {
        Log.e("tag","" + shareFileName);
        // PhotoManager draws the header and share views into one bitmap, which is saved as a PNG
        // named shareFileName plus ".png". The URI built next points at Common.getDirectoryPath()
        // plus that same name, so it must match the location saveImageToDisk writes to. The
        // rendered image and filePathToshare go out together in one ACTION_SEND_MULTIPLE.
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read both content URIs.
        PhotoManager mPhotoManager = new PhotoManager();
        Bitmap bitmapToShare = mPhotoManager.getBitmapFromView(context, header, shareImage);
        mPhotoManager.saveImageToDisk (bitmapToShare, shareFileName+".png", Bitmap.CompressFormat.PNG);
        Uri URI = FileProvider.getUriForFile(context, "com.brinovik.ahaguru.provider", new File(Common.getDirectoryPath() + shareFileName +".png" ));
        Uri URI1 = FileProvider.getUriForFile(context, "com.brinovik.ahaguru.provider", filePathToshare);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        i.putExtra(Intent.EXTRA_SUBJECT, "AG Group Post");
        i.putExtra(Intent.EXTRA_TEXT, message);
        ArrayList<Uri> files = new ArrayList<Uri>();
        files.add( URI );
        files.add( URI1 );

        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        i.setType("vnd.android.cursor.dir/email");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(i, "Share Post & Responses"));
    }

    /**
     * Shares image with or without text
     * @param context
     * @param header: Top view of the activity calling this function. if Null this view is not used for constructing the whole image
     * @param imageToReplace: view to show at the bottom of the header view
     * @param message: accompanying text to share
     * @param shareFileName: the file name of the output image to be shared
     */
    public static void sharePost ( Context context,View header,View imageToReplace,String message,String shareFileName) {
        PhotoManager mPhotoManager = new PhotoManager();
        Bitmap  bitmapToShare = mPhotoManager.getBitmapFromView(context, header, imageToReplace);
        mPhotoManager.saveImageToDisk (bitmapToShare, shareFileName+".png", Bitmap.CompressFormat.PNG);
        Uri URI = FileProvider.getUriForFile(context, "com.brinovik.ahaguru.provider", new File(Common.getDirectoryPath() + shareFileName +".png" ));
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, "AG Group Post");
        i.putExtra(Intent.EXTRA_TEXT, message);
        i.putExtra(Intent.EXTRA_STREAM, URI);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(i, "Share Post"));
    }

    public static void addGroupsToDB(Context mContext, ArrayList< Group > groups, boolean isFromGCMService)
    {
        // Groups are written one at a time in list order through a single GroupDatabaseManager.
        // Nothing is removed first, so stored groups that are missing from the list stay in the
        // database.
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);

        for( int counter = 0; counter < groups.size();counter++){
            groupDatabaseManager.addGroup_to_db(groups.get(counter));
        }
    }

    public static long addPostsToDB(Context mContext, ArrayList< Post > posts, int myUserId, boolean isFromGCMService)
    {
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        int postAddedCount = 0;
        boolean shouldMakePostVisible = false;

        for (Post post: posts) {
            // A post is stored visible (1) when isFromGCMService is set, or when the current user
            // created it or sent its reminder; otherwise it is stored with 0. Example: with
            // myUserId 7, a post created by 3 and reminded by 7 is visible even with the flag off.
            if (isFromGCMService || (myUserId == post.getCreated_by())
                    || (myUserId == post.getRemindedBy())) {
                shouldMakePostVisible = true;
            } else {
                shouldMakePostVisible = false;
            }

            // addPost_to_db returns -1 when nothing was inserted, and such a post is neither
            // counted nor followed by the group bump or the response save. Example: three posts
            // where the second returns -1 give a count of 2. Only the first and third then bump
            // their group's new-post count and store the user's own response.
            long postAdded = groupDatabaseManager.addPost_to_db(post, shouldMakePostVisible ? 1 : 0);
            postAddedCount = (postAdded > -1) ? postAddedCount + 1 : postAddedCount;

            if (-1 != postAdded) {
                groupDatabaseManager.bubbleNewPostCount(post.getServer_group_id());
            }
            if (postAdded != -1 && null != post.getMyResponse()) {
                MemberResponse myResponse = post.getMyResponse();
                // The response from the server gets the stored user id before saving. It is saved
                // with true as the last argument, whereas addResponsesToDB passes false for the
                // responses it receives.
                myResponse.setUser_id(sharedPreferenceHelper.get_USER_ID());

                groupDatabaseManager.addResponseToDB(post.getServer_post_id(), myResponse.getServerResponseId(), myResponse, true);
            }

            /* Downloading Post Image */
            if ( GroupCommon.isNonEmpty(post.getPost_content().getPost_image()))
            {
                // The post image is prefetched into Picasso's cache whether or not the row was
                // inserted, so the offline first pass of displayimage can show it later.
                // getPost_content must not be null for any post in the list.
                cacheimage(mContext,post.getPost_content().getPost_image().trim());


            }
        }

        return postAddedCount;
    }

    public static void addResponsesToDB(Context mcontext, final int groupId, final int postId, ArrayList< MemberResponse > responses)
    {
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mcontext);

        for (MemberResponse memberResponse: responses) {

            // Each response is stored against postId with false as the last argument. The
            // responder's user id and name are then written through addMemberToDB.
            groupDatabaseManager.addResponseToDB(postId, memberResponse.getServerResponseId(), memberResponse, false);

            groupDatabaseManager.addMemberToDB(memberResponse.getUser_id(), memberResponse.getUserName());
        }
    }


    public static JSONObject convertBundleToJSON(Bundle b)
    {
        JSONObject data = new JSONObject();
        // Each Bundle value is copied under its own key with JSONObject.put. A null value leaves
        // the key out, since put with null removes the mapping. A value that put rejects with
        // JSONException is skipped, and the other keys are still copied. An empty Bundle gives an
        // empty object.
        for (String key : b.keySet()) {
            try {
                data.put(key, b.get(key));
            } catch(JSONException e) {
                // skip values that cannot be stored in JSON
            }
        }
        return data;
    }

    /**
     * Caches an image at the incoming local path
     * @param context
     * @param imagePath Local path to cache
     */
    public static void cacheimage(Context context, final String imagePath){

        // Picasso.fetch downloads into its cache without any target view, so displayimage's
        // offline first pass can serve the image afterwards. Null or blank paths are not
        // requested, and both callbacks only log.
        if ( GroupCommon.isNonEmpty(imagePath))
        {

            Picasso.with ( context ).load ( imagePath ).fetch ( new com.squareup.picasso.Callback ( )
            {
                @Override
                public void onSuccess ( )
                {
                    putDebugLog("image fetched" + imagePath);
                }

                @Override
                public void onError ( )
                {
                    putDebugLog("image not fetched " + imagePath);
                }
            } );
        } else {
            putDebugLog("Image path empty.");
        }
    }


    /**
     * If group exists in DB, no need to fetch the details from server
     * @param mContext
     * @param group_id
     */
    public static void lookupGroupInDBAndFetch(Context mContext,final int group_id)
    {
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);
        putDebugLog("in getStreamDetails");

        // A non-null stored name is taken to mean the group is present, and no request is made.
        // Otherwise the details are fetched with notification code 0 and value 0. That makes
        // showGCMNotification show nothing and skips the last-activity update in the 200 branch.
        String group_name = groupDatabaseManager.getGroupName(group_id);
        if (null != group_name) {
            return;
        }
        fetchGroupDetailsFromServer(mContext,group_id,0,0);
    }

    public static void showGCMNotification(Context mContext, int notificationCode,
                                           String groupName, int groupMembershipStatus, int groupId){
        NotificationHelper mNotificationHelper = new NotificationHelper(mContext);
        // Code 1 builds text from LZConstants.MY_STATUS_TOAST_STRING and code 2 from
        // LZConstants.GROUP_ROLE_STRING, both indexed by groupMembershipStatus, which must be a
        // valid index into the matching array. The same heading goes in the first and third
        // arguments and the same text in the second and fourth. Any other code shows nothing.
        switch (notificationCode) {
            case 1:
                mNotificationHelper.showGroupNotification ( "User Status Change",
                        LZConstants.MY_STATUS_TOAST_STRING[groupMembershipStatus]
                                + groupName,"User Status Change",
                        LZConstants.MY_STATUS_TOAST_STRING[groupMembershipStatus]
                                + groupName,groupId);
                break;

            case 2:
                mNotificationHelper.showGroupNotification ( "User Status Change",
                        "You are now " + LZConstants.GROUP_ROLE_STRING[groupMembershipStatus]
                                + " in " + groupName,"User Status Change",
                        "You are now " + LZConstants.GROUP_ROLE_STRING[groupMembershipStatus]
                                + " in " + groupName,groupId);
                break;

            default:
                break;
        }
    }

    /**
     * Fetch information on group from the server
     * @param mContext
     * @param group_id
     */
    public static void fetchGroupDetailsFromServer(final Context mContext,final int group_id, final int gcmNotificationCode,
                                                   final int currVal){
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        final GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);
        // The request carries the stored user token. All branching below reads the status field in
        // the response body, not the HTTP status. A missing body returns early and changes
        // nothing.
        AhaguruApp.getGroupRestClient( ).getRestService().getGroupDetails( sharedPreferenceHelper.get_USER_TOKEN(), group_id).enqueue( new retrofit2.Callback< GetGroupDetailsAPIResponse >( )
        {


            @Override
            public void onResponse ( Call< GetGroupDetailsAPIResponse > call, Response< GetGroupDetailsAPIResponse > response )
            {
                GroupCommon.putDebugLog("Success");
                if (response == null || response.body() == null) {
                    return;
                }

                // On 200 with a group, the group is stored, "gcm_receiver" is broadcast so
                // registered receivers can reload, and the notification for gcmNotificationCode is
                // shown. The last-activity time is updated only for a non-zero code, so the plain
                // lookup from lookupGroupInDBAndFetch leaves it unchanged.
                if (200 == response.body().getStatus()) {
                    if (null == response.body().getGroup()) {
                        return;
                    }
                    groupDatabaseManager.addGroup_to_db( response.body( ).getGroup() );
                    mContext.sendBroadcast(new Intent("gcm_receiver"));
                    showGCMNotification(mContext, gcmNotificationCode, response.body().getGroup().getGroup_name(),currVal,
                            response.body().getGroup().getServer_group_id());

                    if (gcmNotificationCode != 0) {
                        groupDatabaseManager.updateGroupLastActivityTimeinDB(group_id,response.body().getLastUpdated());
                    }

                } else if ( 401 == response.body().getStatus()) {
                    // 401 wipes local data through Common.clearLocalData; no sign-in screen is
                    // started on this path.
                    Common.clearLocalData(DatabaseHelper.getInstance(mContext), sharedPreferenceHelper);
                } else if (403 == response.body().getStatus()) {
                    // 403 without a group deletes the local group. With a group, only the user's
                    // status and role are updated, and the same "gcm_receiver" broadcast is sent.
                    if (null == response.body().getGroup()) {
                        groupDatabaseManager.deleteGroupFromDB(group_id);
                    } else {

                        //change my role/status
                        updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                        //send intent to update posts except post activity
                        mContext.sendBroadcast(new Intent("gcm_receiver"));
                    }
                } else if (404 == response.body().getStatus()) {
                    //group deleted
                    groupDatabaseManager.deleteGroupFromDB(group_id);
                } else if (412 == response.body().getStatus()) {
                    //group deleted
                    groupDatabaseManager.deleteGroupFromDB(group_id);
                } else {
                    // Any other status changes nothing. The log call has no effect because
                    // putDebugLog has an empty body.
                    GroupCommon.putDebugLog("getAllGroups error:" + response.body().getStatus()
                            + ":" + response.body().getMessage() );
                }

            }

            @Override
            public void onFailure ( Call< GetGroupDetailsAPIResponse > call, Throwable t )
            {
                // A transport failure is not retried and changes nothing locally.
                GroupCommon.putDebugLog("getGroupDetails api failure: " + t.getMessage()
                        + "t.getStackTrace():" + t.getStackTrace());
            }
        } );
    }

    /**If post exists in DB, no need to fetch the details from server
     *
     * @param mContext
     * @param group_id  group for which the post is owned by
     * @param post_id Server ID of the post
     * @return true if the post is stored locally
     */
    public static boolean lookupPostInDB(Context mContext, final int group_id,
                                      final int post_id)
    {
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);
        // Only post_id is used for the lookup; any stored row makes this return true.
        Post post = groupDatabaseManager.getPostDetails(post_id);

        if (null != post) {
           return  true;
        }
        return false;
    }

    /**
     * Fetch information on the post from the server
     * @param mContext
     * @param group_id group for which the post is owned by
     * @param post_id Server ID of the post
     * @param isFromGCM notification received from invite GCM and response required
     * @param isForReminderGCM message for reminder GCM and response be informed to that user
     */
    public static void fetchPostDetailsFromServer(Context mContext,
                                                final int group_id,final int post_id, final boolean isFromGCM,
                                                  final boolean isForReminderGCM) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        final GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);

        // Uses the same token and body-status handling as fetchGroupDetailsFromServer; a missing
        // body returns early.
        AhaguruApp.getGroupRestClient( ).getRestService().getPostDetails( sharedPreferenceHelper.get_USER_TOKEN(),
                post_id, group_id).enqueue( new retrofit2.Callback< GetPostDetailsAPIResponse >( )
        {


            @Override
            public void onResponse ( Call< GetPostDetailsAPIResponse > call, Response< GetPostDetailsAPIResponse > response )
            {
                GroupCommon.putDebugLog("Success");
                if (response == null || response.body() == null) {
                    return;
                }

                if (200 == response.body().getStatus()) {
                    if (null == response.body().getPost()) {
                        return;
                    }
                    // isPostViewable starts at 1 and drops to 0 only on the reminder path below.
                    int isPostViewable = 1;
                    Post serverPost = response.body().getPost();

                    //if the user has not responded so far, then suppress the response for GCM, else add as present previously

                    if (null == serverPost.getMyResponse()) {
                        //not responded until now, so mark it as skipped
                        if (!isForReminderGCM) {
                            // The placeholder response carries only the skipped flag and is
                            // attached before the post is saved. Both PostManager requests receive
                            // the same group id, post id and isFromGCM flag as this call.
                            MemberResponse memberResponse = new MemberResponse();
                            memberResponse.setSkipped(1);
                            serverPost.setMyResponse(memberResponse);

                            PostManager postManager = new PostManager(mContext);

                            //not responded till now, so fetch comments too
                            postManager.getCommentsFromServer(post_id,group_id,mContext,null,isFromGCM);
                            postManager.getPostResponseFromServer(group_id,post_id,mContext,isFromGCM);
                        } else {
                            // On the reminder path, a post the user has not answered is stored
                            // hidden unless the user created it or sent the reminder. This is the
                            // same visibility rule addPostsToDB applies.
                            if ((sharedPreferenceHelper.get_USER_ID() != serverPost.getCreated_by())
                                    && (sharedPreferenceHelper.get_USER_ID() != serverPost.getRemindedBy())) {
                                isPostViewable = 0;
                            }
                        }

                    } else {
                        // An existing response gets the stored user id and is saved with the true
                        // flag before the post row itself is written.
                        MemberResponse memberResponse = serverPost.getMyResponse();
                        memberResponse.setUser_id(sharedPreferenceHelper.get_USER_ID());
                        groupDatabaseManager.addResponseToDB(serverPost.getServer_post_id(),
                                memberResponse.getServerResponseId(),memberResponse,true);
                    }

                    //set the first visible stuff properly
                    groupDatabaseManager.addPost_to_db( serverPost, isPostViewable );

                    // After the post is saved, the reminder path broadcasts "reminder_success"
                    // with post_id and group_id, the same action sendPostReminder sends on
                    // success.
                    if (isForReminderGCM) {
                        Intent intent = new Intent("reminder_success");
                        intent.putExtra("post_id",post_id);
                        intent.putExtra("group_id",group_id);
                        mContext.sendBroadcast(intent);
                    }

                } else if ( 401 == response.body().getStatus()) {
                    Common.clearLocalData(DatabaseHelper.getInstance(mContext), sharedPreferenceHelper);
                } else if (403 == response.body().getStatus()) {

                    //change my role/status
                    updateRoleNStatus(groupDatabaseManager, response.body().getGroup());

                    // 403 updates status and role from the body's group. When isFromGCM is false,
                    // the current screen is closed through finishActivity, which acts only on
                    // activities.
                    if (! isFromGCM) {
                        //close the screen showing this post
                        finishActivity(mContext);
                    }
                } else if (404 == response.body().getStatus()) {
                    //group deleted
                    groupDatabaseManager.deleteGroupFromDB(group_id);

                    // 404 removes the whole group locally, while 412 below removes only the post.
                    // Statuses not listed here change nothing.
                    if (! isFromGCM) {
                        //close the screen showing this post
                        finishActivity(mContext);
                    }
                } else if (412 == response.body().getStatus()) {
                    //post deleted
                    groupDatabaseManager.deletePostFromDB(post_id);
                    if (! isFromGCM) {
                        //close the screen showing this post
                        finishActivity(mContext);
                    }
                }
            }

            @Override
            public void onFailure ( Call< GetPostDetailsAPIResponse > call, Throwable t )
            {
                GroupCommon.putDebugLog("getGroupDetails api failure: " + t.getMessage()
                        + "t.getStackTrace():" + t.getStackTrace());
            }
        } );
    }

    public static void finishActivity(Context mContext){
        // Non-activity contexts are ignored, and an activity that is already finishing is left
        // alone, so calling this twice has the same effect as calling it once.
        if ( mContext instanceof Activity)
        {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing())
            {
                activity.finish();
            }
        }
    }


    /**
     * Update user status and role in the specified group
     * @param groupDatabaseManager
     * @param updatedGroup
     */
    public static void updateRoleNStatus(GroupDatabaseManager groupDatabaseManager,Group updatedGroup) {

        // Both updates are keyed by the server group id from the response. A reply without its
        // group changes nothing.
        if (updatedGroup == null) {
            return;
        }
        groupDatabaseManager.updateMyStatusInDB(updatedGroup.getServer_group_id(),
                updatedGroup.getMembershipStatus());
        groupDatabaseManager.updateMyRoleInDB(updatedGroup.getServer_group_id(),
                updatedGroup.getMyRole());
    }


    /**
     * Fetch user details and add the entry to DB
     * @param mContext
     * @param group_id group membership entry in question for the user
     */
    public static void getUserNameFromServer(Context mContext, final int group_id) {
        // The id argument is sent to getUserName and then used as the first argument of
        // addMemberToDB. That is the position addResponsesToDB fills with a user id.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        final GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(mContext);
        AhaguruApp.getGroupRestClient( ).getRestService().getUserName( sharedPreferenceHelper.get_USER_TOKEN(),
                group_id).enqueue( new retrofit2.Callback< GetUserNameAPIResponse >( )
        {


            @Override
            public void onResponse ( Call< GetUserNameAPIResponse > call, Response< GetUserNameAPIResponse > response )
            {
                GroupCommon.putDebugLog("Success");
                if (response == null || response.body() == null) {
                    return;
                }

                if (200 == response.body().getStatus()) {
                    // A 200 reply without a name changes nothing.
                    if (null == response.body().getUserName()) {
                        return;
                    }

                    groupDatabaseManager.addMemberToDB( group_id, response.body( ).getUserName() );

                } else if ( 401 == response.body().getStatus()) {
                    // 401 clears local data without opening a sign-in screen. For
                    // LZConstants.SERVER_RESPONSE_INVALID_USER_ID, the placeholder name "XXX" is
                    // stored, so the id still gets an entry when the server does not know it.
                    Common.clearLocalData(DatabaseHelper.getInstance(mContext), sharedPreferenceHelper);
                } else if (LZConstants.SERVER_RESPONSE_INVALID_USER_ID == response.body().getStatus()) {
                    //unknown user
                    groupDatabaseManager.addMemberToDB( group_id, "XXX");
                }
            }

            @Override
            public void onFailure ( Call< GetUserNameAPIResponse > call, Throwable t )
            {
                GroupCommon.putDebugLog("getUserName api failure: " + t.getMessage()
                        + "t.getStackTrace():" + t.getStackTrace());
            }
        } );
    }

    /**
     * If user exists in DB, no need to fetch the details from server
     * @param mContext
     * @param group_id group the user belongs to
     * @param user_id MemberId of the user
     */
    public static void lookupUserInDBAndFetch(Context mContext, final int group_id,
                                              final int user_id)
    {
        GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager( mContext );

        // Returns without a request when the member is already stored. Otherwise a new
        // MemberlistFragment instance, never added to a screen here, is used only to call
        // getGroupUsers with the group id, the context, true and 0.
        if ( groupDatabaseManager.isMemberInGroup(group_id, user_id ))
        {
            return;
        }

        MemberlistFragment memberlistFragment = new MemberlistFragment ();
        memberlistFragment.getGroupUsers(group_id,mContext, true,0);
    }

    /*Show the dialog to forward the post to other groups*/
    public static void showGroupListDialog(final Context context, final ArrayList<Group> groupArrayList, final int post_id){
        //creating array of strings, then passing if onto dialog constructor
        CharSequence[] groupNamesArray = new CharSequence[groupArrayList.size()];
        // Names are copied in list order, so a checked item's index is also its position in
        // groupArrayList.
        int counter = 0;
        for(Group g : groupArrayList){
            groupNamesArray[counter] = g.getGroup_name();
            counter++;
        }
        // Where we track the selected items
        final ArrayList mSelectedItems = new ArrayList();
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        // Set the dialog title
        builder.setTitle("Select Group")
                // Specify the list array, the items to be selected by default (null for none),
                // and the listener through which to receive callbacks when items are selected
                .setMultiChoiceItems(groupNamesArray, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // mSelectedItems holds boxed indexes in the order they were checked.
                        // Unchecking removes by value through Integer.valueOf, because remove(int)
                        // would remove by position instead.
                        if (isChecked) {
                            // If the user checked the item, add it to the selected items
                            mSelectedItems.add(which);
                        } else if (mSelectedItems.contains(which)) {
                            // Else, if the item is already in the array, remove it
                            mSelectedItems.remove(Integer.valueOf(which));
                        }
                    }})
                // Set the action buttons
                .setPositiveButton("Forward", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Connectivity is checked only when Forward is pressed. Each checked index
                        // is mapped to its group's server id in check order, and forwarding starts
                        // at index 0. With nothing checked the array is empty and callForwardPost
                        // returns at once. When offline, a toast is shown and the dialog closes
                        // without forwarding.
                        if (isConnected(context)) {
                            Common.putDebugLog("Forwarding to Groups: " + mSelectedItems.toString());
                            int[] groupIdArray = new int[mSelectedItems.size()];
                            int index = 0;
                            for (Object liNo:mSelectedItems){
                                Integer i = (Integer)liNo;
                                groupIdArray[index] = groupArrayList.get(i).getServer_group_id();
                                index++;
                            }
                            callForwardPost(context,post_id,groupIdArray,0);
                        } else {
                            showToast(context, "Check the network connection.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Shared by callForwardPost and sendPostReminder. Each call stores a new dialog here, and the
     * callbacks dismiss whatever the field holds when they run.
     */
    private static ProgressDialog dialog;
    private static void callForwardPost(final Context context,final int post_id,final int[] forwardGroupList, final int currIndex){
        Common.putDebugLog("in callForwardPost");
        // Ends the chain once every group id has been tried. Example: ids {5, 9} forward to 5 at
        // index 0 and to 9 at index 1, then stop at index 2.
        if(currIndex >= forwardGroupList.length){
            return;
        }

        final int group_id = forwardGroupList[currIndex];
        final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        final GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(context);
        Common.putDebugLog("Forwarding post " + post_id + " to group " +groupDatabaseManager.getGroup(group_id).getGroup_name());
        // The progress text names the target group when its local row has a name. The dialog is
        // indeterminate and non-cancelable, so only the callbacks below close it.
        if (null != groupDatabaseManager.getGroup(group_id).getGroup_name()) {
            dialog = ProgressDialog.show(context, "",
                    "Forwarding post to " + groupDatabaseManager.getGroup(group_id).getGroup_name()
                    , true);
            dialog.setCancelable(false);
        } else {
            dialog = ProgressDialog.show(context, "", "Forwarding post", true);
            dialog.setCancelable(false);
        }



        AhaguruApp.getGroupRestClient ( ).getRestService ( ).forwardPost(sharedPreferenceHelper.get_USER_TOKEN ( ),
                post_id, group_id).enqueue ( new retrofit2.Callback< AddPostAPIResponse > ( )
        {
            @Override
            public void onResponse ( Call< AddPostAPIResponse > call, Response< AddPostAPIResponse > response )
            {
                GroupCommon.putDebugLog("Success");

                // The dialog is dismissed before anything else. A missing body ends the chain
                // here, so the remaining groups are not tried.
                dialog.dismiss ( );
                if (response == null || response.body() == null){
                    Common.putDebugLog("null response in postMessage");
                }
                else
                {
                    Post post;
                    switch (response.body().getStatus()){
                        case 200:
                            // On 200 the locally stored post is reused as a template. Server post
                            // id, group id and creation time come from the response, and the
                            // current user becomes creator with their role in the target group.
                            // The closing and reminder fields are reset, the copy is saved
                            // visible, and then the next group is tried.
                            post = groupDatabaseManager.getPostDetails(post_id);
                            post.setServer_post_id(response.body().getData().getServer_post_id());
                            post.setServer_group_id(response.body().getData().getGroupId());
                            post.setCreatedTimestamp(response.body().getData().getCreatedTimestamp());
                            post.setClosedBy(0);
                            post.setCreated_by(sharedPreferenceHelper.get_USER_ID());
                            post.setCreatedAs(groupDatabaseManager.getGroup(group_id).getMyRole());
                            post.setRemindedBy(0);
                            post.setRemindedTimestamp(0);
                            groupDatabaseManager.addPost_to_db(post,1);
                            Common.showToast ( context, "Successfully forwarded to " + groupDatabaseManager.getGroup(group_id).getGroup_name() );
                            callForwardPost(context,post_id, forwardGroupList,currIndex + 1);
                            break;

                        case 401:
                            // 401 clears local data and, when the context is an activity, opens
                            // sign-in. Unlike every other status, it does not continue the chain.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);
                            if ( context instanceof Activity)
                            {
                                loadLogin(context);
                            }
                            break;

                        case 403:
                            //change my role/status
                            updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            // For 403, 409, 412 and any unlisted status, the server message is
                            // shown prefixed with the group name when present, and the chain moves
                            // on to the next index.
                            if (null != response.body().getMessage()) {
                                showToast ( context, groupDatabaseManager.getGroup(group_id).getGroup_name() + ": " +response.body().getMessage()  );
                            }
                            callForwardPost(context,post_id, forwardGroupList, currIndex + 1);
                            break;

                        case 404:
                            //group deleted
                            groupDatabaseManager.deleteGroupFromDB(response.body().getGroup().getServer_group_id());
                            // 404 deletes the group using the id from the response body's group,
                            // not the loop's group_id, and then continues the chain.
                            if (null != response.body().getMessage()) {
                                showToast ( context, groupDatabaseManager.getGroup(group_id).getGroup_name() + ": " +response.body().getMessage()  );
                            }
                            callForwardPost(context,post_id, forwardGroupList, currIndex + 1);
                            break;

                        case 409:
                            //post could not be forwarded into a duplicate group
                            GroupCommon.putDebugLog("Can't forward to same group: " + response.body().getStatus());
                            if (null != response.body().getMessage()) {
                                showToast ( context, groupDatabaseManager.getGroup(group_id).getGroup_name() + ": " +response.body().getMessage()  );
                            }
                            callForwardPost(context,post_id, forwardGroupList, currIndex + 1);
                            break;

                        case 412:
                            // 412 deletes the source post locally, and the chain still continues
                            // with the next group.
                            groupDatabaseManager.deletePostFromDB(post_id);
                            if (null != response.body().getMessage()) {
                                showToast ( context, groupDatabaseManager.getGroup(group_id).getGroup_name() + ": " +response.body().getMessage()  );
                            }
                            callForwardPost(context,post_id, forwardGroupList, currIndex + 1);
                            break;

                        default:
                            if (null != response.body().getMessage()) {
                                showToast ( context, groupDatabaseManager.getGroup(group_id).getGroup_name() + ": " +response.body().getMessage()  );
                            }
                            callForwardPost(context,post_id, forwardGroupList,currIndex + 1);
                            break;
                    }

                }
            }

            @Override
            public void onFailure ( Call< AddPostAPIResponse > call, Throwable t )
            {
                // A transport failure shows a toast and moves on to the next group, so one
                // unreachable request does not stop the rest of the chain.
                dialog.dismiss ( );
                GroupCommon.putDebugLog("postMessage api failure: :::" + t.getLocalizedMessage());
                GroupCommon.putDebugLog(t.toString() + ":::" + t.getCause() + ":::" + t.getMessage());
                GroupCommon.putDebugLog("AddPostAPIResponse:" + call.toString() + ":::" + call.isExecuted()
                        + ":::" + call.isCanceled());
                GroupCommon.showToast(context,"Server could not be reached");
                callForwardPost(context,post_id, forwardGroupList,currIndex + 1);
            }
        } );

    }

    public static void sendPostReminder(final Context context, final int postId, final int groupId) {
        // Connectivity is checked before any dialog is shown; when offline, only a toast appears.
        if (NetworkConnectionDetector.isConnected( context )) {
            /*
            * Make a service call
            */
            final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper( context );
            final GroupDatabaseManager groupDatabaseManager = new GroupDatabaseManager(context);
            dialog = ProgressDialog.show(context, "", "Sending Reminder..", true);
            dialog.setCancelable(false);
            AhaguruApp.getGroupRestClient()
                    .getRestService().sendReminder(
                    sharedPreferenceHelper.get_USER_TOKEN(),
                    postId,
                    groupId)
                    .enqueue(new retrofit2.Callback<SendReminderAPIResponse>() {
                        @Override
                        public void onResponse(Call<SendReminderAPIResponse> call, Response<SendReminderAPIResponse> response) {
                            GroupCommon.putDebugLog("Success");
                            dialog.dismiss();
                            if (response == null || response.body() == null) {
                                Common.putDebugLog("null response in sendReminder");
                            } else {
                                switch (response.body().getStatus()){
                                    case 200:
                                        // On 200, a partial Post carrying only the server id,
                                        // reminder sender, reminder time and isNew 0 goes to
                                        // updatePostReminder. A success toast and a
                                        // "reminder_success" broadcast with both ids follow.
                                        Post post = new Post();
                                        post.setServer_post_id(postId);
                                        post.setRemindedBy(response.body().getReminder().getReminderSentBy());
                                        post.setRemindedTimestamp(response.body().getReminder().getReminderSentOn());
                                        post.setIsNew(0);
                                        groupDatabaseManager.updatePostReminder(post);

                                        showToast(context, "Reminder sent successfully");
                                        Intent intent = new Intent("reminder_success");
                                        intent.putExtra("post_id",postId);
                                        intent.putExtra("group_id",groupId);
                                        context.sendBroadcast(intent);
                                        break;

                                    case 401:
                                        // 401 clears local data and opens sign-in for an activity.
                                        // 403, 404 and 412 update or delete locally, show the
                                        // server message when present and close the activity. Any
                                        // other status only dismisses the dialog.
                                        Common.clearLocalData(DatabaseHelper.getInstance(context), sharedPreferenceHelper);
                                        if ( context instanceof Activity)
                                        {
                                            loadLogin(context);
                                        }
                                        break;

                                    case 403:
                                        //change my role/status
                                        updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                                        if (null != response.body().getMessage()) {
                                            showToast(context, response.body().getMessage());
                                        }
                                        if (context instanceof Activity) {
                                            finishActivity(context);
                                        }
                                        break;

                                    case 404:
                                        //group deleted
                                        groupDatabaseManager.deleteGroupFromDB(groupId);
                                        if (null != response.body().getMessage()) {
                                            showToast(context, response.body().getMessage());
                                        }
                                        if (context instanceof Activity) {
                                            finishActivity(context);
                                        }
                                        break;

                                    case 412:
                                        //post deleted
                                        groupDatabaseManager.deletePostFromDB(postId);
                                        if (null != response.body().getMessage()) {
                                            showToast(context, groupDatabaseManager.getGroup(groupId).getGroup_name() + ": " +response.body().getMessage());
                                        }
                                        if (context instanceof Activity) {
                                            finishActivity(context);
                                        }
                                        break;
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<SendReminderAPIResponse> call, Throwable t) {
                            dialog.dismiss();
                            GroupCommon.putDebugLog("sendReminder api failure: :::" + t.getLocalizedMessage());
                            GroupCommon.putDebugLog(t.toString() + ":::" + t.getCause() + ":::" + t.getMessage());
                            GroupCommon.putDebugLog("sendReminder:" + call.toString() + ":::" + call.isExecuted()
                                    + ":::" + call.isCanceled());
                            GroupCommon.showToast(context, "Server could not be reached");
                        }
                    });
        } else {
            showToast(context, "Check the network connection.");
        }
    }

    public static void loadLogin(Context context){
        Intent intent = new Intent(context, SignInActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so sign-in becomes its only
        // activity. The cast below needs an Activity, which is why the callers shown check
        // instanceof first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity)context).finish();
    }


    public static void clearGroupNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel(int) uses a null tag, so only the notification posted with id 2 and no tag is
        // removed.
        notificationManager.cancel(2); //deletes the group specific notification
    }

    public static boolean isPageAccessible(int userStatus, int currentStatus, int desiredStatus) {
        // True only when userStatus is 1 and the current and desired statuses match. (1, 3, 3)
        // gives true, while (0, 3, 3) and (1, 2, 3) give false.
        if (userStatus == 1 && currentStatus == desiredStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The body is empty, so every putDebugLog call in this class has no effect, although the
     * argument strings are still built.
     */
    public static void putDebugLog(String debugMessage) {
        // debug logging is disabled
    }

    /**
     * Also empty: callers get no toast, whatever context and message they pass.
     */
    public static void showDebugModeToast(Context context, String toastMessage) {
        // debug toasts are disabled
    }
}
