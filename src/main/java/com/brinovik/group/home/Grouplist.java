/*
 * Shows the signed-in user's groups and lets them create, join, rename, delete, exit or
 * self-demote from one screen. The list is always drawn from the local GroupDatabaseManager
 * through refreshOrders. onResume first draws the stored rows, then backgroundGroupRefresh asks
 * the server for changes since the stored sync time, merges them and redraws. Long-press actions
 * chain CustomDialog instances: a chooser or confirm dialog hands the group id to a confirm
 * listener, which calls the server and then patches both the database and the GroupAdapter.
 * Broadcast receivers are registered in onResume and unregistered in onPause, so they only react
 * while the screen is in the foreground.
 */
package com.brinovik.group.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.FloatingActionButton;
import com.brinovik.group.customviews.FloatingActionMenu;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.CreateGroupAPIResponse;
import com.brinovik.group.groupmodel.GetAllGroupsResponse;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.JoinGroupAPIResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.SendReadReceiptAPIResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.member.MemberlistFragment;
import com.brinovik.group.post.PostManager;
import com.brinovik.group.post.PostlistFragment;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OverlayFragment.OnDetach only to receive overlayRemoved, which just logs.
 */
public class Grouplist extends MixpanelActivity implements OverlayFragment.OnDetach{
    private Context mContext;
    private ImageView actionbarLeft=null;
    private ListView groupList=null;
    private GroupAdapter adapter=null;
    /**
     * Rows backing the current adapter, replaced on every reload from the database. The click
     * listeners read it by list position, so it must be the list the adapter was built from.
     */
    private ArrayList<Group> items=null;
    TextView emptyText = null;
    private TextView titleText;
    /**
     * List scroll state that refreshOrders restores after building a new adapter, but only when it
     * is non-null.
     */
    private Parcelable state=null;
    private FloatingActionMenu floatMenu=null;
    private FloatingActionButton createGroup=null;
    private FloatingActionButton joinGroup=null;
    private ProgressBar loader=null;
    private GroupDatabaseManager groupDatabaseManager=null;
    private SharedPreferenceHelper mSharedPreferenceHelper;
    private CustomDialog customDialog=null;
    /**
     * Parallel to listDrawbles: index 0 is rename and index 1 is delete, and onDialogListSelected
     * branches on those same indexes, so the three must keep the same order.
     */
    private CharSequence[] dialogList={"Edit Group name","Delete Group"};
    private int[] listDrawbles={R.mipmap.ic_dialog_edit,R.mipmap.ic_dialog_delete};
    /**
     * Each confirm dialog gets its own confirm listener in onCreate, so the group id a dialog
     * returns is routed to exactly one action: exit, delete, rename or self-demote.
     */
    private CustomDialog exitGroupDialog=null,deleteGroupDialog=null,renameDialog=null,selfDemoteDialog=null;
    /**
     * Progress dialog shown by deleteGroup; both the success and failure callbacks dismiss it.
     */
    private ProgressDialog dialog=null;
    private OverlayFragment overlayFragment=null;
    /**
     * Used by the connectivity receiver to resend read receipts that were stored as unsent.
     */
    private PostManager postManager=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Common.checkMemory(Grouplist.this,"Grouplist",true);
        setContentView(R.layout.group_activity_grouplist);
        mContext = this;

