// Stand-in for Google Sign-In's client, which can't run here (no Play services): the sign-in
// intent opens the stand-in AccountPickerActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, AccountPickerActivity.class);
    }
}
