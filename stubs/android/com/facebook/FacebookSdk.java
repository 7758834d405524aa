// Stand-in for the Facebook Android SDK, which can't run here: it needs a Facebook app id and
// Facebook's servers. Initialising only writes a log line.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