        // The dialog instances must exist before their listeners are attached further down in this
        // method.
        groupDatabaseManager=new GroupDatabaseManager(this);
        customDialog=new CustomDialog();
        exitGroupDialog=new CustomDialog();
        deleteGroupDialog=new CustomDialog();
        renameDialog=new CustomDialog();
        selfDemoteDialog=new CustomDialog();
        postManager=new PostManager(mContext);
        titleText=(TextView)findViewById(R.id.logo_text);
        actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);
        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setText("My Groups");
        floatMenu=(FloatingActionMenu)findViewById(R.id.menu);
        createGroup=(FloatingActionButton)findViewById(R.id.menu_item1);
        joinGroup=(FloatingActionButton)findViewById(R.id.menu_item2);
        loader=(ProgressBar)findViewById(R.id.loader);
        mSharedPreferenceHelper = new SharedPreferenceHelper(this);
        groupList=(ListView)findViewById(R.id.group_listview);
        emptyText=(TextView)findViewById(R.id.emptyText);
        items=new ArrayList<Group>();
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), emptyText);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);

        // Only rows with membership status 1 open. Roles 1 and 2 go to ManagerDetailActivity and
        // every other role goes to MemberDetailActivity; both get group_id and my_role extras. For
        // example, a status 1 row with role 3 opens MemberDetailActivity, while a status 2 row
        // does nothing.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(items.get(position).getMembershipStatus()==1) {
                    if (items.get(position).getMyRole() == 1 || items.get(position).getMyRole() == 2) {
                        Intent in_manager = new Intent(mContext, ManagerDetailActivity.class);
                        in_manager.putExtra("group_id", items.get(position).getServer_group_id());
                        in_manager.putExtra("my_role", items.get(position).getMyRole());
                        GroupCommon.putDebugLog("id-"+items.get(position).getServer_group_id()+":role:"+items.get(position).getMyRole());
                        mContext.startActivity(in_manager);
                    } else {
                        Intent in_manager = new Intent(mContext, MemberDetailActivity.class);
                        in_manager.putExtra("group_id", items.get(position).getServer_group_id());
                        in_manager.putExtra("my_role", items.get(position).getMyRole());
                        GroupCommon.putDebugLog("id-"+items.get(position).getServer_group_id()+":role:"+items.get(position).getMyRole());
                        mContext.startActivity(in_manager);
                    }
                }
            }
        });
        // Picks the long-press dialog by role. Role 1 gets the rename/delete chooser, role 2 gets
        // the self-demote prompt, and role 3 gets delete for status 2, 3 or 5 or exit for status
        // 1. Any other combination, such as role 3 with status 4, shows nothing. Returning true
        // consumes the press, so no normal click follows it.
        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(items.get(position).getMyRole()==1){
                    // The row position passed here comes back as the position argument of
                    // onDialogListSelected; that is how the chooser knows which group was picked.
                    customDialog.showListDialog(mContext,position,dialogList,listDrawbles,null);
                }
                else if(items.get(position).getMyRole()==2){
                    selfDemoteDialog.showDialog(mContext,"","Do you want to demote yourself to Member in this group?",items.get(position).getServer_group_id());
                }
                else if(items.get(position).getMyRole()==3){
                    if(items.get(position).getMembershipStatus()==2 || items.get(position).getMembershipStatus()==3 || items.get(position).getMembershipStatus()==5){
                        deleteGroupDialog.showDialog(mContext,"","Want to delete this group?",items.get(position).getServer_group_id());
                    }
                    else if(items.get(position).getMembershipStatus()==1){
                        exitGroupDialog.showDialog(mContext,"","Want to exit from this group?",items.get(position).getServer_group_id());
                    }
                }
                return true;
            }
        });
        // listPosition is the chosen entry in dialogList, and position is the list row that was
        // long-pressed.
        customDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int listPosition,int position, ArrayList<Integer> selectedList) {
                if(listPosition==0){
                    renameDialog.showDialog(mContext,"","Want to edit this group name?",items.get(position).getServer_group_id());
                }
                else if(listPosition==1){
                    // Deletion only goes ahead when the stored member count is 1 or less. For
                    // example, a count of 3 shows the error, while a count of 1 opens the delete
                    // confirmation.
                    if(groupDatabaseManager.getMemberCount(items.get(position).getServer_group_id())>1)
                        GroupCommon.showError(mContext,"There are some active members in this group. You cannot delete this group.");
                    else
                        deleteGroupDialog.showDialog(mContext,"","Want to delete this group?",items.get(position).getServer_group_id());
                }
            }
        });
        // This dialog is shared by the owner's chooser and by the role 3 delete path, so both end
        // in deleteGroup.
        deleteGroupDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int groupId) {
                deleteGroup(mContext,groupId);
            }
        });
        exitGroupDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int groupId) {
                // A new PostlistFragment is created only to call exitFromGroup; it is never added
                // to the fragment manager here.
                PostlistFragment frag=new PostlistFragment();
                frag.exitFromGroup(mContext,groupId,false);
            }
        });
        renameDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int groupId) {
                // The rename input dialog is pre-filled with the name stored in the database, not
                // with the adapter's copy.
                groupRenameDialog(groupId,groupDatabaseManager.getGroupName(groupId));
            }
        });
        selfDemoteDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int groupId) {
                MemberlistFragment frag=new MemberlistFragment();
                // Sets the current user's role in the group to 3, the value the prompt calls
                // Member.
                frag.updateUserRole(mContext,groupId,mSharedPreferenceHelper.get_USER_ID(),3);
            }
        });
        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", getAssets(), titleText);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), createGroup.getLabelView(),joinGroup.getLabelView());
        // Closes the floating menu when the user touches outside it.
        floatMenu.setClosedOnTouchOutside(true);
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewId 1 means create. showCustomDialog and createGroup both branch on this same
                // value, so the numbers must stay in step.
                showCustomDialog(1);
                floatMenu.close(false);
            }
        });
        joinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewId 2 means join by group code.
                showCustomDialog(2);
                floatMenu.close(false);
            }
        });
    }
    /**
     * Adds the overlay only when at least one promoted group is stored. replace, not add, is used
     * so that repeated calls from onResume and the GCM receiver do not stack overlays in the
     * frame.
     */
    private void checkForOverlayNotification(){
         if(mSharedPreferenceHelper.get_PROMOTED_GROUPS().length>0){
             overlayFragment = new OverlayFragment();
             FragmentTransaction transaction = getSupportFragmentManager()
                     .beginTransaction();
             transaction.setCustomAnimations(R.anim.overlay_fade_in,
                     R.anim.overlay_fade_out);
             transaction.replace(R.id.frame_group_overlay, overlayFragment)
                     .commit();
         }
    }
    @Override
    protected void onResume() {
        mContext = this;
        GroupCommon.putDebugLog("Grouplist - onResume");
        Common.checkApplicationVersion(this);
        getAllGroups(mContext);
        checkForOverlayNotification();
        GroupCommon.clearGroupNotification(mContext);
        if( groupDatabaseManager  == null)
            groupDatabaseManager = new GroupDatabaseManager(this);
        groupDatabaseManager.clearGroupNotificationMessages();

        //Background refresh group data
        backgroundGroupRefresh(mContext);

        //Register receiver to detect connectivity change
        registerReceiver(myConnectivityStateReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        // RECEIVER_NOT_EXPORTED limits these two receivers to broadcasts sent from inside this
        // app. The connectivity receiver above listens for a system broadcast and is registered
        // without this flag.
        ContextCompat.registerReceiver(this, mGCMReceiver, new IntentFilter("gcm_receiver"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, reminderReceiver, new IntentFilter("reminder_success"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // Back closes an open floating menu first; only a second press leaves the screen.
        if(floatMenu.isOpened())
            floatMenu.close(true);
        else
        super.onBackPressed();
    }
    /**
     * Deletes a group on the server after a network check. On status 200, and on 404 because the
     * group is already gone on the server, the row is removed from the database and the adapter.
     * On 401, local data is cleared and the user is sent to login. On 403 with a group in the
     * body, the local role and status are synced to the server's values; without a group, the row
     * is removed. Any other status is only logged.
     */
    private void deleteGroup(final Context context, final int groupId){
        // Rebuilds both helpers when the database manager is missing, because the callbacks below
        // use both.
        if( groupDatabaseManager  == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }
        if(NetworkConnectionDetector.isConnected(context)) {

            dialog = ProgressDialog.show(mContext, "", "Deleting group..", true);
            // Not cancelable, so the user cannot start another action before the server answers.
            dialog.setCancelable(false);
            AhaguruApp.getGroupRestClient().getRestService().deleteGroup(mSharedPreferenceHelper.get_USER_TOKEN(), groupId).enqueue(new Callback<SendReadReceiptAPIResponse>() {
                @Override
                public void onResponse(Call<SendReadReceiptAPIResponse> call, Response<SendReadReceiptAPIResponse> response) {

                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("SERVER_RESPONSE_SUCCESS");
                            adapter.setDeleted(groupId);
                            groupDatabaseManager.deleteGroupFromDB(groupId);
                            GroupCommon.showToast(context, "group deleted successfully");
                        } else if (401 == response.body().getStatus()) {
                            // Login is only opened when the context is an Activity, because it
                            // starts a new screen.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            if (context instanceof Activity)
                                GroupCommon.loadLogin(context);
                        } else if (403 == response.body().getStatus()) {
                            GroupCommon.showToast(context,response.body().getMessage());
                            // The server returned its current view of the group, so the stored and
                            // shown role and status are overwritten to match it instead of
                            // deleting the row.
                            if(response.body().getGroup()!=null){
                                GroupCommon.updateRoleNStatus(groupDatabaseManager,response.body().getGroup());
                                if (adapter != null) {
                                    adapter.setStatusChanged(groupId, response.body().getGroup().getMembershipStatus());
                                    adapter.setRoleChanged(groupId, response.body().getGroup().getMyRole());
                                }
                            }
                            else {
                                groupDatabaseManager.deleteGroupFromDB(groupId);
                                if (adapter != null)
                                    adapter.setDeleted(groupId);
                            }
                        }
                        else if (404 == response.body().getStatus()) {
                            GroupCommon.showToast(context,response.body().getMessage());
                            groupDatabaseManager.deleteGroupFromDB(groupId);
                            if(adapter!=null)
                                adapter.setDeleted(groupId);
                        }
                        else {
                            GroupCommon.putDebugLog("Error in deleteGroup: " + response.body().getStatus());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendReadReceiptAPIResponse> call, Throwable t) {
                    // A network failure only closes the progress dialog and logs; the list is left
                    // unchanged.
                    dialog.dismiss();
                    GroupCommon.putDebugLog("deleteGroup api failure: " + t.getMessage());
                }
            });
        }
        else{
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }
    /**
     * Because && binds tighter than ||, the first test reads as items is null, or items is
     * non-null and empty. An empty list shows the empty text and clears the adapter field, which
     * createGroup and joinGroup later check to decide whether to rebuild from the database. A list
     * of, say, 3 groups gets a new GroupAdapter, and the saved scroll state is restored if there
     * is one.
     */
    private void refreshOrders(ArrayList<Group> items,Context context){
       if ((items == null) || (items != null) && !(items.size() != 0)){
           emptyText.setVisibility(View.VISIBLE);
           adapter = null;
           groupList.setAdapter(null);
		}
		else if(items != null && items.size() >= 1){
			emptyText.setVisibility(View.GONE);
            adapter=new GroupAdapter(context,R.layout.group_row_group,items);
            groupList.setAdapter(adapter);
            if(state!=null)
                groupList.onRestoreInstanceState(state);
		}
    }

	/**
	 * Reads only the local database, with no network call; backgroundGroupRefresh does the server
	 * sync.
	 */
	public void getAllGroups(Context context){

        if( groupDatabaseManager  == null)
            groupDatabaseManager = new GroupDatabaseManager(context);

        //Get all Groups from local DB
        items = groupDatabaseManager.getGroups_from_db();
        if(null!= items)
            refreshOrders(items,context);
    }
    /**
     * One input dialog serves both create (viewId 1, a name with a terms checkbox) and join
     * (viewId 2, a code without a checkbox).
     */
    private void showCustomDialog(final int viewId) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.group_dialog_with_input, null);

        final EditText subEditText=(EditText)promptsView.findViewById(R.id.dialogEditText);
        final TextView txtView=(TextView)promptsView.findViewById(R.id.dialog_message);
        final CheckBox checkBox=(CheckBox)promptsView.findViewById(R.id.checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(viewId==1) {
            checkBox.setVisibility(View.VISIBLE);
            txtView.setText("Enter group name");
            subEditText.setHint("name");
            subEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        }
        else if(viewId==2){
            checkBox.setVisibility(View.GONE);
            txtView.setText("Enter group code");
            subEditText.setHint("code");
            subEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", getAssets(), subEditText,txtView,checkBox);
        builder.setView(promptsView);
        // The builder gets a null listener, and a real one is attached to the button after show().
        // A listener set through the builder always closes the dialog, but this one keeps it open
        // when validation fails. getButton only returns the button once the dialog is shown.
        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
        final AlertDialog dialog = builder.create();
        dialog.show();
        subEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type at once; it is hidden again on a
        // successful submit.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), dialog.getButton(AlertDialog.BUTTON_POSITIVE),dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkConnectionDetector.isConnected(Grouplist.this)) {
                    // Creating requires the terms checkbox to be ticked; joining skips this check
                    // because the checkbox is hidden.
                    if(viewId==1 && !checkBox.isChecked())
                        GroupCommon.showToast(Grouplist.this,"Cannot create group without accepting terms and conditions");
                    else if (!subEditText.getText().toString().trim().equals("")) {
                        createGroup(subEditText.getText().toString().trim(),viewId);
                        // The loader is hidden again by the API callbacks in createGroup.
                        loader.setVisibility(View.VISIBLE);
                        GroupCommon.hideKeyBoardFromEditText(subEditText, Grouplist.this);
                        dialog.dismiss();
                    } else {
                        GroupCommon.showToast(Grouplist.this, "Enter text");
                    }
                }
                else{
                    GroupCommon.showToast(Grouplist.this,"Please check your internet connection");
                }
            }
        });
    }
    /**
     * Same input dialog pattern as showCustomDialog, pre-filled with the current name and without
     * the checkbox.
     */
    private void groupRenameDialog(final int groupId,final String groupName) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.group_dialog_with_input, null);

        final EditText subEditText=(EditText)promptsView.findViewById(R.id.dialogEditText);
        final TextView txtView=(TextView)promptsView.findViewById(R.id.dialog_message);
        final CheckBox checkBox=(CheckBox)promptsView.findViewById(R.id.checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            checkBox.setVisibility(View.GONE);
            txtView.setText("Edit group name");
            subEditText.setText(groupName);
            subEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", getAssets(), subEditText,txtView);
        builder.setView(promptsView);
        builder.setPositiveButton("Submit", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }
        );
        final AlertDialog dialog = builder.create();
        dialog.show();
        subEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", getAssets(), dialog.getButton(AlertDialog.BUTTON_POSITIVE),dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkConnectionDetector.isConnected(Grouplist.this)) {
                    // The trimmed text must be non-empty and different from the old name. For
                    // example, old name "Physics" with input " Physics " trims to an equal string
                    // and shows the toast. ""+groupName turns a null name into the text "null" for
                    // the comparison.
                    if (!subEditText.getText().toString().trim().equals("") && !subEditText.getText().toString().trim().equals(""+groupName)) {
                        editGroupName(groupId,subEditText.getText().toString().trim());
                        loader.setVisibility(View.VISIBLE);
                        GroupCommon.hideKeyBoardFromEditText(subEditText, Grouplist.this);
                        dialog.dismiss();
                    } else {
                        GroupCommon.showToast(Grouplist.this, "Provide new group name");
                    }
                }
                else{
                    GroupCommon.showToast(Grouplist.this,"Please check your internet connection");
                }
            }
        });
    }

    /**
     * Sends the new name to the server. Only on status 200 are the database and the adapter row
     * renamed. On 412 and on other statuses the server's message is shown, and 401 forces a new
     * login. The loader is hidden in both callbacks.
     */
    private void editGroupName(final int groupId,final String groupName){
        AhaguruApp.getGroupRestClient().getRestService().updateGroup(mSharedPreferenceHelper.get_USER_TOKEN(), groupId,groupName).enqueue(new Callback<CreateGroupAPIResponse>() {
            @Override
            public void onResponse(Call<CreateGroupAPIResponse> call, Response<CreateGroupAPIResponse> response) {
                GroupCommon.putDebugLog("Success");
                loader.setVisibility(View.GONE);
                if (response != null && response.body() != null) {
                    if (200 == response.body().getStatus()) {
                        if(groupDatabaseManager==null)
                            groupDatabaseManager=new GroupDatabaseManager(mContext);
                        groupDatabaseManager.updateGroupNameInDB(groupId,groupName);
                        if(adapter!=null)
                            adapter.setRename(groupId, groupName);
                    } else if (401 == response.body().getStatus()) {
                        Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                        if (mContext instanceof Activity)
                            GroupCommon.loadLogin(mContext);
                    } else if (412 == response.body().getStatus()) {
                        Common.showToast(mContext,response.body().getMessage());
                    } else {
                        GroupCommon.putDebugLog("Error in updateGroup: " + response.body().getStatus());
                        GroupCommon.showToast(Grouplist.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateGroupAPIResponse> call, Throwable t) {
                GroupCommon.putDebugLog("createGroup api failure: "+t.getMessage());
                GroupCommon.showToast(mContext,"Server could not be reached");
                loader.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Handles both submit paths of showCustomDialog: view_id 1 creates a group from a name,
     * view_id 2 joins a group from a code. Any other value sends no request.
     */
    private void createGroup(String group_name, final int view_id){

        if(view_id==1){
            AhaguruApp.getGroupRestClient().getRestService().createGroup(mSharedPreferenceHelper.get_USER_TOKEN(), group_name).enqueue(new Callback<CreateGroupAPIResponse>() {
                @Override
                public void onResponse(Call<CreateGroupAPIResponse> call, Response<CreateGroupAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    loader.setVisibility(View.GONE);
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            // The returned group is stored with role 1, membership status 1 and
                            // the current user as owner. Those are the values the click handlers
                            // check, so the new row opens ManagerDetailActivity and its long-press
                            // shows the rename/delete chooser.
                            Group newGroup=response.body().getGroup();
                            newGroup.setMyRole(1);
                            newGroup.setMembershipStatus(1);
                            newGroup.setOwnerID(mSharedPreferenceHelper.get_USER_ID());
                            GroupCommon.putDebugLog("Created Group: "+newGroup.getGroup_code());
                            if(groupDatabaseManager==null)
                                groupDatabaseManager=new GroupDatabaseManager(mContext);
                            groupDatabaseManager.addGroup_to_db(newGroup);
                            // A null adapter means the list was empty when last drawn, so the list
                            // is rebuilt from the database instead of appended to.
                            if(adapter!=null)
                                adapter.add(newGroup);
                            else {
                                items = groupDatabaseManager.getGroups_from_db();
                                if(null!= items)
                                    refreshOrders(items,mContext);
                            }
                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if (mContext instanceof Activity)
                                GroupCommon.loadLogin(mContext);
                        } else {
                            GroupCommon.putDebugLog("Error in createGroup: " + response.body().getStatus());
                            GroupCommon.showToast(Grouplist.this, response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CreateGroupAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("createGroup api failure: "+t.getMessage());
                    GroupCommon.showToast(mContext,"Server could not be reached");
                    // After a failed create, the list is resynced from the server in the
                    // background.
                    backgroundGroupRefresh(mContext);
                    loader.setVisibility(View.GONE);
                }
            });
        }
        else if(view_id==2){
            AhaguruApp.getGroupRestClient().getRestService().joinGroup(mSharedPreferenceHelper.get_USER_TOKEN(), group_name).enqueue(new Callback<JoinGroupAPIResponse>() {
                @Override
                public void onResponse(Call<JoinGroupAPIResponse> call, Response<JoinGroupAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    loader.setVisibility(View.GONE);
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            Group newGroup = response.body().getGroup();
                            // A joined group is stored with role 3, and the code the user typed is
                            // kept as its group code.
                            newGroup.setMyRole(3);
                            newGroup.setGroup_code(group_name);

                            // Stores the server's last_updated value as this group's sync marker
                            // under key "1".
                            groupDatabaseManager.add_last_sync_time("1",newGroup.getServer_group_id(),0,0,response.body().getLast_updated());

                            if(groupDatabaseManager==null)
                                groupDatabaseManager=new GroupDatabaseManager(mContext);
                            groupDatabaseManager.addGroup_to_db(newGroup); // save to DB
                            // A group exited earlier still has its row: the joined group replaces it.
                            if(adapter!=null)
                                adapter.setDeleted(newGroup.getServer_group_id());
                            if(adapter!=null)
                                adapter.add(newGroup);
                            else {
                                items = groupDatabaseManager.getGroups_from_db();
                                if(null!= items)
                                    refreshOrders(items,mContext);
                            }
                        }
                        else if(LZConstants.SERVER_RESPONSE_REJOIN_REQUESTED == response.body().getStatus()){
                            Group rejoinGroup=response.body().getGroup();
                            rejoinGroup.setMyRole(3);
                            if(groupDatabaseManager==null)
                                groupDatabaseManager=new GroupDatabaseManager(mContext);
                            groupDatabaseManager.addGroup_to_db(rejoinGroup);
                            if(adapter!=null)
                                adapter.setStatusChanged(rejoinGroup.getServer_group_id(),rejoinGroup.getMembershipStatus());
                        }
                        else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if (mContext instanceof Activity)
                                GroupCommon.loadLogin(mContext);
                        }
                        else if (403 == response.body().getStatus()) {
                            GroupCommon.showToast(Grouplist.this, response.body().getMessage());
                        }
                        else if (409 == response.body().getStatus()) {
                            // With status 409 and a group in the body, the group is saved to the
                            // database. It is appended only if no adapter row already has the same
                            // server id; otherwise the server's message is shown. When the adapter
                            // is null or empty, the list is rebuilt from the database instead.
                            if(response.body().getGroup()!=null){
                                groupDatabaseManager.addGroup_to_db(response.body().getGroup());
                                if(adapter!=null&& adapter.getCount()>0) {
                                    boolean isItemAdded=true;
                                    // Scans every row without stopping early; a single match is
                                    // enough to block the add.
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        if (adapter.getItem(i).getServer_group_id() == response.body().getGroup().getServer_group_id()) {
                                            isItemAdded=false;
                                        }
                                    }
                                    if(isItemAdded==true)
                                        adapter.add(response.body().getGroup());
                                    else
                                        GroupCommon.showToast(Grouplist.this, response.body().getMessage());
                                }
                                else {
                                    items = groupDatabaseManager.getGroups_from_db();
                                    if(null!= items)
                                        refreshOrders(items,mContext);
                                }
                            }
                        }
                        else {
                            GroupCommon.putDebugLog("Error in joinGroup: " + response.body().getStatus());
                            GroupCommon.showToast(Grouplist.this, response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<JoinGroupAPIResponse> call, Throwable t){
                    GroupCommon.putDebugLog("joinGroup api failure: "+t.getMessage());
                    GroupCommon.showToast(mContext,"Server could not be reached");
                    backgroundGroupRefresh(mContext);
                    loader.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * Handles pushed group events. With extra_data "role_modified" and a valid group_id, the role
     * is set to 3 in both the database and the adapter. "status_modified" sets status 2 in the
     * adapter only. Empty extra_data reloads the whole list from the database and checks the
     * overlay again.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("GCM onReceive");
            String action=intent.getStringExtra("extra_data");
            if (GroupCommon.isNonEmpty(action)) {
                // -1 marks a missing group_id extra; the role update is skipped in that case.
                int groupId = intent.getIntExtra("group_id", -1);
                if (action.equalsIgnoreCase("role_modified") && groupId != -1) {
                    groupDatabaseManager.updateMyRoleInDB(groupId, 3);
                    if (adapter != null)
                        adapter.setRoleChanged(groupId, 3);
                } else if (action.equalsIgnoreCase("status_modified")) {
                    if (adapter != null)
                        adapter.setStatusChanged(groupId, 2);
                }
            }
            else{
                getAllGroups(mContext);
                checkForOverlayNotification();
            }
        }
    };
    /**
     * Refreshes one row's counter when a reminder broadcast names a group; a missing group_id or a
     * null adapter is ignored.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("reminder gcm");
            int groupId = intent.getIntExtra("group_id", -1);
            if (groupId!= -1&&adapter!=null)
                adapter.refreshCounter(groupId);
        }
    };
    /**
     * Each time connectivity changes to connected, every read receipt stored as unsent is sent
     * again through PostManager, one post at a time.
     */
    private BroadcastReceiver myConnectivityStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (GroupCommon.isConnected(context)) {
                ArrayList<Post> reads = groupDatabaseManager.getAllUnsentReadReceiptPostIds();
                if(reads!=null){
                    for(Post p:reads)
                        postManager.postReadReceipt(p.getServer_group_id(), p.getServer_post_id(), false);
                }
            }
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        if (myConnectivityStateReceiver != null) {
            try {
                unregisterReceiver(myConnectivityStateReceiver);
            }
            catch(Exception e){}
        }
        if (mGCMReceiver != null) {
            try {
                unregisterReceiver(mGCMReceiver);
            }
            catch(Exception e){}
        }
        if (reminderReceiver != null) {
            try {
                unregisterReceiver(reminderReceiver);
            }
            catch(Exception e){}
        }
    }
    /**
     * Incremental sync: it sends the sync time stored under key "6", and on status 200 saves the
     * server's new sync time, merges the returned groups into the database, then rebuilds the list
     * from the database. Without a connection it does nothing. If mygroups is null, the sync time
     * is still advanced but the list is not redrawn. Status 401 clears local data and sends the
     * user to login.
     */
    private void backgroundGroupRefresh(Context context){
        if (groupDatabaseManager == null)
            groupDatabaseManager = new GroupDatabaseManager(this);
        int last_sync_time = groupDatabaseManager.get_last_sync_time("6", 0, 0, 0);
        Common.putDebugLog("last_sync_time-GET_ALL_GROUPS_API:"+last_sync_time);
        if (NetworkConnectionDetector.isConnected(context)) {
            AhaguruApp.getGroupRestClient().getRestService().getAllGroups(mSharedPreferenceHelper.get_USER_TOKEN(), last_sync_time).enqueue(new Callback<GetAllGroupsResponse>() {
                @Override
                public void onResponse(Call<GetAllGroupsResponse> call, Response<GetAllGroupsResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            Common.putDebugLog("response.body().getLastSyncTime():"+response.body().getLastSyncTime()+":"+response.body().getStatus());
                            // The new sync time is saved before the groups are merged, so the next
                            // call asks only for changes after this response.
                            groupDatabaseManager.add_last_sync_time("6",0,0,0, response.body().getLastSyncTime());
                            if (response.body().getMygroups() != null) {
                                GroupCommon.addGroupsToDB(mContext,response.body().getMygroups(),true);
                                items = groupDatabaseManager.getGroups_from_db();
                                if (null != items)
                                    refreshOrders(items, mContext);
                            }
                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if (mContext instanceof Activity)
                                GroupCommon.loadLogin(mContext);
                        }
                        else {
                            GroupCommon.putDebugLog("getAllGroups error:"+response.body().getStatus()+":"+response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetAllGroupsResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("get all Groups api failure: " + t.getMessage()+"t.getStackTrace():"+t.getStackTrace());
                }
            });
        }
    }
    @Override
    public void overlayRemoved() {
        GroupCommon.putDebugLog("overlayRemoved");
    }
}
