/*
 * Shows one group's posts as a paged list built from the local database, and keeps that list in
 * step with the server. onCreateView wires the views, dialogs and listeners, then fills the
 * adapter with the first block of locally stored post ids; the footer pages further through that
 * same id list and asks the server for older posts once the local ids run out. forceFetch requests
 * posts newer than the stored sync time on resume or swipe, writes them to the database, then asks
 * the adapter to refresh each one; with isFromGCM true it skips the UI and posts a notification
 * and a "gcm_receiver" broadcast instead. Receivers registered in onResume and unregistered in
 * onPause feed broadcast post ids into the same refresh path. Long-press actions go through a list
 * dialog and confirm dialogs to a PostManager, whose listeners update the adapter.
 */
package com.brinovik.group.post;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.utility.NotificationHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.createpost.NewPostActivity;
import com.brinovik.group.customviews.FloatingActionButton;
import com.brinovik.group.customviews.FloatingActionMenu;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.groupmodel.GetGroupUserAPIResponse;
import com.brinovik.group.groupmodel.GetPostAPIResponse;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the swipe listener, so a pull gesture lands in onRefresh. The fields items,
 * postIdListFromDB and fetchIndex together hold the paging state shared by initiateListAdapter,
 * getNextItemSet and the footer click handler.
 */
