package com.brinovik.ahaguru.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.Profile;

/**
 * Typed getters and setters over the single private preferences file "AhaguruSharedPref". Every
 * setter takes a fresh editor into the shared editor field and calls commit, which writes
 * synchronously on the calling thread. Lists are kept as a size key plus one key per index.
 */
public class SharedPreferenceHelper {
    // Shared Preferences
    private static final String PREF_NAME = "AhaguruSharedPref";
    private static final String KEY_LOGIN_TIME = "LOGIN_TIME";
    private static final String KEY_IS_FROM_HOME = "IS_FROM_HOME";
    private static final String KEY_IS_FORCE_UPDATE = "IS_FORCE_UPDATE";
    private static final String KEY_IS_COMPLETED_FOR_THE_DAY = "IS_COMPLETED_FOR_THE_DAY";
    private static final String KEY_IS_OFFLINE_SINCE_DAY_START = "IS_OFFLINE_SINCE_DAY_START";
    private static final String KEY_SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
    private static final String KEY_GCM_REG_TOKEN = "GCM_REG_TOKEN";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_USER_PHONENUMBER = "USER_PHONENUMBER";
    private static final String KEY_USER_SUBSCRIPTION_ID = "USER_SUBSCRIPTION_ID";
    private static final String KEY_USER_NOTIFICATION_SETTING = "USER_NOTIFICATION_SETTING";
    private static final String KEY_USER_NAME = "USER_NAME";
    private static final String KEY_USER_HANDLE = "USER_HANDLE";
    private static final String KEY_USER_EMAIL = "USER_EMAIL";
    private static final String KEY_LAST_LAUNCH_DATE = "LAST_LAUNCH_DATE";
    private static final String KEY_HOME_LAST_LAUNCH_DATE = "HOME_LAST_LAUNCH_DATE";
    private static final String KEY_USER_STANDARD = "USER_STANDARD";
    private static final String KEY_USER_CITY = "USER_CITY";
    private static final String KEY_USER_PROFILE_PIC = "USER_PROFILE_PIC";
    private static final String KEY_USER_TOKEN = "USER_TOKEN";
    private static final String KEY_WEB_TOKEN = "WEB_TOKEN";
    private static final String KEY_WEB_USERNAME = "WEB_USERNAME";
    private static final String KEY_WEB_PASSWORD = "WEB_PASSWORD";
    private static final String KEY_USER_STAT_TOTAL_COINS = "USER_STAT_TOTAL_COINS";
    private static final String KEY_USER_STAT_TOTAL_LESSON_COINS = "USER_STAT_TOTAL_LESSON_COINS";
    private static final String KEY_USER_STAT_TOTAL_ATTEMPTS = "USER_STAT_TOTAL_ATTEMPTS";
    private static final String KEY_USER_STAT_TOTAL_LESSON_ATTEMPTS = "USER_STAT_TOTAL_LESSON_ATTEMPTS";
    private static final String KEY_USER_STAT_TOTAL_MISSED = "USER_STAT_TOTAL_MISSED";
    private static final String KEY_USER_STAT_TOTAL_SUCCESS = "USER_STAT_TOTAL_SUCCESS";
    private static final String KEY_USER_STAT_TOTAL_FAILURE = "USER_STAT_TOTAL_FAILURE";
    private static final String KEY_USER_ANS_STATUS_SIZE = "USER_ANS_STATUS_SIZE";
    private static final String KEY_OPENING_ATTEMPT_COUNT = "OPENING_ATTEMPT_COUNT";
    private static final String KEY_SLIDE_VIEW_STATUS_SIZE = "SLIDE_VIEW_STATUS_SIZE";
    private static final String KEY_BADGE_COUNT = "BADGE_COUNT";
    private static final String KEY_NO_OF_AFTD = "NO_OF_AFTD";
    private static final String KEY_PROMOTED_GROUPS_SIZE = "PROMOTED_GROUPS_SIZE";
    private static final String KEY_MY_MODULES_LAST_SYNC_TIME = "MY_MODULES_LAST_SYNC_TIME";
    private static final String KEY_MY_LESSONS_LAST_SYNC_TIME = "MY_LESSONS_LAST_SYNC_TIME";
    private static final String KEY_SCHOOL_LESSONS_LAST_SYNC_TIME = "SCHOOL_LESSONS_LAST_SYNC_TIME";
    private static final String KEY_MY_LESSONS_LAST_STORED_DEVICE_TIME = "MY_LESSONS_LAST_STORED_DEVICE_TIME";
    private static final String KEY_IS_OFFLINE_SYNC_IN_PROGRESS = "IS_OFFLINE_SYNC_IN_PROGRESS";
    private static final String KEY_MY_MODULES_SELECTED_CLASS = "MY_MODULES_SELECTED_CLASS";
    private static final String KEY_CURRENT_APP_VERSION = "CURRENT_APP_VERSION";
    private static final String KEY_VERSION_UPDATE_TITLE = "VERSION_UPDATE_TITLE";
    private static final String KEY_VERSION_UPDATE_MESSAGE = "VERSION_UPDATE_MESSAGE";
    private static final String KEY_VN_TO_BE_UPDATED = "VN_TO_BE_UPDATED";
    private static final String KEY_CURR_PAGE_ID = "CURR_PAGE_ID";
    private static final String KEY_AWS_ACCESS_KEY = "AWS_ACCESS_KEY";
    private static final String KEY_AWS_SECRET_KEY = "AWS_SECRET_KEY";
    private static final String KEY_YOUTUBE_KEY = "YOUTUBE_KEY";
    //pending feedback
    private static final String KEY_PENDING_FEEDBACK_COURSEID = "PENDING_FEEDBACK_COURSEID";
    private static final String KEY_PENDING_FEEDBACK_LESSONID = "PENDING_FEEDBACK_LESSONID";
    private static final String KEY_PENDING_FEEDBACK_FREE_LESSONID = "PENDING_FEEDBACK_FREE_LESSONID";
    private static final String KEY_PENDING_FEEDBACK_FORMID = "PENDING_FEEDBACK_FORMID";


    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Shared preferences
    SharedPreferences sharedPreferences;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    /**
     * Boxed default for int and long reads. It is unboxed at each call and widened to 0L for
     * getLong.
     */
    private static final Integer PREF_INT_ERR = 0;
    /**
     * Used only as the default for the selected class, so that no selection differs from the other
     * int defaults of 0.
     */
    private static final Integer PREF_MODULE_STANDARD_ERR = -1;
    /**
     * Returned when the key is missing by every string getter except the AWS, YouTube and
     * version-update ones. Callers compare against this value to detect an unset field.
     */
    public static final String PREF_STRING_ERR = "NO_PREF";
    public static final String PREF_STRING_EXPIRED_TOKEN = "EXPIRED";
    public static final String PREF_STRING_ERR_EMPTY = "";
    /**
     * Default for flags such as offline, force update and sync in progress, so they read as false
     * until set.
     */
    private static final boolean PREF_BOOLEAN_ERR = false;
    /**
     * Notifications count as enabled until a value is stored.
     */
    private static final boolean PREF_NOTIFICATION_BOOLEAN_ERR = true;

