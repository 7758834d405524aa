/*
 * Shows one group as two tabs, posts and members, for the group id and role read from the
 * launching intent. Both values are passed on to the tab fragments through ManagerTabAdapter. Tab
 * dirty flags are recomputed from the group's unread counts in the local database when the
 * activity resumes, when a page is selected, and when a "gcm_receiver" broadcast arrives while the
 * screen is in front. On the posts tab, back presses go to the post fragment first.
 */
package com.brinovik.group.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.localstorage.AccountManager;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.post.PostlistFragment;
import com.brinovik.group.slidingtab.CustomSlidingTabLayout;

import java.util.ArrayList;

/**
 * Activity class for holding tabbed fragments for post and members
 */
public class ManagerDetailActivity extends MixpanelActivity {

    // Declare Variables
    private ProgressBar loader = null;
    private ViewPager pager;
    private CustomSlidingTabLayout tabs;

    private ImageView actionbarLeft;
    private ImageView actionbarRight;
    private TextView actionbarTitle;

    private ManagerTabAdapter adapter = null;
    private AccountManager accountManager;
    private GroupDatabaseManager groupDatabaseManager = null;

    // group id of this activity
    private int groupId;
    private ArrayList<String> items = null;

    // store user's role (owner/ admin)
    private int m_myRole = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activity_manager_main);

        pager = (ViewPager) findViewById(R.id.pager);
        tabs = (CustomSlidingTabLayout) findViewById(R.id.tabs);

        loader = (ProgressBar) findViewById(R.id.loader);

        Bundle bundle = getIntent().getExtras();
        // group_id and my_role come from the launching intent and reach both tabs unchanged.
        groupId = bundle.getInt("group_id");
        m_myRole = bundle.getInt("my_role");
        Common.putDebugLog("m_myRole in mgrdetailactivity:"+m_myRole);

        groupDatabaseManager = new GroupDatabaseManager(this);

        setupActionBar();

        // Spread the tabs evenly
        tabs.setDistributeEvenly(true);
        // Setting Custom Color for the Scroll bar indicator of the Tab View
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabs.setCustomTabView(R.layout.group_tab_custom_layout, R.id.tab_textview);
        tabs.setBackgroundColor(getResources().getColor(R.color.primary));

        View view = tabs.getChildAt(0);

        // Creating the ManagerTabAdapter holding the post and member tabs
        adapter = new ManagerTabAdapter(getSupportFragmentManager(), groupId, m_myRole);

        // Assigning the adapter to the ViewPager
        pager.setAdapter(adapter);

        // Assigning the ViewPager View and pass it to the tabs
        tabs.setViewPager(pager);

        // The screen opens on the posts tab, index 0.
        pager.setCurrentItem(0);

        // Selecting the members tab (index 1) also clears the group's new-member flag in the
        // database.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // set the dirty flag
                checkDirtyFlags();
                // set member tab selected
                if(i == 1) {
                    groupDatabaseManager.resetNewMemberFlag(groupId);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onPause, so broadcasts
        // refresh flags only while the screen is in front and each register has its matching
        // unregister.
        registerReceiver(mGCMReceiver, new IntentFilter("gcm_receiver"));

        // refresh the dirty flags of the tabs
        checkDirtyFlags();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mGCMReceiver);
    }

    /**
     * On each broadcast, clears the group notifications and re-reads the unread counts so the tab
     * dots match the database.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            GroupCommon.putDebugLog("GCM onReceive");

            GroupCommon.clearGroupNotification(context);

            checkDirtyFlags();
        }

    };

    /**
     * On the posts tab, the back press goes to PostlistFragment, which decides whether to leave.
     * If fetching or casting the fragment fails, the default back handling runs instead.
     */
    @Override
    public void onBackPressed() {
        // check if the post tab is selected
        if (pager != null && pager.getCurrentItem()==0) {
            // call the post fragment onbackpressed function
            try {
                PostlistFragment f = (PostlistFragment) adapter.getItem(0);
                f.onBackPressed();
            } catch (Exception e) {
                super.onBackPressed();
                e.printStackTrace();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the group fresh from the database on each call. Tab 0 is flagged when new posts plus
     * new responses/comments exceed zero, e.g. 0 + 3 = 3 sets it and 0 + 0 clears it. Tab 1 is
     * flagged only by a new-member count above zero.
     */
    public void checkDirtyFlags() {

        if(groupDatabaseManager != null) {
            Group dbItem = groupDatabaseManager.getGroup(groupId);
            // check for new posts and responses

            long totalCount = dbItem.getNewPostCount()+dbItem.getNewResponseAndCommentCount();
            if (totalCount > 0) {
                tabs.setDirtyFlag(0);
            } else {
                tabs.clearDirtyFlag(0);
            }

            // check for new members joined this group
            Common.putDebugLog("Group NewMemCount: " + dbItem.getNewMemberCount());
            if (dbItem.getNewMemberCount() > 0) {
                tabs.setDirtyFlag(1);
            } else {
                tabs.clearDirtyFlag(1);
            }
        }
    }

    /**
     * Public so that fragments hosted here can switch tabs; ids 0 and 1 are the two pages.
     */
    public void selectTab(int id) {
        if(pager != null) {
            pager.setCurrentItem(id);
        }
    }

    private void setupActionBar() {

        actionbarTitle = (TextView) findViewById(R.id.action_title);
        actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView) findViewById(R.id.action_right_icon);

        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);

        // The back icon goes through onBackPressed, so it follows the same posts-tab handling as
        // the system back key.
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The title is the database copy of the group name, read once at creation.
        actionbarTitle.setText(""+groupDatabaseManager.getGroupName(groupId));

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), actionbarTitle);
    }
}
