/*
 * Shows one group's members in a pull-to-refresh list, lets the current user share an invite with
 * the group code, and lets users with role 1 or 2 change other members' roles or remove them
 * through chained dialogs. Members are read from the local group database, ordered by sortMembers
 * and shown through a freshly built MemberAdapter. A server sync in getGroupUsers writes the
 * returned members into that database and then re-reads it, rather than showing the response
 * directly. Role changes and removals go to the server first, and only the returned status decides
 * what changes in the database and the adapter. While resumed, the fragment listens for
 * "gcm_receiver" broadcasts, re-checks page access and reloads the list from the database.
 */
package com.brinovik.group.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.FloatingActionButton;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.GetGroupUserAPIResponse;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.Member;
import com.brinovik.group.groupmodel.SendReadReceiptAPIResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberlistFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener
{
    private ListView memberList = null;
    private Context mContext;
    private MemberAdapter adapter = null;
    private ArrayList<Member> items = null;
    TextView emptyText = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private GroupDatabaseManager groupDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    private int groupId = -1;
    /**
     * The current user's role in this group, taken from the "my_role" argument; values 1 and 2
     * enable the invite text and the long-press actions.
     */
    private int m_myRole = 0;
    /**
     * The role held when the page opened, kept apart from m_myRole so isPageAccessible can compare
     * it with the role stored later in the database.
     */
    private int entryRole = 0;
    private FloatingActionButton addNewMember = null;
    /**
     * Scroll state of the list, saved in onPause and restored after each adapter rebuild in
     * refreshUI, so a reload keeps the user's position.
     */
    private Parcelable state = null;
    /**
     * Shared by removeUser and updateUserRole; each call replaces it, and their callbacks dismiss
     * whichever progress dialog is current.
     */
    private ProgressDialog dialog = null;
    /**
     * customDialog shows the two-option action list; the other three are confirmation dialogs
     * whose confirm listener receives the user id given to showDialog.
     */
    private CustomDialog customDialog = null;
    private CustomDialog promoteDialog = null;
    private CustomDialog demoteDialog = null;
    private CustomDialog removeUserDialog = null;
    /**
     * dialogList and listDrawbles are parallel: index 0 is promote and index 1 is remove, matching
     * the positions handled in onDialogListSelected.
     */
    private CharSequence dialogList[] = {"Promote as Manager", "Remove Member"};
    private int listDrawbles[] = {R.mipmap.ic_school_grey, R.mipmap.ic_dialog_delete};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.group_fragment_member, container, false);

        // The host activity, used for dialogs, toasts, receiver registration and the later casts
        // to Activity.
        mContext = getActivity();

        memberList = (ListView) v.findViewById(R.id.member_list_view);
        emptyText = (TextView)v.findViewById(R.id.emptyText);
        addNewMember = (FloatingActionButton) v.findViewById(R.id.menu_add_new_member);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        groupDatabaseManager = new GroupDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        customDialog = new CustomDialog();
        promoteDialog = new CustomDialog();
        demoteDialog = new CustomDialog();
        removeUserDialog = new CustomDialog();

        onCreateSwipeToRefresh(swipeRefreshLayout);

        items = new ArrayList<>();

        GroupCommon.putDebugLog("message frag oncreate");
        // The fragment must be created with arguments holding group_id and my_role; both ids are
        // read once here.
        Bundle bundle = this.getArguments();
        groupId = bundle.getInt("group_id");
        m_myRole =  bundle.getInt("my_role");
        entryRole = m_myRole;

        addNewMember.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The group is looked up at click time, so the share text uses the stored name and
                // code. For role 2 the text also names the owner looked up from the database; for
                // any other role the click does nothing.
                Group group = groupDatabaseManager.getGroup(groupId);
                if(m_myRole == 1)
                {
                    GroupCommon.shareText(mContext, "Hi!  Join " + group.getGroup_name() + ", the group that I manage on AhaGuru App. Use the code below to join my group." +
                            "\n\nMy group code:  " + group.getGroup_code() + "\n\nThanks.\n" + mSharedPreferenceHelper.get_USER_NAME() + "\n\nDownload AhaGuru mobile app from playstore.\nhttps://play.google.com/store/apps/details?id="+mContext.getPackageName(), "Ahaguru Group Code");
                }
                else if(m_myRole == 2)
                {
                    GroupCommon.shareText(mContext, "Hi!  Join " + group.getGroup_name() + ", the group that " + groupDatabaseManager.getMemberNameFromDB(group.getOwnerID()) + " and I manage on AhaGuru App. Use the code below to join my group." +
                            "\n\nMy group code:  " + group.getGroup_code() + "\n\nThanks.\n" + mSharedPreferenceHelper.get_USER_NAME() + "\n\nDownload AhaGuru mobile app from playstore.\nhttps://play.google.com/store/apps/details?id=" +mContext.getPackageName(), "Ahaguru Group Code");
                }
            }
        });

        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Actions apply only to another user whose membership status is 1. Role 1 on a
                // role 3 row gets the promote/remove list, role 1 on a role 2 row gets a demote
                // confirmation, and role 2 on a role 3 row gets a remove confirmation. Role 2 on
                // their own row may demote themselves. Every other case does nothing, yet true is
                // still returned, so the long press is always consumed.
                if(items.get(position).getUser_id() != mSharedPreferenceHelper.get_USER_ID() && items.get(position).getMembershipStatus() == 1)
                {
                    if(m_myRole == 1 && items.get(position).getUserRole() == 3)
                    {
                        // The row position is passed as the list dialog's data value; it comes
                        // back as dataType in onDialogListSelected, where it indexes items again.
                        customDialog.showListDialog(mContext, position, dialogList, listDrawbles, null);
                    }
                    else if(m_myRole == 1 && items.get(position).getUserRole() == 2)
                    {
                        demoteDialog.showDialog(mContext, "", "Demote " + items.get(position).getUser_name() + " to Member?", items.get(position).getUser_id());
                    }
                    else if(m_myRole == 2 && items.get(position).getUserRole() == 3)
                    {
                        removeUserDialog.showDialog(mContext, "", "Remove " + items.get(position).getUser_name() + " from this group?", items.get(position).getUser_id());
                    }
                }
                else if(m_myRole == 2 && items.get(position).getUser_id() == mSharedPreferenceHelper.get_USER_ID())
                {
                    demoteDialog.showDialog(mContext, "", "Do you want to demote yourself to Member in this group?", items.get(position).getUser_id());
                }
                return true;
            }
        });

        customDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener()
        {
            @Override
            public void onDialogListSelected(int position, int dataType, ArrayList<Integer> selectedItems)
            {
                // position is the index chosen in dialogList, and dataType is the row position
                // passed when the list was shown.
                if(position == 0)
                {
                    promoteDialog.showDialog(mContext, "", "Promote " + items.get(dataType).getUser_name() + " as Manager?", items.get(dataType).getUser_id());
                }
                else if(position == 1)
                {
                    removeUserDialog.showDialog(mContext, "", "Remove " + items.get(dataType).getUser_name() + " from this group?", items.get(dataType).getUser_id());
                }
            }
        });

        promoteDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener()
        {
            @Override
            public void onConfirmClicked(int userID)
            {
                GroupCommon.putDebugLog("promoteDialog - onConfirmClicked " + userID);
                // Promotion sends role 2; updateUserRole decides from the user id whether the
                // change targets the current user.
                updateUserRole(mContext, groupId, userID, 2);
            }
        });

        demoteDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener()
        {
            @Override
            public void onConfirmClicked(int userID)
            {
                GroupCommon.putDebugLog("demoteDialog - onConfirmClicked " + userID);
                // Demotion sends role 3, both for another manager and for the current user
                // demoting themselves.
                updateUserRole(mContext, groupId, userID, 3);
            }
        });

        removeUserDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener()
        {
            @Override
            public void onConfirmClicked(int userID)
            {
                GroupCommon.putDebugLog("removeUserDialog - onConfirmClicked " + userID);
                // Removal confirms with the member's user id and goes straight to the server
                // request.
                removeUser(mContext, groupId, userID);
            }
        });

        return v;
    }

    @Override
    public void onResume()
    {
        // The version check and notification clearing run on every return to the page, before the
        // access check.
        Common.checkApplicationVersion(mContext);
        GroupCommon.clearGroupNotification(mContext);
        Group group = groupDatabaseManager.getGroup(groupId);
        // If the stored membership status or role no longer allows this page relative to
        // entryRole, the activity closes. Otherwise the cached list is shown first, then a sync
        // runs with 0 as the id to ignore. The receiver is registered only on this branch and
        // unregistered in onPause, so broadcasts reach only a visible page.
        if(!GroupCommon.isPageAccessible(group.getMembershipStatus(), group.getMyRole(), entryRole))
        {
            ((Activity)mContext).finish();
        }
        else
        {
            getAllMembers();
            getGroupUsers(groupId , mContext, false, 0);
            mContext.registerReceiver(mGCMReceiver, new IntentFilter("gcm_receiver"));
        }
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saved before the receiver is removed, so the next refreshUI can restore the scroll
        // position.
        state = memberList.onSaveInstanceState();
        if(mGCMReceiver != null)
        {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as after onResume closed the page without registering it; that exception
            // is swallowed here.
            try
            {
                mContext.unregisterReceiver(mGCMReceiver);
            }
            catch (Exception e)
            {

            }
        }
    }

    private void onCreateSwipeToRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        // The fragment itself handles the pull gesture through onRefresh; the four colours cycle
        // in the spinner.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.primary,
                R.color.batch_green,
                R.color.ag_bg_pending,
                R.color.red);
    }

    private void refreshUI(ArrayList<Member> memberList)
    {
        // A null or empty list only shows the empty text and leaves any existing adapter in place.
        // Otherwise a new adapter is built on every call, and the saved scroll state is reapplied
        // to it.
        if(memberList == null || (memberList != null && memberList.size() == 0))
        {
            emptyText.setVisibility(View.VISIBLE);
        }
        else if(memberList != null && memberList.size() >= 1)
        {
            emptyText.setVisibility(View.GONE);

            adapter = new MemberAdapter(mContext, R.layout.group_row_member, memberList, groupId);
            this.memberList.setAdapter(adapter);
            if(state != null)
            {
                this.memberList.onRestoreInstanceState(state);
            }
        }
    }
    private void getAllMembers()
    {
        // Replaces items with the database rows, so the long-press handlers index the same sorted
        // list the adapter shows. refreshUI is reached only when at least one member exists.
        items = groupDatabaseManager.getMembersOfGroupFromDB(groupId);
        if(items != null)
        {
            items = sortMembers(items);
        }
        if(items != null && items.size() > 0)
        {
            refreshUI(items);
        }
    }

    private ArrayList<Member> sortMembers(ArrayList<Member> items)
    {
        ArrayList<Member> managers = new ArrayList<>();
        ArrayList<Member> owner = new ArrayList<>();
        ArrayList<Member> members = new ArrayList<>();
        ArrayList<Member> pendingMembers = new ArrayList<>();

        // Role is tested before membership status: role 2 goes to managers, role 1 to owner, and
        // every other role goes to members when status is 1 and to pending otherwise.
        for(int i = 0; i < items.size(); i++)
        {
            Member member = items.get(i);
            if(member.getUserRole() == 2)
            {
                managers.add(member);
            }
            else if(member.getUserRole() == 1)
            {
                owner.add(member);
            }
            else if(member.getMembershipStatus() == 1)
            {
                members.add(member);
            }
            else
            {
                pendingMembers.add(member);
            }
        }

        // The owner bucket keeps database order; the other three are sorted by name.
        managers = sortAlphabetically(managers);
        members = sortAlphabetically(members);
        pendingMembers = sortAlphabetically(pendingMembers);

        // Each addAll at index 0 prepends, so inserting members, then managers, then owner gives
        // owner, managers, members, pending. Example: [Zed pending, Amy status 1, Bob role 2, Cal
        // role 1] becomes [Cal, Bob, Amy, Zed].
        pendingMembers.addAll(0, members);
        pendingMembers.addAll(0, managers);
        pendingMembers.addAll(0, owner);

        return pendingMembers;
    }

    private ArrayList<Member> sortAlphabetically(ArrayList<Member> memberArrayList)
    {
        // Sorts the given list in place by name, ignoring case, and returns that same list.
        Collections.sort(memberArrayList, new Comparator<Member>()
        {
            public int compare(Member s1, Member s2)
            {
                return  s1.getUser_name().compareToIgnoreCase(s2.getUser_name());
            }
        });
        return memberArrayList;
    }

    /**
     * isFromGCM selects a background path with no spinner, toast or page closing, and ends by
     * broadcasting instead of reloading. userIdToIgnore picks one member to store with flag 0
     * during a later sync.
     */
    public void getGroupUsers(int groupId, final Context context, final  boolean isFromGCM, final int userIdToIgnore)
    {
        // Creates the helpers when they are missing, as when this is called before onCreateView
        // has run.
        if(groupDatabaseManager == null)
        {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        // Offline calls return without a callback, so a running swipe spinner is not stopped here;
        // onRefresh checks the network itself for that reason.
        if(!NetworkConnectionDetector.isConnected(context))
        {
            return;
        }

        // The stored sync point for this group, under key "3", is sent to the server, and it also
        // decides the flag used when storing members below.
        final int last_sync_time = groupDatabaseManager.get_last_sync_time("3", groupId, 0, 0);
        AhaguruApp.getGroupRestClient().getRestService().getGroupUsers(mSharedPreferenceHelper.get_USER_TOKEN(), last_sync_time, groupId).enqueue(new Callback<GetGroupUserAPIResponse>()
        {
            @Override
            public void onResponse(Call<GetGroupUserAPIResponse> call, Response<GetGroupUserAPIResponse> response)
            {
                GroupCommon.putDebugLog("Success");
                if(!isFromGCM)
                {
                    if(swipeRefreshLayout.isRefreshing())
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
                if (response != null && response.body() != null)
                {
                    if (200 == response.body().getStatus())
                    {
                        // The server's last_updated becomes the new sync point before the users
                        // are stored; the group's last activity time is updated only when at least
                        // one user came back.
                        groupDatabaseManager.add_last_sync_time("3", groupId, 0, 0, response.body().getLast_updated());
                        if(response.body().getUsers() != null)
                        {
                            if(response.body().getUsers().size() > 0)
                            {
                                groupDatabaseManager.updateGroupLastActivityTimeinDB(groupId, response.body().getLast_updated());
                            }

                            for(int i = 0; i < response.body().getUsers().size(); i++)
                            {
                                Member member = response.body().getUsers().get(i);
                                // Each user's name is saved on its own, then the group membership
                                // row is stored.
                                groupDatabaseManager.addMemberToDB(member.getUser_id(), member.getUser_name());

                                // The flag passed to addGroupMemberToDB is 0 when the sync point
                                // was 0 or the member is userIdToIgnore, and 1 otherwise. Example:
                                // after updateUserRole changes user 42, a sync with userIdToIgnore
                                // 42 stores 42 with 0 and any other changed member with 1.
                                if(last_sync_time == 0)
                                {
                                    groupDatabaseManager.addGroupMemberToDB(groupId, 0, member);
                                }
                                else
                                {
                                    if(member.getUser_id() == userIdToIgnore)
                                    {
                                        groupDatabaseManager.addGroupMemberToDB(groupId, 0, member);
                                    }
                                    else
                                    {
                                        groupDatabaseManager.addGroupMemberToDB(groupId, 1, member);
                                    }
                                }
                            }

                            // A UI sync reloads the list only when users came back; a background
                            // sync broadcasts "gcm_receiver" so a resumed page reloads through its
                            // receiver.
                            if(!isFromGCM)
                            {
                                if(response.body().getUsers().size() > 0)
                                {
                                    getAllMembers();
                                }
                            }
                            else
                            {
                                Intent grpIntent = new Intent("gcm_receiver");
                                context.sendBroadcast(grpIntent);
                            }
                        }

                    }
                    else if (401 == response.body().getStatus())
                    {
                        // Local data is cleared on either path, but the login screen opens only
                        // from the UI path with an Activity context.
                        Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                        if(!isFromGCM && context instanceof Activity)
                        {
                            GroupCommon.loadLogin(context);
                        }
                    }
                    else if (403 == response.body().getStatus())
                    {
                        // The returned group's role and status are stored; for UI syncs the server
                        // message is shown and the page closes.
                        GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                        if(!isFromGCM)
                        {
                            if(response.body().getMessage() != null)
                            {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            GroupCommon.finishActivity(context);
                        }
                    }
                    else if (404 == response.body().getStatus())
                    {
                        // Status 404 and 412 are handled the same way: the group is deleted
                        // locally, and UI syncs show the message and close the page.
                        groupDatabaseManager.deleteGroupFromDB(groupId);
                        if(!isFromGCM)
                        {
                            if(response.body().getMessage() != null)
                            {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            GroupCommon.finishActivity(context);
                        }
                    }
                    else if (412 == response.body().getStatus())
                    {
                        groupDatabaseManager.deleteGroupFromDB(groupId);
                        if(!isFromGCM)
                        {
                            if(response.body().getMessage() != null)
                            {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            GroupCommon.finishActivity(context);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetGroupUserAPIResponse> call, Throwable t)
            {
                // Failures are logged on both paths; only UI syncs show a toast and stop the
                // spinner.
                GroupCommon.putDebugLog("getStreamUsers api failure: " + t.getMessage());
                if(!isFromGCM)
                {
                    GroupCommon.showToast(mContext, "Server could not be reached");
                    if(swipeRefreshLayout.isRefreshing())
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    // Remove user from group
    private void removeUser(final Context context, final int groupId, final int userID)
    {
        // The network check comes before the progress dialog, so an offline tap shows a toast and
        // no dialog.
        if(groupDatabaseManager == null)
        {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if(!NetworkConnectionDetector.isConnected(context))
        {
            GroupCommon.showToast(context, "Check the network connection.");
            return;
        }

        // The progress dialog cannot be cancelled and blocks the page until a callback dismisses
        // it.
        dialog = ProgressDialog.show(mContext, "", "Removing User..", true);
        dialog.setCancelable(false);

        AhaguruApp.getGroupRestClient().getRestService().removeMemberFromGroup(mSharedPreferenceHelper.get_USER_TOKEN(), groupId, userID).enqueue(new Callback<GetGroupUserAPIResponse>()
        {
            @Override
            public void onResponse(Call<GetGroupUserAPIResponse> call, Response<GetGroupUserAPIResponse> response)
            {
                GroupCommon.putDebugLog("Success");
                dialog.dismiss();
                if (response != null && response.body() != null)
                {
                    if (200 == response.body().getStatus())
                    {
                        GroupCommon.putDebugLog("SERVER_RESPONSE_SUCCESS");
                        // On success the database is updated before the adapter, and the current
                        // user's id is passed to both.
                        groupDatabaseManager.removeMemberFromGroupinDB(groupId, userID, mSharedPreferenceHelper.get_USER_ID());
                        GroupCommon.showToast(context, "user removed successfully");

                        adapter.setDeleted(userID, mSharedPreferenceHelper.get_USER_ID());
                    }
                    else if (401 == response.body().getStatus())
                    {
                        Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                        if(context instanceof Activity)
                        {
                            GroupCommon.loadLogin(context);
                        }
                    }
                    else if (403 == response.body().getStatus())
                    {
                        GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }
                        GroupCommon.finishActivity(context);
                    }
                    else if (LZConstants.SERVER_RESPONSE_USER_NOT_MEMBER_OF_GROUP == response.body().getStatus())
                    {
                        groupDatabaseManager.deleteGroupMemberFromDB(groupId, userID);
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }
                        if(adapter != null)
                        {
                            adapter.setDeleted(userID, mSharedPreferenceHelper.get_USER_ID());
                        }
                    }
                    else if (LZConstants.SERVER_RESPONSE_DUPLICATE_USER_STATE_CHANGE == response.body().getStatus())
                    {
                        // The server returns the member's current state; it is stored with flag 0,
                        // and the adapter takes both status and role from it.
                        Member member = response.body().getMember();
                        groupDatabaseManager.addGroupMemberToDB(groupId, 0, member);
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }
                        if(adapter != null)
                        {
                            adapter.setStatusModified(member.getUser_id(), member.getMembershipStatus());
                            adapter.setRoleModified(member.getUser_id(), member.getUserRole());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetGroupUserAPIResponse> call, Throwable t)
            {
                // Failure only dismisses the dialog and logs; the user sees no message.
                dialog.dismiss();
                GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
            }
        });
    }

    // Change a member's role in the group
    public void updateUserRole(final Context context, final int groupId, final int userID, final int user_role)
    {
        // The role change is sent first; nothing local changes until a response arrives.
        if(groupDatabaseManager == null)
        {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if(!NetworkConnectionDetector.isConnected(context))
        {
            GroupCommon.showToast(context, "Check the network connection.");
            return;
        }

        dialog = ProgressDialog.show(context, "", "Please wait..", true);
        dialog.setCancelable(false);

        AhaguruApp.getGroupRestClient().getRestService().updateUserrole(mSharedPreferenceHelper.get_USER_TOKEN(), groupId, user_role, userID).enqueue(new Callback<SendReadReceiptAPIResponse>()
        {
            @Override
            public void onResponse(Call<SendReadReceiptAPIResponse> call, Response<SendReadReceiptAPIResponse> response)
            {
                GroupCommon.putDebugLog("Success");
                dialog.dismiss();
                if (response != null && response.body() != null)
                {
                    if (200 == response.body().getStatus())
                    {

                        // A null adapter means the list was never built. Success is then passed on
                        // as a "gcm_receiver" broadcast carrying "role_modified" and the group id,
                        // instead of local updates.
                        if(adapter != null)
                        {
                            GroupCommon.putDebugLog("SERVER_RESPONSE_SUCCESS");
                            // For another user the stored role and the adapter row change at once,
                            // then a sync runs with that user as userIdToIgnore. For the current
                            // user, 3 is stored as their own role and the page closes.
                            if(userID != mSharedPreferenceHelper.get_USER_ID())
                            {
                                groupDatabaseManager.updateUserRoleInDB(groupId, userID, user_role, mSharedPreferenceHelper.get_USER_ID());
                                GroupCommon.showToast(context, "user role updated");
                                adapter.setRoleModified(userID, user_role);
                                getGroupUsers(groupId , context, false, userID);
                            }
                            else
                            {
                                groupDatabaseManager.updateMyRoleInDB(groupId, 3);
                                GroupCommon.finishActivity(context);
                            }
                        }
                        else
                        {
                            Intent grpIntent = new Intent("gcm_receiver");
                            grpIntent.putExtra("extra_data", "role_modified");
                            grpIntent.putExtra("group_id", groupId);
                            context.sendBroadcast(grpIntent);
                        }
                    }
                    else if (401 == response.body().getStatus())
                    {
                        Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                        if(context instanceof Activity)
                        {
                            GroupCommon.loadLogin(context);
                        }
                    }
                    else if (403 == response.body().getStatus())
                    {
                        // The returned group's role and status are stored, then the message is
                        // shown and the page closes, whatever the adapter state.
                        GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }
                        GroupCommon.finishActivity(context);
                    }
                    else if (LZConstants.SERVER_RESPONSE_USER_NOT_MEMBER_OF_GROUP == response.body().getStatus())
                    {
                        // The member is gone on the server, so the local row and the adapter row
                        // are removed.
                        groupDatabaseManager.deleteGroupMemberFromDB(groupId, userID);
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }
                        if(adapter != null)
                        {
                            adapter.setDeleted(userID, mSharedPreferenceHelper.get_USER_ID());
                        }
                    }
                    else if (LZConstants.SERVER_RESPONSE_DUPLICATE_USER_STATE_CHANGE == response.body().getStatus())
                    {
                        // The server's current member state is stored with flag 0 and copied into
                        // the adapter's status and role.
                        Member member = response.body().getMember();
                        groupDatabaseManager.addGroupMemberToDB(groupId, 0, member);
                        if(response.body().getMessage() != null)
                        {
                            GroupCommon.showToast(context, response.body().getMessage());
                        }

                        if(adapter != null)
                        {
                            adapter.setStatusModified(member.getUser_id(), member.getMembershipStatus());
                            adapter.setRoleModified(member.getUser_id(), member.getUserRole());
                        }
                    }
                    else if (412 == response.body().getStatus())
                    {
                        // Unlike getGroupUsers, this deletes the group locally without a message
                        // and without closing the page.
                        groupDatabaseManager.deleteGroupFromDB(groupId);
                    }
                }
            }

            @Override
            public void onFailure(Call<SendReadReceiptAPIResponse> call, Throwable t)
            {
                // Failure dismisses the dialog and logs only.
                dialog.dismiss();
                GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
            }
        });
    }

    /**
     * Registered only between onResume and onPause. Each broadcast repeats the onResume access
     * check and, when access holds, reloads from the database without a network sync.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            GroupCommon.putDebugLog("GCM onReceive - page active");
            GroupCommon.clearGroupNotification(context);
            Group group = groupDatabaseManager.getGroup(groupId);
            if(!GroupCommon.isPageAccessible(group.getMembershipStatus(), group.getMyRole(), entryRole))
            {
                ((Activity)mContext).finish();
            }
            else
            {
                getAllMembers();
            }
        }
    };

    @Override
    public void onRefresh()
    {
        // Offline, the spinner is stopped here, since getGroupUsers would return without any
        // callback; online, the request callback stops it.
        if(NetworkConnectionDetector.isConnected(mContext))
        {
            getGroupUsers(groupId , mContext, false, 0);
        }
        else
        {
            swipeRefreshLayout.setRefreshing(false);
            GroupCommon.showToast(mContext, "Check the network connection.");
        }
    }
}