public class PostlistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context mContext;
    /**
     * Footer text view; it is also used as a progress label during fetchPreviousPost and is hidden
     * once the server reports no older posts.
     */
    private TextView getPreviousPosts = null;
    private LinearLayout actionBar = null;
    private ImageView actionbarLeft;
    private ImageView actionbarRight;
    private TextView actionbarTitle;
    private ListView postList = null;
    private PostAdapter adapter = null;
    private ArrayList<Post> items = null; // data source of list
    /**
     * Ordered post ids read from the database in initiateListAdapter; getNextItemSet reads it in
     * slices starting at fetchIndex.
     */
    private ArrayList<Integer> postIdListFromDB = null;
    private ArrayList<Integer> postsAddedToUIOnTopOfList = null; // maintains the post ids which are added to the UI on top
    private ArrayList<Integer> postsAddedToUIOnBottomOfList = null;// maintains the post ids which are added to the UI on bottom
    /**
     * Start of the next slice into postIdListFromDB. It grows by blockSize on every getNextItemSet
     * call, even when the slice was shorter, so after the last block it is at or past the list
     * size; the footer click uses that to switch from local paging to the server. Example: with 12
     * ids, three calls leave it at 15.
     */
    private int fetchIndex = 0;
    /**
     * Number of post ids taken from postIdListFromDB per page.
     */
    private int blockSize = 5;
    TextView emptyText = null;
    private FloatingActionMenu floatMenu = null;
    private FloatingActionButton newBroadcast = null;
    private FloatingActionButton newForm = null;
    private FloatingActionButton newPoll = null;
    private FloatingActionButton newQuiz = null;
    private FloatingActionButton newQuizFillup = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private GroupDatabaseManager groupDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    private int mGroupID = -1;
    /**
     * Role used for every permission check in this fragment: roles 1 and 2 get the manager screens
     * and actions, all others the member ones.
     */
    private int m_myRole = 0;
    /**
     * Role at entry, kept apart from m_myRole and compared with the stored membership and role by
     * isPageAccessible in onResume and in the push receiver.
     */
    private int entryRole = 0;
    /**
     * List scroll position saved in onPause and restored in the next onResume.
     */
    private Parcelable state = null;
    private ProgressDialog dialog = null;
    private CustomDialog listDialog = null;      //this is dialog used for displaying the actions related to posts
    private CustomDialog removePostDialog = null;      //this is dialog used for removing the post related with group
    private CustomDialog closeForCommentsDialog = null;      //this is dialog used for closing the comments of a post
    /**
     * Confirm dialog for leaving the group; it is opened from the member action bar with the group
     * id, and its confirm calls exitFromGroup with onAction true.
     */
    private CustomDialog exitGroupDialog = null;
    private CustomDialog sendReminderDialog = null;      //this is dialog used for displaying the sending reminder dialog

    /**
     * Icons indexed by action tag (0 forward, 1 close comments, 2 reminder, 3 remove), in the same
     * order as LZConstants.POST_LIST_ACTION_TEXT; the long-click builder reads both arrays with
     * the same tag, so the order here must match the tags.
     */
    private final int[] listDrawables = {R.mipmap.ic_action_forward, R.mipmap.ic_comment_closed, R.mipmap.ic_rotate_left_grey, R.mipmap.ic_dialog_delete};
    private PostManager postManager = null;
    /**
     * Server id of the post last opened from the list, or -1 if none; onResume asks the adapter to
     * refresh that row after returning from the detail screen.
     */
    private int refreshPostId = -1;
    /**
     * Matched in onActivityResult to pick out results from the new-post screen.
     */
    private int REQUEST_CODE_CREATE_POST = 901;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code uses this context for views, broadcasts and toasts, and casts it to Activity
        // in several places to finish the host.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_fragment_post, container, false);
        // The footer is inflated without a parent and attached below the list further down, before
        // initiateListAdapter sets the adapter; some platform versions need footers added before
        // the adapter is set.
        View footerView = ((Activity) getActivity()).getLayoutInflater().inflate(R.layout.group_footer_postlist, null);
        // Created here for the UI path; forceFetch, fetchPreviousPost and exitFromGroup also
        // create one when it is still null, since they take their own context.
        groupDatabaseManager = new GroupDatabaseManager(mContext);
        postList = (ListView) view.findViewById(R.id.post_list_view);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        getPreviousPosts = (TextView) footerView.findViewById(R.id.get_previous_post);
        floatMenu = (FloatingActionMenu) view.findViewById(R.id.menu);
        newBroadcast = (FloatingActionButton) view.findViewById(R.id.menu_item1);
        newForm = (FloatingActionButton) view.findViewById(R.id.menu_item2);
        newPoll = (FloatingActionButton) view.findViewById(R.id.menu_item3);
        newQuiz = (FloatingActionButton) view.findViewById(R.id.menu_item4);
        newQuizFillup = (FloatingActionButton) view.findViewById(R.id.menu_item5);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        listDialog = new CustomDialog();
        closeForCommentsDialog = new CustomDialog();
        removePostDialog = new CustomDialog();
        exitGroupDialog = new CustomDialog();
        sendReminderDialog = new CustomDialog();
        onCreateSwipeToRefresh(swipeRefreshLayout);
        // Starts empty, so the first getNextItemSet call skips its duplicate filter.
        items = new ArrayList<>();

        // The arguments must carry "group_id" and "my_role"; both roles start from the same value.
        Bundle args = getArguments();
        mGroupID = args.getInt("group_id");
        entryRole = m_myRole = args.getInt("my_role");

        Common.putDebugLog("m_myRole:" + m_myRole);

        // PostManager carries the current post id between the confirm listeners and its own
        // callbacks: each confirm calls setPostId before the action, and the listeners below read
        // it back with getPostId, so that order has to stay.
        postManager = new PostManager(mContext);
        postManager.setGroupId(mGroupID);
        postManager.setMyRole(m_myRole);
        postManager.setRemovePostListener(new PostManager.RemovePostListener() {
            @Override
            public void onPostRemoved() {
                // Drops the row for the post PostManager just removed.
                if (adapter != null)
                    adapter.removePost(postManager.getPostId());
            }
        });
        // After the close-for-comments call succeeds, marks that post closed in the adapter for
        // the current user; the comment list and the added flag are not used here.
        postManager.setCommentsApiSuccessListener(new PostManager.CommentsApiSuccessListener() {
            @Override
            public void onCommentsApiSuccess(ArrayList<Comment> commentList, boolean isAdded) {
                if (adapter != null)
                    adapter.closeComment(postManager.getPostId(), mSharedPreferenceHelper.get_USER_ID());
            }
        });

        // Needs groupDatabaseManager and exitGroupDialog, both created above.
        setupActionBar(view);

        GroupCommon.putDebugLog("id - " + mGroupID + " m_myRole-" + m_myRole);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), newPoll.getLabelView(), newBroadcast.getLabelView(), newForm.getLabelView(), newQuiz.getLabelView(), newQuizFillup.getLabelView());
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), emptyText, getPreviousPosts);

        // only managers (1) and moderators (2) can create forms and polls
        if (m_myRole != 1 && m_myRole != 2) {
            // For other roles, the form and poll buttons are taken out and the menu keeps the
            // visibility set by the layout; only roles 1 and 2 get it forced visible.
            floatMenu.removeMenuButton(newForm);
            floatMenu.removeMenuButton(newPoll);
        } else
            floatMenu.setVisibility(View.VISIBLE);

        // Touching outside the open menu closes it.
        floatMenu.setClosedOnTouchOutside(true);

        // Each button opens the new-post screen with its type code: broadcast 1, form 2, poll 3,
        // and quiz 4 with subtype 1 or 2 for the two quiz buttons.
        newBroadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPostActivity(1, 0);
            }
        });

        newForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPostActivity(2, 0);
            }
        });

        newPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPostActivity(3, 0);
            }
        });

        newQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPostActivity(4, 1);
            }
        });

        newQuizFillup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPostActivity(4, 2);
            }
        });

        // Tapping a row opens the manager or the member detail screen depending on role, passing
        // the post's server id. refreshPostId is recorded so that onResume refreshes that row on
        // return.
        postList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (m_myRole == 1 || m_myRole == 2) {
                    Intent intent = new Intent(mContext, ManagerPostDetailActivity.class);
                    intent.putExtra("post_id", items.get(position).getServer_post_id());
                    intent.putExtra("group_id", mGroupID);
                    intent.putExtra("my_role", m_myRole);
                    refreshPostId = items.get(position).getServer_post_id();
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, MemberPostDetailActivity.class);
                    intent.putExtra("post_id", items.get(position).getServer_post_id());
                    intent.putExtra("group_id", mGroupID);
                    intent.putExtra("my_role", m_myRole);
                    refreshPostId = items.get(position).getServer_post_id();
                    mContext.startActivity(intent);
                }
            }
        });

        // Builds the tags offered for the pressed row; the dialog shows them in the order added.
        // Example: a role 3 user pressing another user's post gets tags [0, 3]; a manager pressing
        // an open post of their own gets [0, 1, 2].
        postList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // action tags: 0 forward, 1 close comments, 2 send reminder, 3 remove
                ArrayList<Integer> actions = new ArrayList<>();

                actions.add(0);

                // Close comments is offered only to roles 1 and 2, and only while the post's
                // closedBy is 0.
                if ((m_myRole == 1 ||
                        m_myRole == 2) && items.get(position).getClosedBy() == 0)
                    actions.add(1);

                if (m_myRole == 1 ||
                        m_myRole == 2)
                    actions.add(2);

                // Remove is offered only when the post's creator id differs from the current user
                // id.
                if (items.get(position).getCreated_by() != mSharedPreferenceHelper.get_USER_ID())
                    actions.add(3);

                // Text and icon arrays are sized to the tag count and filled in tag order, so
                // dialog row i matches actions.get(i).
                CharSequence[] actionText = new CharSequence[actions.size()];
                int[] actionIcons = new int[actions.size()];
                int initializePosition = 0;

                Common.putDebugLog("Forward:" + actions.size());

                for (int action : actions) {
                    Common.putDebugLog("forward: " + LZConstants.POST_LIST_ACTION_TEXT[action] + ":" + action);
                    actionText[initializePosition] = LZConstants.POST_LIST_ACTION_TEXT[action];
                    actionIcons[initializePosition] = listDrawables[action];
                    initializePosition++;
                }

                // The tag list goes along with the position so the selection listener can map the
                // chosen dialog row back to its tag and to its list row.
                listDialog.showListDialog(mContext, position, actionText, actionIcons, actions);
                return true;
            }
        });

        getPreviousPosts.setOnClickListener(onClickListener);
        postList.addFooterView(footerView);

        listDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int index, int position, ArrayList<Integer> tagList) {

                // index is the row chosen in the dialog; position is the list row that was
                // long-pressed.
                int currentTag = tagList.get(index);

                switch (currentTag) {

                    case 0:
                        Common.putDebugLog("Forward post: " + items.get(position).getServer_post_id());

                        // Forwarding needs at least one group from the database's admin list for
                        // this group id; an empty list only shows a toast.
                        ArrayList<Group> adminGroups = groupDatabaseManager.getAdminGroups_from_db(mGroupID);

                        if (adminGroups.size() > 0)
                            GroupCommon.showGroupListDialog(mContext, adminGroups, items.get(position).getServer_post_id());
                        else
                            Common.showToast(mContext, "You are not owner/manager in any other groups to forward this post.");
                        break;

                    case 1:
                        closeForCommentsDialog.showDialog(mContext, "", "Want to close comments for this post?", items.get(position).getServer_post_id());
                        break;

                    case 2:
                        sendReminderDialog.showDialog(mContext, "", "Want to send a reminder for this post?", items.get(position).getServer_post_id());
                        break;

                    case 3:
                        removePostDialog.showDialog(mContext, "", "Want to remove this post?", items.get(position).getServer_post_id());
                        break;

                    default:
                        Common.putDebugLog("Action not allowed..");
                        break;
                }
            }
        });

        // The confirm callback gets the post id handed to showDialog in the selection listener.
        removePostDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int postId) {
                postManager.setPostId(postId);
                postManager.removePost(mContext, mGroupID, postId);
            }
        });

        closeForCommentsDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int postId) {
                postManager.setPostId(postId);
                postManager.closeForComment(mContext, mGroupID, postId);
            }
        });

        exitGroupDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int groupId) {
                // groupId here is the value the action bar passed to showDialog, which is
                // mGroupID.
                exitFromGroup(mContext, groupId, true);
            }
        });

        sendReminderDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int postId) {
                // Sends the reminder with no local list change; a later "reminder_success"
                // broadcast triggers the row refresh in reminderReceiver.
                GroupCommon.sendPostReminder(mContext, postId, mGroupID);
            }
        });

        // Runs last, after the footer has been added and every listener set.
        initiateListAdapter();
        return view;
    }

    /**
     * Reloads the id list, resets paging to the first block and builds a new adapter from it. If
     * the database returns null ids nothing changes; if the first block yields no posts, any old
     * adapter is emptied and the empty text is shown.
     */
    private void initiateListAdapter() {
        // get 5 posts from local storage
        if ((postIdListFromDB = groupDatabaseManager.getGroupPostIdsChronological(mGroupID)) != null) {
            fetchIndex = 0;
            // Both callers reach here with items empty, so this takes the unfiltered branch of
            // getNextItemSet and replaces the items field with the fetched posts.
            items = getNextItemSet();
            if (items != null && items.size() > 0) {
                emptyText.setVisibility(View.GONE);
                // A new adapter is made each time and bound to the fresh list.
                adapter = new PostAdapter(mContext, R.layout.group_row_post, items, m_myRole);
                postList.setAdapter(adapter);
            } else {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(mContext.getResources().getString(R.string.no_posts_manager));
            }
        }
    }

    /**
     * Opens the new-post screen only while a network is available. The quiz subtype is sent only
     * when nonzero, and the result comes back to onActivityResult under REQUEST_CODE_CREATE_POST,
     * since the fragment's own startActivityForResult is used.
     */
    private void createPostActivity(int post_type, int quiz_type) {
        if (NetworkConnectionDetector.isConnected(mContext)) {
            Intent intent = new Intent(mContext, NewPostActivity.class);
            intent.putExtra("type", post_type);
            intent.putExtra("group_id", mGroupID);
            intent.putExtra("my_role", m_myRole);

            Common.putDebugLog("m_myRole:== create:" + m_myRole);

            // 0 for other
            if (quiz_type != 0)
                intent.putExtra("quiz_type", quiz_type);
            startActivityForResult(intent, REQUEST_CODE_CREATE_POST);
            // Closes the menu without animation once the screen is launched.
            floatMenu.close(false);
        } else {
            GroupCommon.showToast(mContext, "Check the network connection.");
        }
    }

    /**
     * Checks access first: the stored membership status and role are compared with entryRole, and
     * the host is finished if the page is no longer accessible. Only on access does it register
     * the receivers, start a sync, restore the scroll position and refresh the last opened post.
     */
    @Override
    public void onResume() {
        Common.checkApplicationVersion(mContext);

        GroupCommon.clearGroupNotification(mContext);

        Group g = groupDatabaseManager.getGroup(mGroupID);

        boolean isAccess = GroupCommon.isPageAccessible(g.getMembershipStatus(), g.getMyRole(), entryRole);

        if (isAccess) {
            // Receivers are paired with the unregister calls in onPause, so they run only while
            // the fragment is resumed.
            mContext.registerReceiver(mGCMReceiver, new IntentFilter("gcm_receiver"));
            mContext.registerReceiver(reminderReceiver, new IntentFilter("reminder_success"));

            Common.putDebugLog("Calling getAllPosts from onResume");

            // isFromGCM false selects the UI path: the swipe spinner is stopped, toasts are shown
            // and rows are refreshed when the response arrives.
            forceFetch(false, mGroupID, mContext);

            // Restores the scroll position at once; the fetch above finishes later and updates
            // rows in place.
            if (state != null && postList != null)
                postList.onRestoreInstanceState(state);

            // refreshPostId is not reset here, so every later resume refreshes the same post again
            // until another row is opened.
            if (refreshPostId != -1)
                if (adapter != null)
                    adapter.refreshFullPostDetails(refreshPostId);
        } else {
            ((Activity) mContext).finish();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and restored in onResume.
        state = postList.onSaveInstanceState();
        if (mGCMReceiver != null) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which happens when onResume finished the host without
                // registering; the empty catch absorbs that.
                mContext.unregisterReceiver(mGCMReceiver);
            } catch (Exception e) {
            }
        }
        if (reminderReceiver != null) {
            try {
                mContext.unregisterReceiver(reminderReceiver);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GroupCommon.putDebugLog("req:" + requestCode + "res:" + resultCode);
        // Only a successful result from the new-post screen is handled; the new post's id comes
        // from the result extras.
        if (requestCode == REQUEST_CODE_CREATE_POST) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                int post_id = extras.getInt("post_id");
                // Bundle.getInt gives 0 when "post_id" is absent.
                refreshNewPosts(post_id, true);// get post from local storage to refresh that post
            }
        }

    }

    /**
     * Handles "gcm_receiver" broadcasts while resumed. It checks access again, ignores broadcasts
     * without a group id or for another group, then refreshes either the single post_id (flag
     * false) or each id in post_id_list (flag true). The broadcast from forceFetch's push path
     * carries only post_id_list, so post_id falls back to -1 and the list branch runs.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.clearGroupNotification(context);

            Group g = groupDatabaseManager.getGroup(mGroupID);

            boolean isAccess = GroupCommon.isPageAccessible(g.getMembershipStatus(), g.getMyRole(), entryRole);

            if (!isAccess) {
                ((Activity) mContext).finish();
                return;
            }

            // -1 marks a missing extra.
            int group_id = intent.getIntExtra("group_id", -1);
            int post_id = intent.getIntExtra("post_id", -1);
            int[] post_id_list = (int[]) intent.getSerializableExtra("post_id_list");
            if (group_id == -1)
                return;
            if (group_id == mGroupID) {

                if (post_id != -1) {
                    refreshNewPosts(post_id, false);
                } else if (post_id_list.length > 0) {
                    for (int p_id : post_id_list) {
                        refreshNewPosts(p_id, true);
                    }
                }
            }

        }
    };

    /**
     * Refreshes the post named by a "reminder_success" broadcast. A missing id gives -1, which
     * refreshNewPosts skips unless the list is empty.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int post_id = intent.getIntExtra("post_id", -1);
            refreshNewPosts(post_id, true);
        }
    };

    /**
     * Footer click. When fetchIndex has reached the local id count it asks the server for older
     * posts; otherwise it appends the next local block. Example: with 7 ids, the first load sets
     * fetchIndex to 5, the first click adds ids 5 and 6 and moves it to 10, and the next click
     * goes to the server because 10 is not below 7.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.get_previous_post) {

                Common.putDebugLog("fetchIndex:" + fetchIndex + "/" + postIdListFromDB.size());
                if (fetchIndex >= postIdListFromDB.size()) {
                    //fetch from server to local db
                    fetchPreviousPost(mGroupID, mContext);
                } else { //from local db
                    ArrayList<Post> itemsToAdd = getNextItemSet();
                    if (itemsToAdd != null && itemsToAdd.size() > 0) {
                        items.addAll(itemsToAdd);
                        // The next block is added to items and the adapter is told to redraw.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Sets this fragment as the refresh listener and gives the spinner four colors.
     */
    private void onCreateSwipeToRefresh(SwipeRefreshLayout swipeLayout) {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.primary, R.color.batch_green, R.color.ag_bg_pending, R.color.red);
    }

    /**
     * Returns the posts for the next slice of postIdListFromDB and advances fetchIndex. When posts
     * are already shown, ids whose server id is already in items are dropped with a nested scan,
     * so a post added earlier through a refresh is not listed twice. fetchIndex must not exceed
     * the id count, or subList throws; the footer click checks that, and initiateListAdapter
     * resets it to 0.
     */
    private ArrayList<Post> getNextItemSet() {
        ArrayList<Post> itemsFromDb = null;

        GroupCommon.putDebugLog("postIdListFromDB: " + postIdListFromDB.toString() + ":" + postIdListFromDB.size() + "-" + fetchIndex + "-" + blockSize);

        // The end of the slice is clamped to the list size. Example: size 12 and fetchIndex 10
        // give toIndex 15, clamped to 12, so ids 10 and 11 are taken.
        int toIndex = fetchIndex + blockSize;

        toIndex = toIndex > postIdListFromDB.size() ? postIdListFromDB.size() : toIndex;

        List<Integer> listToFetch = postIdListFromDB.subList(fetchIndex, toIndex);
        // Grows by the full block, not by the slice length, which is how the footer click later
        // sees that the local ids are used up.
        fetchIndex += blockSize;

        if (items != null && items.size() > 0) {

            // skip posts that are already shown
            List<Integer> listToFetch2 = new ArrayList<Integer>();

            for (int i = 0; i < listToFetch.size(); i++) {
                boolean found = false;
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).getServer_post_id() == listToFetch.get(i)) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    listToFetch2.add(listToFetch.get(i));
            }
            // The ids reach the database query as the list's toString text, such as "[3, 8, 9]".
            itemsFromDb = groupDatabaseManager.getGroupPosts(mGroupID, mSharedPreferenceHelper.get_USER_ID(), listToFetch2.toString());
        } else {
            itemsFromDb = groupDatabaseManager.getGroupPosts(mGroupID, mSharedPreferenceHelper.get_USER_ID(), listToFetch.toString());
        }
        return itemsFromDb;
    }

    /**
     * With an empty list, rebuilds everything from the database and ignores postId. Otherwise it
     * refreshes one row when the id is valid and an adapter exists; the flag is passed straight to
     * the adapter.
     */
    private void refreshNewPosts(int postId, boolean limitPostSizeFlag) {
        if (items != null && items.size() == 0)
            initiateListAdapter();
        else if (postId != -1 && adapter != null) {
            GroupCommon.putDebugLog("id:" + postId);

            adapter.refreshPostDetails(postId, limitPostSizeFlag);
        }
    }

    /**
     * Syncs newer posts for a group. Because it takes its own group id and context and creates its
     * helpers when needed, it can run with isFromGCM true, which skips all UI work and ends in a
     * notification and broadcast. A stored sync time of 0 marks the first sync, which sets the
     * last-post flag, takes the one-by-one insert path and refreshes rows with flag false.
     */
    public void forceFetch(boolean isFromGCM, final int groupID, final Context context) {
        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }
        if (NetworkConnectionDetector.isConnected(context)) {

            // get last sync time
            final int last_sync_time = groupDatabaseManager.get_last_sync_time("1", groupID, 0, 0);
            // make the api call
            Call<GetPostAPIResponse> callback = AhaguruApp.getGroupRestClient().getRestService().getPost(mSharedPreferenceHelper.get_USER_TOKEN(), last_sync_time, groupID);
            // Runs asynchronously; Retrofit on Android delivers these callbacks on the main
            // thread, where the views below are touched.
            callback.enqueue(new Callback<GetPostAPIResponse>() {
                @Override
                public void onResponse(Call<GetPostAPIResponse> call, Response<GetPostAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    if (!isFromGCM) {
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                    }

                    if (response != null && response.body() != null) {
                        // The branch depends on the status field inside the body, not on the HTTP
                        // code.
                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("response.body().getLast_sync_time():" + response.body().getLast_sync_time());

                            // update last sync time
                            groupDatabaseManager.add_last_sync_time("1", groupID, 0, 0, response.body().getLast_sync_time());

                            //add last post flag
                            if (last_sync_time == 0 && response.body().isLastPostSet()) {
                                groupDatabaseManager.updateGroupLastPostSetinDB(groupID);
                            }

                            ArrayList<Post> allPosts = response.body().getPosts();

                            if (allPosts != null) {

                                // The group's last activity time moves only when posts actually
                                // arrived.
                                if (allPosts.size() > 0) {
                                    groupDatabaseManager.updateGroupLastActivityTimeinDB(groupID, response.body().getLast_sync_time());
                                }

                                long result = 0;
                                // On the first push-driven sync, posts are stored one at a time
                                // from the head until one by another user has no response from me;
                                // that one is stored with flag 0 and stops the loop, and the rest
                                // go through addPostsToDB. Example: [mine, mine, other-unanswered,
                                // x, y] stores three singly with flags 1, 1, 0, then x and y in
                                // bulk.
                                if (last_sync_time == 0) { // only in first sync

                                    if (isFromGCM) {
                                        // A copy is made so that removing heads leaves the
                                        // response list intact; it is read again for counts,
                                        // refreshes and the broadcast.
                                        allPosts = new ArrayList<>(allPosts);
                                        // add posts one by one from the head of the received list
                                        boolean readFlag = false;
                                        do {
                                            if (allPosts.size() > 0) {
                                                Post post = allPosts.get(0); // get only first post
                                                Common.putDebugLog("post:" + post.getCreated_by() + ":" + post.getMyResponse());

                                                // a post by someone else without my response is stored with flag 0 and stops the loop
                                                boolean dontBroadCast = false;
                                                if (post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID() && post.getMyResponse() == null) {
                                                    readFlag = true;
                                                    dontBroadCast = true;
                                                }

                                                long result_1 = groupDatabaseManager.addPost_to_db(post, dontBroadCast ? 0 : 1);

                                                // result counts stored rows; a return below 0 is not
                                                // counted.
                                                if (result_1 > -1)
                                                    result += 1;
                                                allPosts.remove(0);
                                            }
                                        } while (allPosts.size() > 0 && !readFlag); // loop till all posts are consumed or read
                                    }

                                    // On the UI path of the first sync nothing was taken off, so
                                    // the whole list goes here.
                                    result += GroupCommon.addPostsToDB(context, allPosts, mSharedPreferenceHelper.get_USER_ID(), true);
                                } else { // after first sync
                                    result = GroupCommon.addPostsToDB(context, allPosts, mSharedPreferenceHelper.get_USER_ID(), false);
                                }
                                // Read and response counts are updated for every received post,
                                // whether or not its insert was counted.
                                for (Post post : response.body().getPosts()) {
                                    // update read and response count here
                                    groupDatabaseManager.updateUserReadResponseCount(post.getServer_post_id(), post.getMembers_read_count(), post.getMembers_response_count());
                                }

                                // Rows are refreshed or listeners alerted only when at least one
                                // post was stored. The pushed broadcast is picked up by
                                // mGCMReceiver, which refreshes each id with flag true.
                                if (result > 0) {
                                    if (!isFromGCM) {
                                        if (last_sync_time == 0) { // only in first sync
                                            for (Post post : response.body().getPosts())
                                                refreshNewPosts(post.getServer_post_id(), false);
                                        } else {
                                            for (Post post : response.body().getPosts())
                                                refreshNewPosts(post.getServer_post_id(), true);
                                        }
                                    } else {
                                        NotificationHelper notificationHelper = new NotificationHelper(context);
                                        notificationHelper.showGroupNotification("New Post", "New post added.", "New Post", "New post added.", groupID);
                                        int[] post_id_list = new int[response.body().getPosts().size()];
                                        for (int i = 0; i < response.body().getPosts().size(); i++)
                                            post_id_list[i] = response.body().getPosts().get(i).getServer_post_id();
                                        Intent intent = new Intent("gcm_receiver");
                                        intent.putExtra("group_id", groupID);
                                        intent.putExtra("post_id_list", post_id_list);
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                        } else if (401 == response.body().getStatus()) {
                            // 401 wipes local data; the login screen opens only on the UI path and
                            // only from an Activity context.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);

                            if (!isFromGCM) {
                                if (context instanceof Activity) {
                                    GroupCommon.putDebugLog("starting signupactivity from postlistfragment");
                                    GroupCommon.loadLogin(context);
                                }
                            }
                        } else if (403 == response.body().getStatus()) {

                            //update group role and status
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (!isFromGCM) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        } else if (404 == response.body().getStatus()) {
                            // 404 and 412 are handled the same way: the group is deleted locally
                            // and, on the UI path, the screen is closed.
                            groupDatabaseManager.deleteGroupFromDB(groupID);
                            if (!isFromGCM) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(mContext, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(groupID);
                            if (!isFromGCM) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(mContext, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        } else {
                            GroupCommon.putDebugLog("Error in getPost: " + response.body().getStatus() + ":" + response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetPostAPIResponse> call, Throwable t) {
                    // Log error here since request failed
                    GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
                    // A transport failure only stops the spinner and shows a toast, and only on
                    // the UI path; stored data is left as it was.
                    if (!isFromGCM) {
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                        GroupCommon.showToast(mContext, "Server could not be reached");
                    }
                }
            });
        } else {
            if (!isFromGCM)
                GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Requests posts older than the smallest post id stored for the group, writes them to the
     * database and appends them to the adapter. The footer label shows progress while the call
     * runs, and the footer is hidden when the database's last-post flag is set or nothing new was
     * stored. Unlike forceFetch there is no push mode: every branch may touch the UI.
     */
    private void fetchPreviousPost(final int groupID, final Context context) {
        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }
        if (NetworkConnectionDetector.isConnected(context)) {

            getPreviousPosts.setText("Fetching Posts..");

            // get least POST ID
            int updatedLeastId = groupDatabaseManager.getLeastPostIdFromDB(groupID);
            // make the api call
            Call<GetPostAPIResponse> callback = AhaguruApp.getGroupRestClient().getRestService().getPrevPost(mSharedPreferenceHelper.get_USER_TOKEN(), updatedLeastId, groupID);
            callback.enqueue(new Callback<GetPostAPIResponse>() {
                @Override
                public void onResponse(Call<GetPostAPIResponse> call, Response<GetPostAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");

                    getPreviousPosts.setText("Get previous posts");
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);

                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {

                            if (response.body().isLastPostSet()) {
                                groupDatabaseManager.updateGroupLastPostSetinDB(groupID);
                            }

                            if (response.body().getPosts() != null) {
                                // Stored with the same flag as the first-sync bulk insert.
                                long result = GroupCommon.addPostsToDB(context, response.body().getPosts(), mSharedPreferenceHelper.get_USER_ID(), true);
                                for (Post type : response.body().getPosts()) {
                                    // update read and response count here
                                    groupDatabaseManager.updateUserReadResponseCount(type.getServer_post_id(), type.getMembers_read_count(), type.getMembers_response_count());
                                }

                                if (result > 0) {
                                    // The server's post objects are appended directly. fetchIndex
                                    // and postIdListFromDB are not updated, so fetchIndex stays at
                                    // or past the id count and the next footer click goes to the
                                    // server again.
                                    for (Post type : response.body().getPosts())
                                        adapter.add(type);
                                    adapter.notifyDataSetChanged();

                                    if (groupDatabaseManager.getGroupLastPostFlag(groupID)) // flag to check last post
                                    {
                                        getPreviousPosts.setVisibility(View.GONE);
                                    }
                                } else {
                                    // A page that adds no rows also hides the footer.
                                    getPreviousPosts.setVisibility(View.GONE);
                                }
                            }

                        } else if (401 == response.body().getStatus()) {
                            // Here 401 clears data and opens login without the push check that
                            // forceFetch makes.
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            if (context instanceof Activity) {
                                GroupCommon.putDebugLog("starting signupactivity from postlistfragment");
                                GroupCommon.loadLogin(context);
                            }

                        } else if (403 == response.body().getStatus()) {

                            //update group role and status
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());

                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(context);

                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(groupID);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(context);
                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(groupID);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(context);
                        } else {
                            GroupCommon.putDebugLog("Error in getPrevPost: " + response.body().getStatus() + ":" + response.body().getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetPostAPIResponse> call, Throwable t) {
                    // Log error here since request failed
                    GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
                    if (swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                    GroupCommon.showToast(mContext, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner is stopped at once; online, forceFetch stops it in either callback.
        if (NetworkConnectionDetector.isConnected(mContext))
            forceFetch(false, mGroupID, mContext);
        else {
            swipeRefreshLayout.setRefreshing(false);
            GroupCommon.showToast(mContext, "Check the network connection.");
        }
    }

    /**
     * Setup action bar
     */
    private void setupActionBar(View view) {


        // Roles 1 and 2 hide this in-fragment bar. Other roles get a back icon that finishes the
        // host, an exit icon that opens the exit dialog, and the group name from the database as
        // title.
        actionBar = (LinearLayout) view.findViewById(R.id.actionbar);
        if (m_myRole == 1 ||
                m_myRole == 2) {
            actionBar.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.VISIBLE);

            actionbarTitle = (TextView) view.findViewById(R.id.action_title);
            actionbarLeft = (ImageView) view.findViewById(R.id.action_left_icon);
            actionbarRight = (ImageView) view.findViewById(R.id.action_right_icon);

            actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
            actionbarRight.setImageResource(R.mipmap.ic_exit_group);

            actionbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity) mContext).finish();
                }
            });

            GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle);

            actionbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitGroupDialog.showDialog(mContext, "", "Want to exit from this group?", mGroupID);
                }
            });

            // String concatenation turns the stored name into the title text.
            actionbarTitle.setText("" + groupDatabaseManager.getGroupName(mGroupID));
        }
    }

    /**
     * Leaves a group through the server behind a non-cancelable progress dialog. On success it
     * writes status 2 for the group to the database, then either finishes the host when the call
     * came from the confirm dialog (onAction true) or sends a "gcm_receiver" broadcast carrying
     * "status_modified" and the group id.
     */
    public void exitFromGroup(final Context context, final int g_id, final boolean onAction) {
        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if (NetworkConnectionDetector.isConnected(context)) {
            // Kept in a field so that both callbacks can dismiss it; each callback dismisses it
            // first.
            dialog = ProgressDialog.show(context, "", "Exiting from group..", true);
            dialog.setCancelable(false);
            // make the api call
            Call<GetGroupUserAPIResponse> callback = AhaguruApp.getGroupRestClient().getRestService().exitFromGroup(mSharedPreferenceHelper.get_USER_TOKEN(), g_id);
            callback.enqueue(new Callback<GetGroupUserAPIResponse>() {
                @Override
                public void onResponse(Call<GetGroupUserAPIResponse> call, Response<GetGroupUserAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("SERVER_RESPONSE_SUCCESS");
                            groupDatabaseManager.updateMyStatusInDB(g_id, 2);
                            GroupCommon.showToast(context, "exited from group");
                            if (onAction)
                                ((Activity) context).finish();
                            else {
                                Intent intent = new Intent("gcm_receiver");
                                intent.putExtra("extra_data", "status_modified");
                                intent.putExtra("group_id", g_id);
                                context.sendBroadcast(intent);
                            }
                        } else {
                            if (401 == response.body().getStatus()) {
                                Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);

                                if (context instanceof Activity) {
                                    GroupCommon.loadLogin(context);
                                }
                            } else if (403 == response.body().getStatus()) {

                                //update group role and status
                                GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);

                            } else if (412 == response.body().getStatus()) {
                                // 412 deletes the fragment's group from the local database and
                                // shows the message, but does not close the screen.
                                groupDatabaseManager.deleteGroupFromDB(mGroupID);
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                            } else {
                                GroupCommon.putDebugLog("Error in exitFromGroup: " + response.body().getStatus());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetGroupUserAPIResponse> call, Throwable t) {
                    // A failure only closes the progress dialog; the local status is left
                    // unchanged.
                    dialog.dismiss();
                    // Log error here since request failed
                    GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * Not a Fragment callback, so the host activity has to call it. An open menu is closed with
     * animation first, and only a press with the menu closed finishes the host.
     */
    public void onBackPressed() {
        if (floatMenu != null && floatMenu.isOpened())
            floatMenu.close(true);
        else
            ((Activity) mContext).finish();
    }
}
