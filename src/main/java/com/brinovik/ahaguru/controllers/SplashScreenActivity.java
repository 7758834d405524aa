/*
 * Routes the launch on the stored user token, then closes itself.
 */
package com.brinovik.ahaguru.controllers;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.SignInActivity;
import com.brinovik.ahaguru.featured.FeaturedHomeActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

/**
 * The launcher: opens the sign-in screen when no user is signed in, else the home screen.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A token read as "NO_PREF" counts as no signed-in user.
        if ("NO_PREF".equals(new SharedPreferenceHelper(this).get_USER_TOKEN())) {
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            startActivity(new Intent(this, FeaturedHomeActivity.class));
        }
        // Finishing keeps Back on the next screen from returning to this one.
        finish();
    }
}
