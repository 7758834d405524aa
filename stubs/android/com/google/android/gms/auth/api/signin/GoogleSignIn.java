// Stand-in for Google Sign-In, which can't run here (no Play services and no Google accounts): the
// account comes from the stand-in AccountPickerActivity, which also remembers it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String PREFS = "google_sign_in_standin";
    static final String NAME = "name";
    static final String EMAIL = "email";
    static final String PHOTO_URL = "photo_url";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /**
     * Options are ignored in this stub, unlike Google Sign-In, whose client asks for the scopes,
     * ID token and e-mail that the options name.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String email = prefs.getString(EMAIL, null);
        return email == null ? null
                : new GoogleSignInAccount(prefs.getString(NAME, null), email, prefs.getString(PHOTO_URL, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EMAIL);
        if (email == null || email.isEmpty()) return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra(NAME), email, data.getStringExtra(PHOTO_URL)));
    }
}
