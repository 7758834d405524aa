package com.brinovik.group.createpost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;

/**
 * Hosts NewPostActivityFragment, which reads this activity's extras (type, group_id, my_role,
 * quiz_type) and sets its result. Back goes through the fragment's discard prompt.
 */
public class NewPostActivity extends AppCompatActivity {

    private NewPostActivityFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_new_post);
        if (savedInstanceState == null) {
            fragment = new NewPostActivityFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.new_post_container, fragment).commit();
        } else {
            fragment = (NewPostActivityFragment) getSupportFragmentManager().findFragmentById(R.id.new_post_container);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
