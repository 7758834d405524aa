package com.brinovik.group.home;

import android.os.Bundle;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.post.PostlistFragment;

/**
 * Activity class for a member's group page. Shows the post list
 * fragment with the extras passed to this activity.
 */
public class MemberDetailActivity extends MixpanelActivity {

    private int groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_member_page);

        // pass the intent extras on to the post list
        Bundle extras = getIntent().getExtras();
        PostlistFragment fragment = new PostlistFragment();
        GroupCommon.putDebugLog("mda-id - "+extras.getInt("group_id")+":"+extras.getInt("my_role"));

        // The whole extras bundle is passed on, so the fragment reads the same "group_id" and
        // "my_role" keys the caller set.
        fragment.setArguments(extras);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would show a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
