/*
 * Binds each Group in the list to a group row, choosing the icon, texts and visibility from the
 * item's role, membership status, unread counts and endorsement id. The set and refresh methods
 * find every item whose server group id matches, change it in place, then notify the list so
 * visible rows rebind. Owner names and unread counts are read from the local group database. The
 * rejoin button opens a confirm dialog that leads to requestRejoin, whose server reply updates the
 * database and, through setStatusChanged, the list. One ProgressDialog field is shared by all rows
 * while a rejoin call runs.
 */
package com.brinovik.group.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.JoinGroupAPIResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * List view adapter for learning group list screen
 *
 */
public class GroupAdapter extends ArrayAdapter<Group> {

    /** Context environment. */
    private Context context = null;

    /** The SharedPreferenceHelper helper. */
    private SharedPreferenceHelper mSharedPreferenceHelper = null;

    /**
     * Local group store, used for owner names, fresh unread counts and the database writes that
     * follow a rejoin reply.
     */
    private GroupDatabaseManager groupDatabaseManager = null;
    /**
     * Progress dialog shown while a rejoin request is in flight; requestRejoin replaces it on each
     * call and the callback dismisses it.
     */
    private ProgressDialog dialog = null;


    public GroupAdapter(Context context, int resource, ArrayList<Group> items) {
        super(context, resource, items);

        this.context = context;
        mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        groupDatabaseManager = new GroupDatabaseManager(this.context);
    }

    /**
     * Sets the membership status on every item with this server group id, so duplicates all
     * change; on the next bind, status 1 hides the status label, and 2, 3 or 5 show the rejoin
     * button.
     */
    public void setStatusChanged(int groupId, int newStatus) {
        for(int i=0; i<getCount(); i++){
            if(getItem(i).getServer_group_id() == groupId){
                getItem(i).setMembershipStatus(newStatus);
            }
        }
        notifyDataSetChanged();
    }