    public SharedPreferenceHelper(Context context) {
        this._context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE. Every helper created in the app
        // opens the same file by name.
        sharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    /**** LOGGED IN USERS DETAILS ****/

    /**
     * Whether the user has been offline since the start of the day.
     *
     * @return true if offline since the day started
     */
    public boolean get_IS_OFFLINE_SINCE_DAY_START() {
        return sharedPreferences.getBoolean(KEY_IS_OFFLINE_SINCE_DAY_START, PREF_BOOLEAN_ERR);
    }

    /**
     * Whether the user has been offline since the start of the day
     *
     * @param is_offline
     */
    public void set_IS_OFFLINE_SINCE_DAY_START(boolean is_offline) {
        editor = sharedPreferences.edit();
        // key value pair for offline since day start
        editor.putBoolean(KEY_IS_OFFLINE_SINCE_DAY_START, is_offline);
        editor.commit();
    }

    /**
     * Date when the app is last launched
     *
     * @return LAST_LAUNCH_DATE
     */
    public String get_LAST_LAUNCH_DATE() {
        return sharedPreferences.getString(KEY_LAST_LAUNCH_DATE, PREF_STRING_ERR);
    }

    /**
     * Date when the app is last launched
     *
     * @param value LAST_LAUNCH_DATE
     */
    public void set_LAST_LAUNCH_DATE(String value) {
        editor = sharedPreferences.edit();
        // key value pair for LAST_LAUNCH_DATE
        editor.putString(KEY_LAST_LAUNCH_DATE, value);
        editor.commit();
    }

    /**
     * Date when the home screen is last launched
     *
     * @return HOME_LAST_LAUNCH_DATE
     */
    public String get_HOME_LAST_LAUNCH_DATE() {
        return sharedPreferences.getString(KEY_HOME_LAST_LAUNCH_DATE, PREF_STRING_ERR);
    }

    /**
     * Date when the home screen is last launched
     *
     * @param value HOME_LAST_LAUNCH_DATE
     */
    public void set_HOME_LAST_LAUNCH_DATE(String value) {
        editor = sharedPreferences.edit();
        // key value pair for HOME_LAST_LAUNCH_DATE
        editor.putString(KEY_HOME_LAST_LAUNCH_DATE, value);
        editor.commit();
    }

    /**
     * time when the user has logged in
     *
     * @return login time
     */
    public int get_LOGIN_TIME() {
        return sharedPreferences.getInt(KEY_LOGIN_TIME, PREF_INT_ERR);
    }

    /**
     * time when the user has logged in
     *
     * @param login_time user's login time
     */
    public void set_LOGIN_TIME(int login_time) {
        editor = sharedPreferences.edit();
        // key value pair for login time
        editor.putInt(KEY_LOGIN_TIME, login_time);
        editor.commit();
    }

    /**
     * loggedin user's id
     *
     * @return userid
     */
    public int get_USER_ID() {
        // Returns 0 when no id has been stored, whichever read path runs.
        int aghId=PREF_INT_ERR;
        try {
            // getInt throws ClassCastException when the key holds a long, so this read succeeds
            // only for ids stored as an int, as set_USER_ID does.
            aghId = sharedPreferences.getInt(KEY_USER_ID, PREF_INT_ERR);
        } catch (ClassCastException cce) {
            // the id may have been stored as a long
            Common.putDebugLog("Class cast exception SP get_USER_ID");
            // PREF_INT_ERR is unboxed and widened to 0L here. The cast keeps only the low 32 bits,
            // so a stored long outside int range wraps; for example 4294967297L becomes 1.
            long lAghId = sharedPreferences.getLong(KEY_USER_ID, PREF_INT_ERR);
            aghId = (int) lAghId;
        }
        return aghId;
    }

    /**
     * loggedin user's id
     *
     * @param aghuruUserId user's id
     */
    public void set_USER_ID(int aghuruUserId) {
        editor = sharedPreferences.edit();
        // key value pair for aghuru user id
        editor.putInt(KEY_USER_ID, aghuruUserId);
        editor.commit();
    }

    /**
     * loggedin user's name
     *
     * @return name
     */
    public String get_USER_NAME() {
        return sharedPreferences.getString(KEY_USER_NAME, PREF_STRING_ERR);
    }

    /**
     * loggedin user's name
     *
     * @param name user's name
     */
    public void set_USER_NAME(String name) {
        editor = sharedPreferences.edit();
        // key value pair for user name
        editor.putString(KEY_USER_NAME, name);
        editor.commit();
    }

    /**
     * loggedin user's handle
     *
     * @return handle
     */
    public String get_USER_HANDLE() {
        return sharedPreferences.getString(KEY_USER_HANDLE, PREF_STRING_ERR);
    }

    /**
     * loggedin user's handle
     *
     * @param userHandle user's handle
     */
    public void set_USER_HANDLE(String userHandle) {
        editor = sharedPreferences.edit();
        // key value pair for user handle
        editor.putString(KEY_USER_HANDLE, userHandle);
        editor.commit();
    }

    /**
     * loggedin user's email
     *
     * @return Email id
     */
    public String get_USER_EMAIL() {
        return sharedPreferences.getString(KEY_USER_EMAIL, PREF_STRING_ERR);
    }

    /**
     * loggedin user's email
     *
     * @param email user's email
     */
    public void set_USER_EMAIL(String email) {
        editor = sharedPreferences.edit();
        // key value pair for user email
        editor.putString(KEY_USER_EMAIL, email);
        editor.commit();
    }

    /**
     * loggedin user's standard
     *
     * @return standard
     */
    public int get_USER_STANDARD() {
        return sharedPreferences.getInt(KEY_USER_STANDARD, PREF_INT_ERR);
    }

    /**
     * loggedin user's standard
     */
    public void set_USER_STANDARD(int standard) {
        editor = sharedPreferences.edit();
        // key value pair for user standard
        editor.putInt(KEY_USER_STANDARD, standard);
        editor.commit();
    }

    /**
     * loggedin user's phone number
     *
     * @return phone number
     */
    public String get_USER_PHONENUMBER() {
        return sharedPreferences.getString(KEY_USER_PHONENUMBER, PREF_STRING_ERR);
    }

    /**
     * loggedin user's phone number
     */
    public void set_USER_PHONENUMBER(String phonenumber) {
        editor = sharedPreferences.edit();
        // key value pair for user phone number
        editor.putString(KEY_USER_PHONENUMBER, phonenumber);
        editor.commit();
    }

    /**
     * loggedin user's notification setting
     *
     * @return notification setting
     */
    public boolean get_NOTIFICATION_SETTING() {
        return sharedPreferences.getBoolean(KEY_USER_NOTIFICATION_SETTING, PREF_NOTIFICATION_BOOLEAN_ERR);
    }

    /**
     * loggedin user's notification setting
     */
    public void set_USER_NOTIFICATION_SETTING(boolean notification_setting) {
        editor = sharedPreferences.edit();
        // key value pair for notification setting
        editor.putBoolean(KEY_USER_NOTIFICATION_SETTING, notification_setting);
        editor.commit();
    }

    /**
     * loggedin user's subscription id
     */
    public String get_USER_SUBSCRIPTION_ID() {
        return sharedPreferences.getString(KEY_USER_SUBSCRIPTION_ID, PREF_STRING_ERR);
    }

    /**
     * loggedin user's subscription id
     */
    public void set_USER_SUBSCRIPTION_ID(String subscription_id) {
        editor = sharedPreferences.edit();
        // key value pair for subscription id
        editor.putString(KEY_USER_SUBSCRIPTION_ID, subscription_id);
        editor.commit();
    }

    /**
     * user token value is stored
     *
     * @return user token
     */
    public String get_USER_TOKEN() {
        return sharedPreferences.getString(KEY_USER_TOKEN, PREF_STRING_ERR);
    }

    /**
     * user token value is stored
     *
     * @param value token to be stored
     */
    public void set_USER_TOKEN(String value) {
        editor = sharedPreferences.edit();
        editor.putString(KEY_USER_TOKEN, value);
        editor.commit();
    }

    /**
     * user profile picture url is stored
     *
     * @return user profile pic url
     */
    public String get_USER_PROFILE_PIC() {
        return sharedPreferences.getString(KEY_USER_PROFILE_PIC, PREF_STRING_ERR);
    }

    /**
     * user profile picture url is stored, only if it is non empty
     *
     * @param value user's profile pic url
     */
    public void set_USER_PROFILE_PIC(String value) {
        // When Common.isNonEmpty rejects the value nothing is written and the earlier URL remains,
        // so a profile without a picture does not blank the stored one.
        if (Common.isNonEmpty(value)) {
            editor = sharedPreferences.edit();
            editor.putString(KEY_USER_PROFILE_PIC, value);
            editor.commit();
        }
    }

    /**
     * User City is saved
     * @return City of the user
     */
    public String getUserCity() {
        return sharedPreferences.getString(KEY_USER_CITY, PREF_STRING_ERR);
    }
    /**
     * User City is saved
     * @param cityName Name of the City
     */
    public void setUserCity(String cityName) {
        editor = sharedPreferences.edit();
        editor.putString(KEY_USER_CITY, cityName);
        editor.commit();
    }
    /**
     * all profile data
     */
    public void set_ALL_PROFILE_DATA(Profile profileData) {
        // Each setter commits on its own, so the fields are written one after another rather than
        // in one transaction. The current app version is not written here, although
        // get_ALL_PROFILE_DATA reads it.
        set_USER_ID(profileData.getId());
        set_USER_EMAIL(profileData.getEmail());
        set_USER_HANDLE(profileData.getUser_handle());
        set_USER_NAME(profileData.getName());
        set_USER_NOTIFICATION_SETTING(profileData.getNotification_setting());
        set_USER_PHONENUMBER(profileData.getPhone_number());
        set_USER_STANDARD(profileData.getStandard());
        setUserCity(profileData.getCity());
        set_USER_PROFILE_PIC(profileData.getProfile_picture());
        set_USER_SUBSCRIPTION_ID(profileData.getSubscription_id());
        set_USER_TOKEN(profileData.getToken());
    }

    public Profile get_ALL_PROFILE_DATA() {
        // Unset fields come back as their defaults: "NO_PREF" for strings, 0 for id, standard and
        // app version, and 1 for notifications because their default is true.
        return new Profile(get_USER_ID(), get_USER_NAME(), get_NOTIFICATION_SETTING() ? 1 : 0, get_USER_PHONENUMBER(), get_USER_STANDARD(),
                get_USER_SUBSCRIPTION_ID(), get_USER_TOKEN(),get_USER_HANDLE(), get_USER_EMAIL(),
                get_CURRENT_APP_VERSION(),getUserCity(),get_USER_PROFILE_PIC());
    }

    /**
     * Web Auth token is stored.
     *
     * @return Web Token
     */
    public String get_WEB_TOKEN() {
        return sharedPreferences.getString(KEY_WEB_TOKEN, PREF_STRING_ERR);
    }

    /**
     * Web Auth token is stored.
     *
     * @param value Web Token
     */
    public void set_WEB_TOKEN(String value) {
        editor = sharedPreferences.edit();
        editor.putString(KEY_WEB_TOKEN, value);
        editor.commit();
    }
    public void resetWebToken(){
        editor = sharedPreferences.edit();
        // Writes the sentinel instead of removing the key, so get_WEB_TOKEN returns the same value
        // as when no token was ever stored.
        editor.putString(KEY_WEB_TOKEN, PREF_STRING_ERR);
        editor.commit();
    }

    /**
     * Web Auth Username is stored.
     *
     * @return Web Auth Username
     */
    public String get_WEB_USERNAME() {
        return sharedPreferences.getString(KEY_WEB_USERNAME, PREF_STRING_ERR);
    }

    /**
     * Web Auth Username is stored.
     *
     * @param value Web Auth Username
     */
    public void set_WEB_USERNAME(String value) {
        editor = sharedPreferences.edit();
        editor.putString(KEY_WEB_USERNAME, value);
        editor.commit();
    }

    /**
     * Web Auth Password is stored.
     *
     * @return Web Auth Password
     */
    public String get_WEB_PASSWORD() {
        return sharedPreferences.getString(KEY_WEB_PASSWORD, PREF_STRING_ERR);
    }

    /**
     * Web Auth Password is stored.
     *
     * @param value Web Auth Password
     */
    public void set_WEB_PASSWORD(String value) {
        editor = sharedPreferences.edit();
        editor.putString(KEY_WEB_PASSWORD, value);
        editor.commit();
    }

    public void resetUsernamePassword() {
        // Both fields are reset in one commit, to the same sentinel their getters return for a
        // missing key.
        editor = sharedPreferences.edit();
        editor.putString(KEY_WEB_USERNAME, PREF_STRING_ERR);
        editor.putString(KEY_WEB_PASSWORD, PREF_STRING_ERR);
        editor.commit();
    }

    /**
     * Total coins earned by user across all lessons
     */
    public long get_USER_STAT_TOTAL_COINS() {
        // Read as a long, so a value written under this key with putInt would throw
        // ClassCastException. The Integer default is unboxed and widened to 0L. The same holds for
        // every getLong in this class.
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_COINS, PREF_INT_ERR);
    }

