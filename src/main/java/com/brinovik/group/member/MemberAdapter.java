/*
 * Binds the members of one group to list rows and handles an admin's decisions on re-join
 * requests. getView fills each row from its Member with an initial, the name, a status or role
 * label, a NEW tag and, for membership status 4, a re-join button that opens a CustomDialog. The
 * dialog's answer goes to postAuthorization, which sends authorizeRejoin through Retrofit.
 * Depending on the status in the response body, it updates the row and GroupDatabaseManager, logs
 * the user out, or closes the activity. setDeleted, setRoleModified and setStatusModified change
 * every item with the given user id and then refresh the list.
 */
package com.brinovik.group.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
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
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.Member;
import com.brinovik.group.groupmodel.SendReadReceiptAPIResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MemberAdapter extends ArrayAdapter<Member> {
    private int lastFocussedPosition = -1;
    private Handler handler = new Handler();

    private Context context;
    /**
     * Group whose members are listed; it is sent with each authorizeRejoin call and used for every
     * database update.
     */
    private int mGroupId;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    private GroupDatabaseManager groupDatabaseManager = null;
    /**
     * Progress dialog of the latest postAuthorization request, dismissed in both Retrofit
     * callbacks.
     */
    private ProgressDialog dialog = null;

    public MemberAdapter(Context context, int resource, ArrayList<Member> members, int groupId) {
        super(context, resource, members);
        this.context = context;
        this.mGroupId = groupId;
        mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        groupDatabaseManager = new GroupDatabaseManager(context);
    }

    /**
     * Keeps the row in the list but, for every item with this user id, sets membership status 3
     * and records adminId as the modifier; notifyDataSetChanged then redraws the rows.
     */
    public void setDeleted(int member_id, int adminId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getUser_id() == member_id) {
                getItem(i).setMembershipStatus(3);

                // record the user who removed the member
                getItem(i).setStatusModifiedBy(adminId);
            }
        }
        notifyDataSetChanged();
    }

    public void setRoleModified(int member_id, int newRole) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getUser_id() == member_id) {
                getItem(i).setUserRole(newRole);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * postAuthorization uses this for the allowed or denied outcome and for the server's current
     * state. A user id with no matching item leaves the items unchanged but still triggers a
     * refresh.
     */
    public void setStatusModified(int member_id, int status) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getUser_id() == member_id) {
                getItem(i).setMembershipStatus(status);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Rows are recycled: a new row gets a fresh ViewHolder stored as its tag, while a recycled
        // row reuses its tag. Because of this reuse, the re-join button, the NEW tag and the
        // background are set again on every call.
        if (convertView == null) {
            //setting when view is created for the first time
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.group_row_member, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

        } else {
            //if view already created, get the view holder instance using tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.circleIcon = (TextView) convertView.findViewById(R.id.row_circle_icon);
        viewHolder.memberName = (TextView) convertView.findViewById(R.id.row_member_name);
        viewHolder.memberStatus = (TextView) convertView.findViewById(R.id.row_member_status);
        viewHolder.newLabel = (TextView) convertView.findViewById(R.id.row_new_label);
        viewHolder.rejoinRequest = (TextView) convertView.findViewById(R.id.rejoin_request_button);
        viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.row_question_rl);
        // A new CustomDialog is created on each bind, so the rejoin listener set below belongs to
        // the member currently shown in this row.
        viewHolder.dialog = new CustomDialog();

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), viewHolder.memberName);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", context.getAssets(), viewHolder.rejoinRequest, viewHolder.circleIcon, viewHolder.memberStatus, viewHolder.newLabel);

        final Member item = getItem(position);
        if (item != null) {
            // The user name must be non-empty, since substring(0, 1) throws on an empty string;
            // "ravi" shows "R".
            viewHolder.circleIcon.setText(item.getUser_name().substring(0, 1).toUpperCase());
            viewHolder.memberName.setText(item.getUser_name());
            // Hidden first so a recycled row that last showed a status-4 member does not keep the
            // button; it is shown again only by the status check below.
            viewHolder.rejoinRequest.setVisibility(View.GONE);

            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.rejoinRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the member's user id so the dialog's response names which member was
                    // allowed or denied.
                    finalViewHolder.dialog.rejoinRequestDialog(context, "", "User requested for re-join", item.getUser_id());
                }
            });

            // show the re-join request button for membership status 4
            viewHolder.memberStatus.setText(LZConstants.MEMBER_STATUS_STRING[item.getMembershipStatus()]);
            // Inactive members keep the status label set just above; for active members (status 1)
            // it is replaced by the role label from GROUP_ROLE_STRING. Both lookups use the value
            // as an array index, so an out-of-range value throws.
            if(item.getMembershipStatus() == 4) {
                viewHolder.rejoinRequest.setVisibility(View.VISIBLE);
            }

            // check whether member is active
            if(item.getMembershipStatus() != 1) {
                // use dark background to show inactive members distinctly
                viewHolder.containerLayout.setBackgroundColor(context.getResources().getColor(R.color.background_dark));

                // don't show NEW label
                viewHolder.newLabel.setVisibility(View.GONE);
            } else if(item.getMembershipStatus() == 1) {
                // set the role of the user if active

                viewHolder.memberStatus.setText(LZConstants.GROUP_ROLE_STRING[item.getUserRole()]);

                // set default background
                viewHolder.containerLayout.setBackground(context.getResources().getDrawable(R.drawable.background_white));

                // Only active members can show NEW; inactive rows hide the tag in the branch
                // above.
                if (item.getIsNew() == 1) { // check if member is new
                    viewHolder.newLabel.setText("NEW");
                    viewHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.newLabel.setVisibility(View.GONE);
                }
            }

            // Routes the dialog's answer to postAuthorization, together with the member id the
            // dialog reports.
            viewHolder.dialog.setRejoinRequestListener(new CustomDialog.RejoinRequestListener() {
                @Override
                public void onResponse(boolean isAllowed, int memberId) {
                    GroupCommon.putDebugLog("isAccepted - " + isAllowed + " member id - " + memberId);
                    postAuthorization(isAllowed, memberId);
                }
            });
        }

        return convertView;
    }

    /**
     * Sends the admin's allow or deny decision for user_id in mGroupId. With no network it shows
     * an error and sends nothing; otherwise a non-cancelable progress dialog blocks input until a
     * callback dismisses it.
     */
    private void postAuthorization(final boolean isAllowed, final int user_id) {
        if (NetworkConnectionDetector.isConnected(context)) {
            // show loading
            dialog = ProgressDialog.show(context, "", "Loading..", true);
            dialog.setCancelable(false);

            // The request is authenticated with the stored user token and carries the group id,
            // the member id and the decision.
            Call<SendReadReceiptAPIResponse> call = AhaguruApp
                    .getGroupRestClient()
                    .getRestService()
                    .authorizeRejoin(
                            mSharedPreferenceHelper.get_USER_TOKEN(),
                            mGroupId, user_id, isAllowed);
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks back on the main thread, so the adapter and UI updates inside them are
            // allowed.
            call.enqueue(new Callback<SendReadReceiptAPIResponse>() {
                @Override
                public void onResponse(Call<SendReadReceiptAPIResponse> call, Response<SendReadReceiptAPIResponse> apiResponse) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();

                    // A response with no body only dismisses the dialog, and the row keeps its old
                    // state.
                    if (apiResponse != null && apiResponse.body() != null) {
                        // Status 200: an allowed request sets membership status 1 and a denied one
                        // status 5. The change is made both in the row and in the database, with
                        // the current user id recorded as the modifier.
                        if (200 == apiResponse.body().getStatus()) {
                            if(isAllowed) {
                                setStatusModified(user_id, 1);
                                groupDatabaseManager.updateUserStatusInDB(mGroupId, user_id, 1, mSharedPreferenceHelper.get_USER_ID());
                            }
                            else {
                                setStatusModified(user_id, 5);
                                groupDatabaseManager.updateUserStatusInDB(mGroupId, user_id, 5, mSharedPreferenceHelper.get_USER_ID());
                            }

                        } else if (401 == apiResponse.body().getStatus()) {
                            // Status 401 clears local data, and opens login only when the context
                            // is an Activity.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            if (context instanceof Activity) {
                                GroupCommon.loadLogin(context);
                            }
                        }
                        else if(403 == apiResponse.body().getStatus()) {
                            // update the role after fetching it from server
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, apiResponse.body().getGroup());
                            // Status 403 refreshes the stored role and status from the returned
                            // group, shows any message, and closes the activity.
                            if (apiResponse.body().getMessage() != null){
                                GroupCommon.showToast(context, apiResponse.body().getMessage());
                            }

                            GroupCommon.finishActivity(context);
                        }
                        else if (LZConstants.SERVER_RESPONSE_USER_NOT_MEMBER_OF_GROUP == apiResponse.body().getStatus()) {
                            // When the member is no longer in the group, it is deleted from the
                            // database. The row stays in the list, marked status 3 with the
                            // current user recorded as the remover.
                            groupDatabaseManager.deleteGroupMemberFromDB(mGroupId, user_id);
                            if (apiResponse.body().getMessage() != null)
                                GroupCommon.showToast(context, apiResponse.body().getMessage());

                            setDeleted(user_id, mSharedPreferenceHelper.get_USER_ID());
                        } else if (LZConstants.SERVER_RESPONSE_DUPLICATE_USER_STATE_CHANGE == apiResponse.body().getStatus()) {
                            // get current statuses of the user
                            Member member = apiResponse.body().getMember();

                            // update role and member status
                            groupDatabaseManager.addGroupMemberToDB(mGroupId, 0, member);
                            // The server reports a state change that was already made. Its Member
                            // is written to the database and applied to the row's status and role,
                            // which refreshes the list twice.
                            if (apiResponse.body().getMessage() != null){
                                GroupCommon.showToast(context, apiResponse.body().getMessage());
                            }

                            // set member status and role to adapter
                            setStatusModified(member.getUser_id(), member.getMembershipStatus());
                            setRoleModified(member.getUser_id(), member.getUserRole());
                        }
                    }
                }

                @Override
                public void onFailure(Call<SendReadReceiptAPIResponse> call, Throwable t) {
                    // On failure the dialog closes and the error is only logged; the row keeps its
                    // state and the user sees no message.
                    dialog.dismiss();
                    GroupCommon.putDebugLog("getStreamUsers api failure: " + t.getMessage());
                }
            });
        }
        else {
            GroupCommon.showError(context, "Check the network connection.");
        }
    }

    /**
     * Caches a row's views and its CustomDialog; it is stored as the row's tag and refilled on
     * each getView call.
     */
    private static class ViewHolder {

        private TextView circleIcon;
        private TextView memberName;
        private TextView memberStatus;
        private TextView newLabel;
        private TextView rejoinRequest;
        private RelativeLayout containerLayout;
        private CustomDialog dialog = null;
    }

}
