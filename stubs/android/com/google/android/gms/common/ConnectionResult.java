// Stand-in for Google Play services' ConnectionResult, which can't be had here (no Play services):
// the status code constant the app compares with.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
