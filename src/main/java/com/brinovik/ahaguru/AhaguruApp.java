/*
 * Sets up process-wide services when the app starts: it turns on crash reporting, starts the
 * social SDK and its app-event logging, tags crash reports with the stored user's identity, and
 * then creates one REST client per feature area. The clients live in static fields and are read
 * through static getters, so code that calls a getter before onCreate has run gets null.
 * attachBaseContext installs multidex, and the platform calls it before onCreate.
 */
package com.brinovik.ahaguru;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AhaguruApp extends Application {
    private static com.brinovik.ahaguru.api.RestClient restClient;
    private static com.brinovik.group.api.RestClient groupRestClient;
    private static com.brinovik.webinapp.api.RestClient webInAppRestClient;
    private static com.brinovik.modules.api.RestClient moduleRestClient;
    private static com.brinovik.lesson.api.RestClient lessonRestClient;
    private static com.brinovik.schoollesson.api.RestClient schoolLessonRestClient;

    /**
     * Built in onCreate before logUser runs, because logUser reads the stored user fields through
     * it.
     */
    private SharedPreferenceHelper sharedPreferenceHelper ;

    public static com.brinovik.ahaguru.api.RestClient getRestClient() {
        return restClient;
    }
    public static com.brinovik.group.api.RestClient getGroupRestClient() {
        return groupRestClient;
    }
    public static com.brinovik.modules.api.RestClient getModuleRestClient() {return moduleRestClient;}
    public static com.brinovik.lesson.api.RestClient getLessonRestClient() {return lessonRestClient;}
    public static com.brinovik.webinapp.api.RestClient getWebInAppRestClient() {return webInAppRestClient;}
    public static com.brinovik.schoollesson.api.RestClient getSchoolLessonRestClient() {return schoolLessonRestClient;}

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferenceHelper = new SharedPreferenceHelper(this.getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Runs after the helper exists and after collection is enabled, so the user id and keys
        // are attached to reports from this process.
        logUser();
        // Each client is built once per process, and the getters above return these same instances
        // to every caller.
        restClient = new com.brinovik.ahaguru.api.RestClient();
        groupRestClient = new com.brinovik.group.api.RestClient();
        moduleRestClient = new com.brinovik.modules.api.RestClient();
        lessonRestClient = new com.brinovik.lesson.api.RestClient();
        webInAppRestClient = new com.brinovik.webinapp.api.RestClient();
        schoolLessonRestClient = new com.brinovik.schoollesson.api.RestClient();

    }

    private void logUser() {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // The stored subscription id becomes the crash-report user id, and the handle and name are
        // added as custom keys.
        instance.setUserId(sharedPreferenceHelper.get_USER_SUBSCRIPTION_ID());
        instance.setCustomKey("Email", sharedPreferenceHelper.get_USER_HANDLE());
        instance.setCustomKey("UserName", sharedPreferenceHelper.get_USER_NAME());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because attachBaseContext runs before onCreate, so the extra dex files
        // are loaded before the code above needs them.
        MultiDex.install(this);
    }
}
