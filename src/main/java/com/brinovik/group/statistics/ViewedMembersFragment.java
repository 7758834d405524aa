/*
 * Shows which users viewed a group post. The post and group ids come from the hosting activity's
 * intent extras. Any list already cached in the local database is shown first, and then the server
 * is asked for the current viewers. A non-empty reply is written to the database and the list is
 * reloaded from there, so the adapter is always fed from storage. The empty-view text doubles as a
 * status line while the request runs and after it ends.
 */
package com.brinovik.group.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.GetViewedUsersResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewedMembersFragment extends Fragment {
    private ViewedMembersAdapter adapter;
    private ListView listView;
    private TextView emptyTextview = null;
    private String id = null;
    private Context mContext;
    private GroupDatabaseManager groupDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    /**
     * Holds whatever getListFromDB last read, and refreshList receives it directly.
     */
    private ArrayList<Integer> userList = new ArrayList<>();
    /**
     * Stays -1 until setupActionBar reads the group id from the intent extras.
     */
    private int mGroupId = -1;

    //Action Bar
    private TextView actionbarTitle;
    private ImageView actionbarLeft;
    private ImageView actionbarRight;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.group_fragment_member_response, container, false);
        // The host activity is later cast to Activity for finish() and the intent extras, so the
        // fragment must be attached to an Activity.
        mContext = getActivity();

        // Besides the toolbar, this call wires the list and starts both the cached and the network
        // load.
        setupActionBar(view);

        return view;
    }

    private void setupActionBar(View view) {
        actionbarTitle = (TextView) view.findViewById(R.id.action_title);
        actionbarLeft = (ImageView) view.findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView) view.findViewById(R.id.action_right_icon);

        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) mContext).finish();
            }
        });

        actionbarTitle.setText("Viewed Users");

        emptyTextview = (TextView) view.findViewById(R.id.emptyText);

        groupDatabaseManager = new GroupDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        listView = (ListView) view.findViewById(R.id.conversation_list);
        // The empty view is visible while the adapter has no rows, so its text shows progress
        // until data arrives.
        listView.setEmptyView(emptyTextview);
        emptyTextview.setText("Fetching viewed members");

        // Arguments are read from the activity's intent rather than from fragment arguments, and
        // getInt returns 0 for a missing key.
        Bundle b = ((Activity) mContext).getIntent().getExtras();

        int postId = b.getInt("post_id");
        mGroupId = b.getInt("group_id");

        // Cached rows are shown before the network call so the screen isn't blank while it runs.
        getListFromDB(postId);

        getViewedUsers(mContext, mGroupId, postId);


        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle);

        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), emptyTextview);
    }

    private void refreshList(ArrayList<Integer> userList) {
        // A new adapter is built on every refresh instead of the old one being updated.
        adapter = new ViewedMembersAdapter(mContext, R.layout.group_row_member_response, userList);
        listView.setAdapter(adapter);
    }

    private void getListFromDB(int postId) {
        userList = groupDatabaseManager.getViewedMemberListFromDB(postId);

        // A null or empty result leaves any adapter already set in place, so an earlier list stays
        // on screen.
        if (null != userList && userList.size() > 0) {
            refreshList(userList);
        }
    }

    public void getViewedUsers(final Context context, int groupId, final int postId) {

        // Covers callers that invoke this before setupActionBar has created the helpers, using the
        // given context instead.
        if (null == groupDatabaseManager) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }
        if (NetworkConnectionDetector.isConnected(context)) {
            Call<GetViewedUsersResponse> callback = AhaguruApp.getGroupRestClient().getRestService()
                    .getViewedUsers(mSharedPreferenceHelper.get_USER_TOKEN(), postId, groupId);

            callback.enqueue(new Callback<GetViewedUsersResponse>() {
                @Override
                public void onResponse(Call<GetViewedUsersResponse> call, Response<GetViewedUsersResponse> response) {
                    GroupCommon.putDebugLog("Success");

                    // Set before the body is checked, so any response replaces the fetching text
                    // even when no rows are shown.
                    emptyTextview.setText("No members found");
                    if (null != response && null != response.body()) {
                        if (200 == response.body().getStatus()) {

                            // An empty user list skips the database write, so viewers cached
                            // earlier stay in storage and on screen.
                            if (null != response.body().getUsers() && 0 < response.body().getUsers().size()) {
                                groupDatabaseManager.updateViewedMembersList(postId, response.body());
                                getListFromDB(postId);
                            }

                        } else if (401 == response.body().getStatus()) {
                            // Session expired: wipe local data and send the user back to login
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            // loadLogin runs only for an Activity context, and otherwise local
                            // data is still cleared but no navigation happens.
                            if (context instanceof Activity) {

                                GroupCommon.loadLogin(context);
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<GetViewedUsersResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getViewedUsers api failure: "+t.getMessage());
                    // Only the status text changes, and any rows loaded from the cache remain.
                    emptyTextview.setText("Failed to fetch member list");

                }
            });

        } else {
            // Offline, no request is made, and cached rows loaded earlier stay visible.
            GroupCommon.showToast(mContext, "Check the network connection.");
            emptyTextview.setText("Check the network connection.");
        }

    }

}
