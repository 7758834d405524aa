// Stand-in for the Firebase Crashlytics SDK, which can't run here: it needs a Firebase project and
// Google's servers. Keys stay in memory; logs and exceptions go to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final Map<String, String> keys = new HashMap<>();
    private boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUserId(String id) {
        setCustomKey("userId", id);
    }

    public synchronized void setCustomKey(String key, String value) {
        if (enabled) keys.put(key, value);
    }

    public void log(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public synchronized void recordException(Throwable t) {
        if (enabled) Log.w(TAG, "non-fatal " + keys, t);
    }
}
