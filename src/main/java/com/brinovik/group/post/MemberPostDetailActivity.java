package com.brinovik.group.post;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.brinovik.ahaguru.R;

/**
 * Hosts MemberPostDetailActivityFragment, which reads post_id, group_id and my_role from this
 * activity's extras. R.id.container takes the zoomed image of a tapped picture.
 */
public class MemberPostDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_post_detail);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.post_detail_container, new MemberPostDetailActivityFragment()).commit();
        }
        // The zoomed image lives in R.id.container on the back stack; hide the container once it is popped.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    findViewById(R.id.container).setVisibility(View.GONE);
                }
            }
        });
    }
}
