// Stand-in for the Facebook SDK's app-events logger, which can't run here (no Facebook servers):
// activating the app only writes a log line.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