    public void setDeleted(int groupId) {
        // Walks from the end because remove shifts later items down; walking forward from 0 would
        // skip the item right after each one removed. Every matching item is removed.
        for(int i=getCount()-1; i>=0; i--){
            if(getItem(i).getServer_group_id() == groupId){
                remove(getItem(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A new role changes the row's circle colour, manager text, and whether the member count and
     * code show, as chosen in getView.
     */
    public void setRoleChanged(int groupId, int newRole) {
        for(int i=0; i<getCount(); i++){
            if(getItem(i).getServer_group_id() == groupId){
                getItem(i).setMyRole(newRole);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The first letter of the new name becomes the circle text on the next bind, unless an
     * endorsement image covers it.
     */
    public void setRename(int groupId, String newName) {
        for(int i=0; i<getCount(); i++){
            if(getItem(i).getServer_group_id() == groupId){
                getItem(i).setGroup_name(newName);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the three unread counts from the database copy of the group onto each matching item;
     * if the database has no such group, the items keep their counts and the list is only
     * notified.
     */
    public void refreshCounter(int groupId) {
        Group dbItem = groupDatabaseManager.getGroup(groupId);
        if(dbItem != null) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).getServer_group_id() == groupId) {
                    getItem(i).setNewMemberCount(dbItem.getNewMemberCount());
                    getItem(i).setNewPostCount(dbItem.getNewPostCount());
                    getItem(i).setNewResponseAndCommentCount(dbItem.getNewResponseAndCommentCount());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A recycled row keeps its ViewHolder in the row tag, but every field, both listeners and a
     * new CustomDialog are reassigned on each call, so a recycled row never acts on the group it
     * showed before.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;


            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (row == null) {
                row = inflater.inflate(R.layout.group_row_group, parent, false);

                viewHolder = new ViewHolder();
                row.setTag(viewHolder);
            } else {
                // already inflated, just fetch the holder instance and reassign values
                viewHolder = (ViewHolder) row.getTag();
            }

            viewHolder.managerName = (TextView) row.findViewById(R.id.row_manager_name);
            viewHolder.groupCode = (TextView) row.findViewById(R.id.row_group_code);
            viewHolder.groupName = (TextView) row.findViewById(R.id.row_group_name);
            viewHolder.total = (TextView) row.findViewById(R.id.row_member_count);
            viewHolder.circleIcon = (TextView) row.findViewById(R.id.row_circle_icon);
            viewHolder.counter = (TextView) row.findViewById(R.id.row_counter);
            viewHolder.status = (TextView) row.findViewById(R.id.row_status);
            viewHolder.rejoinRequestButton = (TextView) row.findViewById(R.id.rejoin_request_button);
            viewHolder.containerLayout = (RelativeLayout) row.findViewById(R.id.row_question_rl);
            viewHolder.dialog = new CustomDialog();


            // Set the font type face for the row texts
            GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), viewHolder.managerName, viewHolder.groupCode, viewHolder.status, viewHolder.rejoinRequestButton);
            GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), viewHolder.total, viewHolder.counter);
            GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), viewHolder.groupName, viewHolder.circleIcon);

            final Group item = getItem(position);
            if (item != null) {


                // Role 1 shows the current user's own name as manager, and role 2 looks up the
                // owner's name in the database and labels it "Owner". Any other role shows only
                // the owner's name on a grey circle and hides the member count and code.
                if(item.getMyRole() == 1) {
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                    viewHolder.total.setVisibility(View.VISIBLE);
                    viewHolder.groupCode.setVisibility(View.VISIBLE);
                    viewHolder.total.setText(""+item.getMember_count()+" Members");
                    viewHolder.managerName.setText(""+mSharedPreferenceHelper.get_USER_NAME());
                    viewHolder.groupCode.setText("Code: "+item.getGroup_code());
                }else if(item.getMyRole() == 2) {
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_green));
                    viewHolder.total.setVisibility(View.VISIBLE);
                    viewHolder.groupCode.setVisibility(View.VISIBLE);
                    // With no members yet, a role 2 row shows "Invite" in place of the count;
                    // tapping it still shares the code.
                    if(item.getMember_count() > 0){
                        viewHolder.total.setText(""+item.getMember_count()+" Members");
                    }else {
                        viewHolder.total.setText("Invite");
                    }

                    GroupCommon.putDebugLog("ownerid - "+item.getOwnerID());
                    viewHolder.managerName.setText("Owner: "+groupDatabaseManager.getMemberNameFromDB(item.getOwnerID()));
                    viewHolder.groupCode.setText("Code: "+item.getGroup_code());
                }else {
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.drawable.circle_light_grey));
                    viewHolder.total.setVisibility(View.GONE);
                    viewHolder.groupCode.setVisibility(View.GONE);
                    viewHolder.managerName.setText(""+groupDatabaseManager.getMemberNameFromDB(item.getOwnerID()));
                }
                viewHolder.groupName.setText(item.getGroup_name());
                // An empty or null group name makes this line throw, and the icon then falls back
                // to the letter "S".
                try {
                    viewHolder.circleIcon.setText(item.getGroup_name().substring(0, 1).toUpperCase());
                } catch (Exception e) {
                    viewHolder.circleIcon.setText("S");
                }
                // Sum of new members, posts and responses/comments; e.g. 40 + 50 + 9 = 99 shows
                // "99", while 60 + 40 + 0 = 100 shows "..." so the badge stays short.
                long totalCount = item.getNewMemberCount()+item.getNewPostCount()+item.getNewResponseAndCommentCount();
                if(totalCount > 0 ){
                    viewHolder.counter.setVisibility(View.VISIBLE);
                    if(totalCount < 100) {
                        viewHolder.counter.setText(""+(totalCount));
                    }else{
                        viewHolder.counter.setText("...");
                    }
                }else {
                    viewHolder.counter.setVisibility(View.GONE);
                }

                final ViewHolder finalViewHolder = viewHolder;
                // The click only opens the confirm dialog with this row's server group id; the
                // request itself starts from the dialog's confirm listener below.
                viewHolder.rejoinRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalViewHolder.dialog.showDialog(context, "", "Make re-join request?", item.getServer_group_id());
                    }
                });
                viewHolder.dialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
                    @Override
                    public void onConfirmClicked(int id) {
                        // Analytics errors, including a context that is not a MixpanelActivity,
                        // are swallowed, so the rejoin request still goes out.
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("group_id", id);
                            ((MixpanelActivity)context).track("RejoinRequested", properties);
                        }catch (Exception e){}
                        requestRejoin(context, id);
                    }
                });

                // Only statuses 2, 3 and 5 offer a rejoin request. Every status other than 1 also
                // darkens the row and shows the label from MEMBER_STATUS_STRING, which is indexed
                // directly by the status value.
                if(item.getMembershipStatus() == 2
                        || item.getMembershipStatus() == 3
                        || item.getMembershipStatus() == 5) {
                    viewHolder.rejoinRequestButton.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.rejoinRequestButton.setVisibility(View.GONE);
                }

                if(item.getMembershipStatus() != 1) {
                    viewHolder.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.background_dark));
                    viewHolder.status.setVisibility(View.VISIBLE);
                    viewHolder.status.setText(""+LZConstants.MEMBER_STATUS_STRING[item.getMembershipStatus()]);
                }else {
                    viewHolder.status.setVisibility(View.GONE);
                    viewHolder.containerLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white));
                }

                // Tapping the member count shares the group code as text. Role 1 words it as the
                // user's own group, and role 2 names the owner as co-manager. Other roles share
                // nothing, and their count view is hidden anyway.
                viewHolder.total.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("manager_name", mSharedPreferenceHelper.get_USER_NAME());
                            properties.put("group_name", item.getGroup_name());
                            properties.put("group_code", item.getGroup_code());
                            ((MixpanelActivity)context).track("ShareGroupCodeClicked", properties);
                        }catch (Exception e){}
                        if(item.getMyRole() == 1) {
                            GroupCommon.shareText(context, "Hi!  Join " + item.getGroup_name() + ", the group that I manage on AhaGuru App. Use the code below to join my group.\n\nMy group code:  " + item.getGroup_code() + "\n\nThanks.\n"
                                    + mSharedPreferenceHelper.get_USER_NAME()+"\n\nDownload AhaGuru mobile app from playstore.\nhttps://play.google.com/store/apps/details?id="+context.getPackageName(), "Ahaguru Group Code");

                        }else if(item.getMyRole() == 2) {
                            GroupCommon.shareText(context, "Hi!  Join " + item.getGroup_name() + ", the group that " + groupDatabaseManager.getMemberNameFromDB(item.getOwnerID()) + " and I manage on AhaGuru App. Use the code below to join my group.\n\nMy group code:  " + item.getGroup_code() + "\n\nThanks.\n"
                                    + mSharedPreferenceHelper.get_USER_NAME()+"\n\nDownload AhaGuru mobile app from playstore.\nhttps://play.google.com/store/apps/details?id="+context.getPackageName(), "Ahaguru Group Code");
                        }
                    }
                });

                // Endorsement ids 1 to 3 replace the letter with an image background, overriding
                // the role-based circle; any other id keeps the letter.
                if(item.getEndorsedByInstitutionID() == 1){
                    viewHolder.circleIcon.setText("");
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.drawable.icon));
                }else if(item.getEndorsedByInstitutionID() == 2){
                    viewHolder.circleIcon.setText("");
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.mipmap.endorsement_elf));
                }else if(item.getEndorsedByInstitutionID() == 3){
                    viewHolder.circleIcon.setText("");
                    viewHolder.circleIcon.setBackground(context.getResources().getDrawable(R.mipmap.endorsement_ai));
                }

                // Both views carry the server group id in their tag, so code that holds only the
                // view can read which group it shows.
                viewHolder.circleIcon.setTag(item.getServer_group_id());
                viewHolder.groupName.setTag(item.getServer_group_id());
            }

        return row;
    }

    /**
     * Holds the row's child views and its confirm dialog, kept in the row tag.
     */
    private static class ViewHolder {
        private TextView managerName;
        private TextView groupCode;
        private TextView groupName;
        private TextView total;
        private TextView counter;
        private TextView circleIcon;
        private TextView status;
        private TextView rejoinRequestButton;

        private CustomDialog dialog;
        private RelativeLayout containerLayout;
    }

    /**
     * The null check recreates the database and preference helpers if the adapter's fields are
     * empty. With no network, only a toast is shown and nothing is sent.
     */
    private void requestRejoin(final Context context, final int groupId) {

        if(groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        // check the network connection
        if(NetworkConnectionDetector.isConnected(context)) {

            // The dialog can't be cancelled, so the list is blocked until the callback dismisses
            // it on success or failure.
            dialog = ProgressDialog.show(context, "", "Loading..", true);
            dialog.setCancelable(false);

            // The call carries the stored user token and the group id and runs asynchronously
            // through enqueue. Retrofit delivers its callbacks on the Android main thread, which
            // lets them update the adapter.
            Call<JoinGroupAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService()
                    .requestRejoin(mSharedPreferenceHelper.get_USER_TOKEN(), groupId);
            call.enqueue(new Callback<JoinGroupAPIResponse>() {
                @Override
                public void onResponse(Call<JoinGroupAPIResponse> call, Response<JoinGroupAPIResponse> response) {

                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    if(response != null) {

                        JoinGroupAPIResponse result = response.body();
                        if(result != null){
                            // The reply body's own status field picks the branch, not the HTTP
                            // code. A null body or an unlisted status does nothing beyond closing
                            // the dialog.
                            if(200 == result.getStatus()) {


                                // On 200, the returned group is stored locally with role 3 and the
                                // list row moves to status 4.
                                Group new_group = result.getGroup();
                                new_group.setMyRole(3);

                                if(groupDatabaseManager == null){
                                    groupDatabaseManager = new GroupDatabaseManager(context);
                                }
                                // insert into db
                                groupDatabaseManager.addGroup_to_db(new_group);

                                setStatusChanged(groupId, 4);

                            }
                            else if(403 == result.getStatus()) {
                                // 403 and 409 write the status to both the database and the list
                                // so they agree: 403 sets 1 and 409 sets 4, each showing the
                                // server message if there is one.
                                groupDatabaseManager.updateMyStatusInDB(groupId, 1);
                                                                setStatusChanged(groupId, 1);


                                if(result.getMessage() != null){
                                    GroupCommon.showToast(context, result.getMessage());
                                }


                            }else if(401 == result.getStatus()) {
                                // On 401, the local data and stored preferences are cleared, and
                                // the login screen opens only when the context is an Activity.
                                Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                                if(context instanceof Activity){
                                    GroupCommon.loadLogin(context);
                                }
                            }else if(409 == result.getStatus()) {
                                groupDatabaseManager.updateMyStatusInDB(groupId, 4);
                                if(result.getMessage() != null){
                                    GroupCommon.showToast(context, result.getMessage());
                                }
                                setStatusChanged(groupId, 4);
                            }
                            else if(412 == result.getStatus()) {
                                // On 412, the group is dropped from the local database and the
                                // server message is shown.
                                groupDatabaseManager.deleteGroupFromDB(groupId);
                                if(result.getMessage() != null){
                                    GroupCommon.showToast(context, result.getMessage());
                                }

                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<JoinGroupAPIResponse> call, Throwable t) {
                    // On transport failure, the dialog is closed and only a debug log is written;
                    // the row keeps its status.
                    dialog.dismiss();
                    GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
                }
            });
        }else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }


}