    /**
     * Save Total coins earned by user across all lessons
     */
    public void set_USER_STAT_TOTAL_COINS(long coins) {
        editor = sharedPreferences.edit();
        //key value pair for total coins
        editor.putLong(KEY_USER_STAT_TOTAL_COINS, coins);
        editor.commit();
    }

    /**
     * Total coins earned by user in a lesson
     */
    public long get_USER_STAT_TOTAL_LESSON_COINS() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_LESSON_COINS, PREF_INT_ERR);
    }

    /**
     * Save Total coins earned by user in a lesson
     */
    public void set_USER_STAT_TOTAL_LESSON_COINS(long lesson_coins) {
        editor = sharedPreferences.edit();
        //key value pair for lesson coins
        editor.putLong(KEY_USER_STAT_TOTAL_LESSON_COINS, lesson_coins);
        editor.commit();
    }

    /**
     * Total attempts made by user across all lessons
     */
    public long get_USER_STAT_TOTAL_ATTEMPTS() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_ATTEMPTS, PREF_INT_ERR);
    }

    /**
     * Save Total attempts by user across all lessons
     */
    public void set_USER_STAT_TOTAL_ATTEMPTS(long attempts) {
        editor = sharedPreferences.edit();
        //total attempts
        editor.putLong(KEY_USER_STAT_TOTAL_ATTEMPTS, attempts);
        editor.commit();
    }

    /**
     * Total attempts made by user in particular lesson
     */
    public long get_USER_STAT_TOTAL_LESSON_ATTEMPTS() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_LESSON_ATTEMPTS, PREF_INT_ERR);
    }

    /**
     * Save Total attempts made by user in particular lesson
     */
    public void set_USER_STAT_TOTAL_LESSON_ATTEMPTS(long lesson_attempts) {
        editor = sharedPreferences.edit();
        //total lesson attempts
        editor.putLong(KEY_USER_STAT_TOTAL_LESSON_ATTEMPTS, lesson_attempts);
        editor.commit();
    }

    /**
     * total number of questions missed by user across lessons
     */
    public long get_USER_STAT_TOTAL_MISSED() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_MISSED, PREF_INT_ERR);
    }

    /**
     * Save total number of questions missed by user across lessons
     */
    public void set_USER_STAT_TOTAL_MISSED(long user_missed) {
        editor = sharedPreferences.edit();
        //total missed
        editor.putLong(KEY_USER_STAT_TOTAL_MISSED, user_missed);
        editor.commit();
    }

    /**
     * total number of questions succeeded by user across lesson slides
     */
    public long get_USER_STAT_TOTAL_SUCCESS() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_SUCCESS, PREF_INT_ERR);
    }

    /**
     * Save total number of questions succeeded by user across lesson slides
     */
    public void set_USER_STAT_TOTAL_SUCCESS(long user_success) {
        editor = sharedPreferences.edit();
        //total success
        editor.putLong(KEY_USER_STAT_TOTAL_SUCCESS, user_success);
        editor.commit();
    }

    /**
     * total number of questions failed by user across lesson slides
     */
    public long get_USER_STAT_TOTAL_FAILURE() {
        return sharedPreferences.getLong(KEY_USER_STAT_TOTAL_FAILURE, PREF_INT_ERR);
    }

    /**
     * Save total number of questions failed by user across lesson slides
     */
    public void set_USER_STAT_TOTAL_FAILURE(long user_failure) {
        editor = sharedPreferences.edit();
        //total failure
        editor.putLong(KEY_USER_STAT_TOTAL_FAILURE, user_failure);
        editor.commit();
    }

    /**
     * get answer status of all slides
     *
     * @return array of answer status
     */
    public String[] get_USER_ANS_STATUS() {
        // Arrays are stored as a size key plus one key per index, from "ans_stat_0" to "ans_stat_"
        // + (size - 1). With no size stored this returns an empty array. An index with no string
        // reads as null.
        int size = sharedPreferences.getInt(KEY_USER_ANS_STATUS_SIZE, 0);
        String[] ans_arr = new String[size];
        for (int i = 0; i < size; i++) {
            ans_arr[i] = sharedPreferences.getString("ans_stat_" + i, null);
        }
        return ans_arr;
    }

    /**
     * store answer status of all slides
     *
     * @param arr array of answer status
     */
    public void set_USER_ANS_STATUS(String[] arr) {
        editor = sharedPreferences.edit();
        // arr must not be null. A shorter array leaves the higher ans_stat_ keys from an earlier
        // call in place, unread because size limits the loop. A null element passed to putString
        // removes that key, so it reads back as null.
        editor.putInt(KEY_USER_ANS_STATUS_SIZE, arr.length);
        for (int i = 0; i < arr.length; i++) {
            editor.putString("ans_stat_" + i, arr[i]);
        }
        editor.commit();
    }

    /**
     * Getting VIEW STATUS of the slides.
     *
     * @return viewed status of each slide, or null if none is stored
     */
    public Boolean[] get_VIEW_STATUS() {
        int size = sharedPreferences.getInt(KEY_SLIDE_VIEW_STATUS_SIZE, 0);
        // Size 0 gives null rather than an empty array, unlike get_USER_ANS_STATUS and
        // get_PROMOTED_GROUPS. An index with no stored flag reads as false, meaning not viewed.
        if (size != 0) {
            Boolean[] viewed_status = new Boolean[size];
            for (int i = 0; i < size; i++) {
                viewed_status[i] = sharedPreferences.getBoolean("view_stat_" + i, false);
            }
            return viewed_status;
        } else return null;
    }

    /**
     * Store viewed_status of slides and update the badge count
     *
     * @param viewed_status
     */
    public void set_VIEW_STATUS(Boolean[] viewed_status) {
        editor = sharedPreferences.edit();
        if (viewed_status != null) {
            // Only the size limits what is read back. When a shorter array replaces a longer one,
            // the higher view_stat_ keys stay stored but unread. For example, 5 slides followed by
            // 3 leaves view_stat_3 and view_stat_4 in place.
            editor.putInt(KEY_SLIDE_VIEW_STATUS_SIZE, viewed_status.length);
            for (int i = 0; i < viewed_status.length; i++) {
                // Each element is unboxed to boolean, so a null element throws
                // NullPointerException before commit and none of this call's edits are saved.
                editor.putBoolean("view_stat_" + i, viewed_status[i]);
            }
        } else {
            // A null array stores size 0. get_VIEW_STATUS then returns null and the badge count
            // becomes 0. Older view_stat_ keys remain but are no longer read.
            editor.putInt(KEY_SLIDE_VIEW_STATUS_SIZE, 0);
        }
        editor.commit();
        // Runs after commit so the recount sees the size and flags just written. Calling it before
        // the commit would count the previous array.
        set_BADGE_COUNT_FROM_VIEW_STATUS();
    }

    /**
     * Sets badge count to the number of slides not yet viewed
     */
    public void set_BADGE_COUNT_FROM_VIEW_STATUS() {
        // The badge count is the number of false flags; for example [true, false, false] gives 2.
        // No stored slides gives 0. This overwrites any value set through set_BADGE_COUNT.
        int size = sharedPreferences.getInt(KEY_SLIDE_VIEW_STATUS_SIZE, 0);
        int badgeCount = 0;
        if (size != 0) {
            Boolean[] viewed_status = get_VIEW_STATUS();
            if (viewed_status != null) {
                for (int i = 0; i < size; i++) {
                    // The array from get_VIEW_STATUS has the length read from the same size key,
                    // so i stays in range.
                    if (!viewed_status[i]) {//this slide is not viewed
                        ++badgeCount;
                    }
                }
            }
        }
        editor = sharedPreferences.edit();
        editor.putInt(KEY_BADGE_COUNT, badgeCount);
        editor.commit();
    }

    /**
     * OPENING ATTEMPT COUNT
     */
    public long get_OPENING_ATTEMPT_COUNT() {
        return sharedPreferences.getLong(KEY_OPENING_ATTEMPT_COUNT, PREF_INT_ERR);
    }

    /**
     * OPENING ATTEMPT COUNT
     *
     * @param oAttempt
     */
    public void set_OPENING_ATTEMPT_COUNT(long oAttempt) {
        editor = sharedPreferences.edit();
        //opening attempt count
        editor.putLong(KEY_OPENING_ATTEMPT_COUNT, oAttempt);
        editor.commit();
    }

    /**
     * Whether the token has been sent to the server
     *
     * @param is_sent_token_to_server
     */
    public void set_SENT_TOKEN_TO_SERVER(boolean is_sent_token_to_server) {
        editor = sharedPreferences.edit();
        // key value pair for sent token to server
        editor.putBoolean(KEY_SENT_TOKEN_TO_SERVER, is_sent_token_to_server);
        editor.commit();
    }

    /**
     * Whether the token has been sent to the server
     *
     * @return true if sent
     */
    public boolean get_SENT_TOKEN_TO_SERVER() {
        return sharedPreferences.getBoolean(KEY_SENT_TOKEN_TO_SERVER, PREF_BOOLEAN_ERR);
    }

    /**
     * GCM registration token
     *
     * @param token gcm token
     */
    public void set_GCM_REG_TOKEN(String token) {
        editor = sharedPreferences.edit();
        // key value pair for gcm token
        editor.putString(KEY_GCM_REG_TOKEN, token);
        editor.commit();
    }

    /**
     * GCM registration token
     *
     * @return gcm token
     */
    public String get_GCM_REG_TOKEN() {
        return sharedPreferences.getString(KEY_GCM_REG_TOKEN, PREF_STRING_ERR);
    }

    /**
     * Clearing all data from Shared Preference
     */

    public void clearpreference() {
        editor = sharedPreferences.edit();
        // Removes every key in this file, including ids, tokens, stats, stored arrays and their
        // sizes. Afterwards every getter returns its default.
        editor.clear();
        editor.commit();
    }

    /////BADGE COUNT
    public void set_BADGE_COUNT(int count) {
        editor = sharedPreferences.edit();
        editor.putInt(KEY_BADGE_COUNT, count);
        editor.commit();
    }

    public int get_BADGE_COUNT() {
        return sharedPreferences.getInt(KEY_BADGE_COUNT, PREF_INT_ERR);
    }

    /**
     * IS_FROM_HOME
     *
     * @param is_from_home true or false
     */
    public void set_IS_FROM_HOME(boolean is_from_home) {
        editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FROM_HOME, is_from_home);
        editor.commit();
    }

    /**
     * IS_FROM_HOME
     *
     * @return true or false
     */
    public boolean get_IS_FROM_HOME() {
        return sharedPreferences.getBoolean(KEY_IS_FROM_HOME, PREF_BOOLEAN_ERR);
    }
    /**
     * version number the app is to be updated to
     * @param newVN new version number
     */
    public void set_VN_TO_BE_UPDATED(int newVN) {
        editor = sharedPreferences.edit();
        editor.putInt(KEY_VN_TO_BE_UPDATED, newVN);
        editor.commit();
    }

    /**
     * version number the app is to be updated to
     * @return version number, defaults to the current app version
     */
    public int get_VN_TO_BE_UPDATED() {
        // With no target version stored, this returns the stored current version, so the two
        // compare equal. If neither is stored, both are 0.
        return sharedPreferences.getInt(KEY_VN_TO_BE_UPDATED, get_CURRENT_APP_VERSION());
    }
    /**
     * current page id
     * @param currPageId current page id
     */
    public void set_CURR_PAGE_ID(int currPageId){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_CURR_PAGE_ID, currPageId);
        editor.commit();
    }

    /**
     * current page id
     * @return current page id
     */
    public int get_CURR_PAGE_ID(){
        return sharedPreferences.getInt(KEY_CURR_PAGE_ID, PREF_INT_ERR);
    }
    /**
     * IS_FORCE_UPDATE
     * @param is_forced_update if user is to be forced to update his app
     */
    public void set_IS_FORCE_UPDATE(boolean is_forced_update) {
        editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FORCE_UPDATE, is_forced_update);
        editor.commit();
    }

    /**
     * IS_FORCE_UPDATE
     * @return force update
     */
    public boolean get_IS_FORCE_UPDATE() {
        return sharedPreferences.getBoolean(KEY_IS_FORCE_UPDATE, PREF_BOOLEAN_ERR);
    }


    /**
     * present app version is stored.
     * @param appVersion
     */
    public void set_CURRENT_APP_VERSION(int appVersion){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_CURRENT_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * get present version code of app
     */
    public int get_CURRENT_APP_VERSION(){
        return sharedPreferences.getInt(KEY_CURRENT_APP_VERSION, PREF_INT_ERR);
    }

    /**
     *
     * @return the title of the version update
     */
    public String get_VERSION_UPDATE_TITLE(){
        // This built-in title is returned until set_VERSION_UPDATE_TITLE stores one.
        return sharedPreferences.getString(KEY_VERSION_UPDATE_TITLE, "AhaGuru App - Update");
    }

    /**
     * sets the title string of the update dialog
     * @param title
     */
    public void set_VERSION_UPDATE_TITLE(String title){
        editor = sharedPreferences.edit();
        editor.putString(KEY_VERSION_UPDATE_TITLE, title);
        editor.commit();
    }

    /**
     *
     * @return message for update dialog version update
     */
    public String get_VERSION_UPDATE_MESSAGE(){
        // This built-in message is returned until set_VERSION_UPDATE_MESSAGE stores one.
        return sharedPreferences.getString(KEY_VERSION_UPDATE_MESSAGE, "New version is available on PlayStore. Please update.");
    }
    /**
     * sets the message string update dialog
     * @param message
     */
    public void set_VERSION_UPDATE_MESSAGE(String message){
        editor = sharedPreferences.edit();
        editor.putString(KEY_VERSION_UPDATE_MESSAGE, message);
        editor.commit();
    }

    /**
     * is completed for the day boolean
     * @return true or false
     */
    public boolean get_IS_COMPLETED_FOR_THE_DAY(){
        return sharedPreferences.getBoolean(KEY_IS_COMPLETED_FOR_THE_DAY, PREF_BOOLEAN_ERR);
    }

    /**
     * sets is completed for the day boolean true or false
     * @param is_completed
     */
    public void set_IS_COMPLETED_FOR_THE_DAY(boolean is_completed){
        editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_COMPLETED_FOR_THE_DAY, is_completed);
        editor.commit();
    }

    /**
     * is offline sync in progress boolean
     * @return true - if is in progress of syncing else false
     */
    public boolean get_IS_OFFLINE_SYNC_IN_PROGRESS(){
        return sharedPreferences.getBoolean(KEY_IS_OFFLINE_SYNC_IN_PROGRESS, PREF_BOOLEAN_ERR);
    }

    /**
     * sets is offline sync in progress boolean true or false
     * @param is_in_progress true - if is in progress of syncing else false
     */
    public void set_IS_OFFLINE_SYNC_IN_PROGRESS(boolean is_in_progress){
        editor = sharedPreferences.edit();
        editor.putBoolean(KEY_IS_OFFLINE_SYNC_IN_PROGRESS, is_in_progress);
        editor.commit();
    }

    /**
     * Method to clear number of aftd and their like counts locally.
     */
    public void clearAftdLikeCounts() {
        // Removes the like count, comment count and liked flag for every listed id, then the id
        // list itself, and leaves the count at 0. A duplicate id is simply removed twice.
        editor = sharedPreferences.edit();
        //number of aftd ids stored
        int no_of_aftd = sharedPreferences.getInt(KEY_NO_OF_AFTD, PREF_INT_ERR);
        for (int i = 0; i < no_of_aftd; i++) {
            //clear the like count for this aftdid
            int aftdid = sharedPreferences.getInt("aftd_id_" + i, PREF_INT_ERR);
            // Per-item keys are named by the aftd id, not by the index, so they are found through
            // the id stored at index i. Each commit saves the removals queued since the previous
            // one.
            editor.remove("aftd_likecount_" + aftdid).commit();
            //clear the comment count for this aftdid
            editor.remove("aftd_commentcount_" + aftdid).commit();
            //clear aftd is liked by_me
            editor.remove("aftd_is_liked_by_me_" + aftdid).commit();
            //clear the aftdid itself
            editor.remove("aftd_id_" + i).commit();
        }
        //initialise the no of aftds to zero
        editor.putInt(KEY_NO_OF_AFTD, 0).commit();
    }

    /**
     * create an empty array of aftd like count, comment count
     */
    public void initialise_AFTD_LIKECOUNT_ARRAYS() {
        editor = sharedPreferences.edit();
        //initialise number of aftd to zero
        editor.putInt(KEY_NO_OF_AFTD, 0);
        editor.commit();
    }

    /**
     * add an aftdid to the end of the array in SharedPref
     *
     * @param aftdId aftd id
     */
    public void add_AFTD_ID_TO_ARRAY(int aftdId) {
        editor = sharedPreferences.edit();
        //current number of aftd ids
        int no_of_aftd = sharedPreferences.getInt(KEY_NO_OF_AFTD, PREF_INT_ERR);
        editor.putInt("aftd_id_" + no_of_aftd, aftdId);
        editor.putInt(KEY_NO_OF_AFTD, no_of_aftd + 1);
        editor.commit();
    }

    /**
     * set like count for this aftdid
     *
     * @param aftdId aftd_id
     * @param cnt    like_count
     */
    public void set_AFTD_LIKECOUNT(int aftdId, int cnt) {
        editor = sharedPreferences.edit();
        editor.putInt("aftd_likecount_" + aftdId, cnt);
        editor.commit();
    }

    /**
     * @param aftdId aftd iD
     * @return like count
     */
    public int get_AFTD_LIKECOUNT(int aftdId) {
        return sharedPreferences.getInt("aftd_likecount_" + aftdId, PREF_INT_ERR);
    }

    /**
     * set the comment count for the aftd item
     *
     * @param aftdId aftd id
     * @param cnt    count
     */
    public void set_AFTD_COMMENTCOUNT(int aftdId, int cnt) {
        editor = sharedPreferences.edit();
        editor.putInt("aftd_commentcount_" + aftdId, cnt);
        editor.commit();
    }

    /**
     * Get Comment count
     *
     * @param aftdId id
     * @return count
     */
    public int get_AFTD_COMMENTCOUNT(int aftdId) {
        return sharedPreferences.getInt("aftd_commentcount_" + aftdId, PREF_INT_ERR);
    }

    /**
     * get whether the aftd is liked by me
     *
     * @param aftdid aftd id
     * @return true if liked
     */
    public boolean get_AFTD_IS_LIKED_BY_ME(int aftdid) {
        return sharedPreferences.getBoolean("aftd_is_liked_by_me_" + aftdid, false);
    }

    /**
     * Marks the aftd as liked by me
     *
     * @param aftdid id
     */
    public void set_AFTD_IS_LIKED_BY_ME(int aftdid) {
        editor = sharedPreferences.edit();
        // Only ever sets true. The flag returns to false only when clearAftdLikeCounts or
        // clearpreference removes it.
        editor.putBoolean("aftd_is_liked_by_me_" + aftdid, true);
        editor.commit();
    }

    /**
     * Promoted groups list
     *
     * @return int []
     */
    public int[] get_PROMOTED_GROUPS() {
        int size = sharedPreferences.getInt(KEY_PROMOTED_GROUPS_SIZE, 0);
        int[] promotedGroups = new int[size];
        for (int i = 0; i < size; i++) {
            // A missing entry reads as 0.
            promotedGroups[i] = sharedPreferences.getInt("promoted_groups_" + i, 0);
        }
        return promotedGroups;
    }


    /**
     * Adds the group id to the end of the promoted list
     *
     * @param groupId group id
     */
    public void add_TO_PROMOTED_GROUPS(int groupId) {
        editor = sharedPreferences.edit();
        // Uses the same append scheme as the aftd ids: size 2 writes promoted_groups_2 and sets
        // the size to 3. Duplicate group ids are kept.
        int i = sharedPreferences.getInt(KEY_PROMOTED_GROUPS_SIZE, 0);
        editor.putInt("promoted_groups_" + i, groupId);
        editor.putInt(KEY_PROMOTED_GROUPS_SIZE, i + 1);
        editor.commit();
    }

    /**
     * constant - MY_MODULES_LAST_SYNC_TIME -
     * Last Sync time of MyModules
     *
     * @return last sync time
     */
    public int get_MY_MODULES_LAST_SYNC_TIME() {
        return sharedPreferences.getInt(KEY_MY_MODULES_LAST_SYNC_TIME, PREF_INT_ERR);
    }

    /**
     * constant - MY_MODULES_LAST_SYNC_TIME -
     * Last Sync time of MyModules
     *
     * @param my_modules_last_synced_time time that is to be set as last synced
     */
    public void set_MY_MODULES_LAST_SYNC_TIME(int my_modules_last_synced_time) {
        editor = sharedPreferences.edit();
        //last synced time
        editor.putInt(KEY_MY_MODULES_LAST_SYNC_TIME, my_modules_last_synced_time);
        editor.commit();
    }

    /**
     * Gets the last selected standard in my modules page
     *
     * @return last selected class
     */
    public int get_MY_MODULES_SELECTED_CLASS() {
        // Returns -1, not 0, when no class has been selected yet.
        return sharedPreferences.getInt(KEY_MY_MODULES_SELECTED_CLASS, PREF_MODULE_STANDARD_ERR);
    }

    /**
     * Sets the last selected standard in my modules page
     *
     * @param value last selected module's standard
     */
    public void set_MY_MODULES_SELECTED_CLASS(int value) {
        editor = sharedPreferences.edit();
        editor.putInt(KEY_MY_MODULES_SELECTED_CLASS, value);
        editor.commit();
    }

    /**
     * constant - MY_LESSONS_LAST_SYNC_TIME -
     * Last Sync time of MyLessons
     *
     * @return last sync time
     */
    public long get_MY_LESSONS_LAST_SYNC_TIME() {
        // This sync time is a long, while the modules and school sync times are ints. Each key
        // must be written with the same type it is read with.
        return sharedPreferences.getLong(KEY_MY_LESSONS_LAST_SYNC_TIME, PREF_INT_ERR);
    }

    /**
     * constant - MY_LESSONS_LAST_SYNC_TIME -
     * Last Sync time of MyLessons
     *
     * @param last_synced_time time that is to be set as last synced
     */
    public void set_MY_LESSONS_LAST_SYNC_TIME(long last_synced_time) {
        editor = sharedPreferences.edit();
        //last synced time
        editor.putLong(KEY_MY_LESSONS_LAST_SYNC_TIME, last_synced_time);
        editor.commit();
    }
    /**
     * constant - SCHOOL_LESSONS_LAST_SYNC_TIME -
     * Last Sync time of school lessons
     * @return last sync time
     */
    public int get_SCHOOL_LESSONS_LAST_SYNC_TIME(){
        return sharedPreferences.getInt(KEY_SCHOOL_LESSONS_LAST_SYNC_TIME, PREF_INT_ERR);
    }

    /**
     * constant - SCHOOL_LESSONS_LAST_SYNC_TIME -
     * Last Sync time of school lessons
     * @param last_synced_time time that is to be set as last synced
     */
    public void set_SCHOOL_LESSONS_LAST_SYNC_TIME(int last_synced_time){
        editor = sharedPreferences.edit();
        //last synced time
        editor.putInt(KEY_SCHOOL_LESSONS_LAST_SYNC_TIME, last_synced_time);
        editor.commit();
    }

    /**
     * constant - MY_LESSONS_LAST_STORED_DEVICE_TIME -
     * Device time when MyLessons was last stored
     *
     * @return last stored device time
     */
    public long get_MY_LESSONS_LAST_STORED_DEVICE_TIME() {
        return sharedPreferences.getLong(KEY_MY_LESSONS_LAST_STORED_DEVICE_TIME, PREF_INT_ERR);
    }

    /**
     * constant - MY_LESSONS_LAST_STORED_DEVICE_TIME -
     * Device time when MyLessons was last stored
     *
     * @param last_synced_time device time that is to be set
     */
    public void set_MY_LESSONS_LAST_STORED_DEVICE_TIME(long last_synced_time) {
        editor = sharedPreferences.edit();
        //last stored device time
        editor.putLong(KEY_MY_LESSONS_LAST_STORED_DEVICE_TIME, last_synced_time);
        editor.commit();
    }

    /**
     * get pending feedback course id.
     * @return course id
     */
    public int get_PENDING_FEEDBACK_COURSEID(){
        return sharedPreferences.getInt(KEY_PENDING_FEEDBACK_COURSEID, PREF_INT_ERR);
    }

    /**
     * set pending feedback course id.
     * @param value
     */
    public void set_PENDING_FEEDBACK_COURSEID(int value){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_PENDING_FEEDBACK_COURSEID, value);
        editor.commit();
    }

    /**
     * get pending feedback lesson id.
     * @return lesson id
     */
    public int get_PENDING_FEEDBACK_LESSONID(){
        return sharedPreferences.getInt(KEY_PENDING_FEEDBACK_LESSONID, PREF_INT_ERR);
    }

    /**
     * set pending feedback lesson id.
     * @param value
     */
    public void set_PENDING_FEEDBACK_LESSONID(int value){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_PENDING_FEEDBACK_LESSONID, value);
        editor.commit();
    }

    /**
     * get pending feedback free lesson id.
     * @return free lesson id
     */
    public int get_PENDING_FEEDBACK_FREE_LESSONID(){
        return sharedPreferences.getInt(KEY_PENDING_FEEDBACK_FREE_LESSONID, PREF_INT_ERR);
    }

    /**
     * set pending feedback free lesson id.
     * @param value
     */
    public void set_PENDING_FEEDBACK_FREE_LESSONID(int value){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_PENDING_FEEDBACK_FREE_LESSONID, value);
        editor.commit();
    }

    /**
     * get pending feedback form id.
     * @return form id
     */
    public int get_PENDING_FEEDBACK_FORMID(){
        return sharedPreferences.getInt(KEY_PENDING_FEEDBACK_FORMID, PREF_INT_ERR);
    }

    /**
     * set pending feedback form id.
     * @param value
     */
    public void set_PENDING_FEEDBACK_FORMID(int value){
        editor = sharedPreferences.edit();
        editor.putInt(KEY_PENDING_FEEDBACK_FORMID, value);
        editor.commit();
    }

    /**
     * @return aws access key
     */
    public String get_AWS_ACCESS_KEY(){
        // Defaults to the empty string rather than PREF_STRING_ERR, as do the secret key and
        // YouTube key getters.
        return sharedPreferences.getString(KEY_AWS_ACCESS_KEY, "");
    }

    /**
     * @param value aws access key
     */
    public void set_AWS_ACCESS_KEY(String value){
        editor = sharedPreferences.edit();
        editor.putString(KEY_AWS_ACCESS_KEY, value);
        editor.commit();
    }

    /**
     * @return aws secret key
     */
    public String get_AWS_SECRET_KEY(){
        return sharedPreferences.getString(KEY_AWS_SECRET_KEY, "");
    }

    /**
     * @param value aws secret key
     */
    public void set_AWS_SECRET_KEY(String value){
        editor = sharedPreferences.edit();
        editor.putString(KEY_AWS_SECRET_KEY, value);
        editor.commit();
    }

    public String get_YOUTUBE_KEY(){
        return sharedPreferences.getString(KEY_YOUTUBE_KEY, "");
    }

    public void set_YOUTUBE_KEY(String value){
        editor =sharedPreferences.edit();
        editor.putString(KEY_YOUTUBE_KEY,value);
        editor.commit();
    }

    public  void clear_PROMOTED_GROUPS(){

        editor = sharedPreferences.edit();

        // The old size is read first so the indexed keys can be found and removed before the size
        // is reset.
        int size = sharedPreferences.getInt(KEY_PROMOTED_GROUPS_SIZE, 0);

        for (int i = 0; i < size; i++) {
            // Each commit saves the removals queued so far; the final commit saves the size of 0.
            editor.remove("promoted_groups_" + i).commit();
        }
        editor.putInt(KEY_PROMOTED_GROUPS_SIZE, 0);
        editor.commit();
    }
}
