/*
 * Supplies the two pages of the group screen, posts at 0 and members at 1. Each page is created
 * once and given the same group_id and my_role arguments.
 */
package com.brinovik.group.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brinovik.group.member.MemberlistFragment;
import com.brinovik.group.post.PostlistFragment;

/**
 * Tabbed view adapter class for manager profile
 * 1. Posts
 * 2. Members
 */

public class ManagerTabAdapter extends FragmentPagerAdapter {

    private String[] tabs;
    private PostlistFragment frag1 = null;
    private MemberlistFragment frag2 = null;
    private int groupId;
    private int m_myRole = 0;

    /**
     * Page titles and the page count both come from the tabs array, so its order must match the
     * cases in getItem.
     */
    public ManagerTabAdapter(FragmentManager fm, int groupId, int role) {

        super(fm);
        this.groupId = groupId;
        this.m_myRole = role;
        // Creating an array of Tabs to be passed to SlidingTabsBasicFragment
        tabs = new String[] { "Posts", "Members"};

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    /**
     * Caching each fragment makes getItem return the same instance every time, which
     * ManagerDetailActivity relies on when it fetches page 0 for back handling. Positions above 1
     * return null, but getCount keeps the pager to two pages.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Creating fragment object only for the first time for efficient management
                if (frag1 == null) {
                    frag1 = new PostlistFragment();
                    Bundle args = new Bundle();
                    args.putInt("group_id", groupId);
                    args.putInt("my_role", m_myRole);
                    frag1.setArguments(args);
                }
                return frag1;
            case 1:
                if (frag2 == null) {
                    frag2 = new MemberlistFragment();
                    Bundle args = new Bundle();
                    args.putInt("group_id", groupId);
                    args.putInt("my_role", m_myRole);
                    frag2.setArguments(args);
                }
                return frag2;
        }
        return null;

    }

    @Override
    public int getCount() {
        return tabs.length;
    }

}
