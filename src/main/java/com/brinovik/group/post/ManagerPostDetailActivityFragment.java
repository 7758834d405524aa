/*
 * Shows one group post with its body as a scrolling header above its comment list, and lets the
 * viewer respond, comment with text or images, and manage the post from an overflow menu. In
 * onViewCreated the post and the viewer's own response are read from the local database.
 * refreshData and setPostResponseLayouts then build a layout for the post type (message, form,
 * poll, single-choice quiz or fill-up quiz) that either collects a response or shows results and
 * comments. PostManager handles network work, submission and per-option statistics, and its
 * listeners call back here to refresh comments and responses. While the fragment is resumed, three
 * broadcast receivers keep counts, comments, reminders and image upload progress current. Image
 * comments pass from a picker or a blank scribble into EditImageActivity and then the upload
 * service, chained by request codes 201 and 301.
 */
package com.brinovik.group.post;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.PhotoManager;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.comments.CommentsAdapter;
import com.brinovik.group.customviews.TapToZoomImageView;
import com.brinovik.group.editimage.EditImageActivity;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.groupmodel.CommentContent;
import com.brinovik.group.groupmodel.FormElement;
import com.brinovik.group.groupmodel.Group;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.group.statistics.MemberResponseActivity;
import com.brinovik.lesson.general.LessonCommon;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads post_id, group_id and my_role from the hosting activity's intent extras in onViewCreated,
 * so it only works inside an activity started with those extras.
 */
public class ManagerPostDetailActivityFragment extends Fragment {


    /**
     * One listener serves every clickable view wired in setupActionBar (overflow icon, confirm,
     * skip, both view counts, refresh, send and pick image) and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_right_icon:
                    // menuHelper is created in setActionBarMenu, which runs from refreshData, so
                    // the overflow popup exists once the post has been loaded and rendered.
                    menuHelper.show();
                    break;

                case R.id.confirm_button:
                    // The keyboard is closed before submitting so it does not stay over the result
                    // layout that replaces the input.
                    GroupCommon.hideKeyBoardFromEditText(postText, mContext);

                    // Fill-up quiz (post type 4, quiz type 2): the typed answer is trimmed, an
                    // empty answer is refused, and correctness is decided here by a
                    // case-insensitive match with the stored answer, so "blue " and "BLUE" both
                    // count as correct for "Blue".
                    if (post.getPost_type() == 4 && post.getPost_content().getQuizElements().getQuiz_type() == 2) {
                        EditText editText = fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                        String answerText = editText.getEditableText().toString().trim();
                        if (answerText.equals("")) {
                            GroupCommon.showError(mContext, "Please enter your answer to submit");
                            return;
                        }
                        postManager.fillupAnswerSubmitted(post.getServer_group_id(), confirmButton, answerText, post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer().equalsIgnoreCase(answerText));

                    } else if (post.getPost_type() == 3 || post.getPost_type() == 2) {
                        // Forms and polls pass a fixed item index of 0 together with the current
                        // optionLayout views.
                        postManager.confirmButtonClicked(post.getPost_type(), mGroupId, confirmButton, optionLayout, 0);
                    } else {
                        // For other types item ends as the index of the last option flagged
                        // correct, e.g. flags false, true, false, true give item 3; with no
                        // correct option it stays 0.
                        int item = 0;
                        for (int i = 0; i < post.getPost_content().getQuizElements().getSCQContent().size(); i++) {

                            if (post.getPost_content().getQuizElements().getSCQContent().get(i).isCorrect()) {
                                item = i;
                                GroupCommon.putDebugLog("i " + i);
                            }
                        }
                        postManager.confirmButtonClicked(post.getPost_type(), mGroupId, confirmButton, optionLayout, item);


                    }


                    break;

                // Both view count labels (the normal one and the one shown for messages) open the
                // list of members who viewed the post.
                case R.id.broadcast_view_count:
                case R.id.view_count:
                    getViewedUsers(mGroupId, postId);
                    break;


                // Skipping also closes the keyboard first, in case the fill-up answer box had
                // focus.
                case R.id.skip_button:
                    GroupCommon.hideKeyBoardFromEditText(postText, mContext);
                    postManager.skipButtonClicked(post.getPost_type(), mGroupId, skipButton);
                    break;

                case R.id.refresh_comment:
                    // A manual refresh needs a connection; otherwise only a toast is shown and no
                    // request is made.
                    if (GroupCommon.isConnected(getActivity()))
                        postManager.getCommentsFromServer(postId, mGroupId, mContext, refreshButton, false);
                    else
                        GroupCommon.showToast(mContext, "Check the network connection.");
                    break;

                case R.id.buttonSend:
                    // Whitespace-only text is rejected; text comments use type 1, while image
                    // comments built in the upload receiver use type 2.
                    if (!commentText.getText().toString().trim().equals("")) {
                        Comment comment = new Comment();
                        comment.setServerPostId(postId);
                        comment.setCommentType(1);
                        CommentContent commentContent = new CommentContent();
                        commentContent.setCommentText(commentText.getText().toString().trim());
                        comment.setCommentContent(commentContent);
                        comment.setGroupId(mGroupId);
                        postManager.postCommentToServer(comment, m_myRole, commentSendButton);
                    } else {
                        GroupCommon.showError(getActivity(), "Please enter your comment");
                    }
                    break;

                case R.id.pick_image:
                    GroupCommon.putDebugLog("pick image");
                    // Attaching an image needs a connection because the chosen image is uploaded
                    // straight after editing.
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        // Storage permission is checked before camera permission and each tap
                        // requests at most one of them, so after granting storage the user taps
                        // again to reach the camera check and then the dialog.
                        if (LessonCommon.shouldAskPermissions() && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            LessonCommon.verifyStoragePermissions(((Activity) mContext));
                        } else if (LessonCommon.shouldAskPermissions() && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                            LessonCommon.verifyCameraPermissions(getActivity());
                        } else {
                            // Only one image upload runs at a time: while
                            // UploadService.isUploading is set the attach dialog is not opened.
                            if (UploadService.isUploading) {
                                GroupCommon.showToast(mContext, "Please wait while image upload completes");
                                return;
                            }
                            // The choice from this dialog is handled by customDialog's listener
                            // set in onViewCreated, where index 0 opens the picker (201) and index
                            // 1 starts a blank scribble (301).
                            customDialog.showListDialog(mContext, 301, dialogList, listDrawbles, null);
                        }

                    } else {
                        GroupCommon.showToast(mContext, "Check the network connection.");
                    }
                    break;
            }
        }
    };


    /**
     * Opens EditImageActivity on a file Uri, used for the blank scribble; localFileName must
     * already be set because it is sent as the filename extra that result 301 later reads back.
     */
    private void startActForResult(File file, int requestCode) {
        Uri outputFileUri = null;
        Intent intent = new Intent(mContext, EditImageActivity.class);
        outputFileUri = Uri.fromFile(file);

        intent.putExtra("imageuri", outputFileUri);
        intent.putExtra("filename", localFileName);
        intent.putExtra("foldername", "AhaGuru Images");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Resolves the picker result to a Uri through GroupCommon.getPickImageResultUri, then replaces
     * the incoming intent with an editor intent carrying the same three extras as the File
     * overload.
     */
    private void startActForResult(Intent intent, int requestCode) {
        Uri outputFileUri = null;
        outputFileUri = GroupCommon.getPickImageResultUri(mContext, intent);

        intent = new Intent(mContext, EditImageActivity.class);

        intent.putExtra("imageuri", outputFileUri);
        intent.putExtra("filename", localFileName);
        intent.putExtra("foldername", "AhaGuru Images");

        startActivityForResult(intent, requestCode);
    }


    /**
     * Menu picks are matched by case-insensitive title, so the titles in the menu resource must
     * equal these strings apart from case; a title with no match does nothing.
     */
    public void menuItemClicked(MenuItem item) {
        if (item.getTitle().toString().equalsIgnoreCase("share")) {
            // The post header and action bar views are passed along with a share message and the
            // post id as text.
            GroupCommon.sharePost(mContext, postLayout, actionBarLayout, "Hi!\nI am sharing a post from my AhaGuru Group.\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru", "" + postId);
        } else if (item.getTitle().toString().equalsIgnoreCase("share with response")) {

            // Sharing with responses covers polls (3), quizzes (4, chosen by quiz type) and forms
            // (2); for any other post type this item does nothing.
            if (post.getPost_type() == 3) {
                postManager.writePollResponses(actionBarLayout, postLayout);
            } else if (post.getPost_type() == 4) {
                postManager.writeQuizResponses(post.getPost_content().getQuizElements().getQuiz_type(), actionBarLayout, postLayout);

            } else if (post.getPost_type() == 2) {
                postManager.writeFormResponses(actionBarLayout, postLayout);
            }

        } else if (item.getTitle().toString().equalsIgnoreCase("forward post")) {
            Common.putDebugLog("Forward post: " + postId);
            // Groups where the user is an admin come from the local database; an empty list shows
            // a toast instead of the group chooser.
            ArrayList<Group> managerGroups = groupDatabaseManager.getAdminGroups_from_db(mGroupId);
            if (managerGroups.size() > 0) {
                GroupCommon.showGroupListDialog(mContext, managerGroups, postId);
            } else {
                Common.showToast(mContext, "You are not owner/manager in any other groups to forward this post.");
            }
        } else if (item.getTitle().toString().equalsIgnoreCase("delete post")) {
            // Delete, close and remind all go through confirmDialog, and the last argument returns
            // as which in the confirm listener set in onViewCreated: 1 removes, 2 closes comments,
            // 3 sends a reminder.
            confirmDialog.showDialog(mContext, "", "Want to remove this post?", 1);
        } else if (item.getTitle().toString().equalsIgnoreCase("close for comments")) {
            confirmDialog.showDialog(mContext, "", "Want to close comments for this post?", 2);
        } else if (item.getTitle().toString().equalsIgnoreCase("send reminder")) {
            confirmDialog.showDialog(mContext, "", "Want to send a reminder for this post?", 3);
        }

    }

    boolean hidden = true;

    private TextView postText, readCount, broadcastReadCount, postedBy, optionLabel, allCommentsLabel, commentCount, closedForComment, createdTimestamp, remindedBy;
    ImageView arrow;
    private TextView actionbarTitle;
    private ImageView actionbarLeft, actionbarRight, commentSendButton, pickImage;
    private EditText commentText;


    private ImageView refreshButton;

    private RelativeLayout postLayout, optionsLayout, commentsLayout;

    private LinearLayout confirmLayout = null;
    private Button confirmButton = null;

    private Button skipButton = null;

    private ListView listView;
    private CommentsAdapter commentsAdapter;
    private List<Comment> commentsList;

    private TapToZoomImageView postImage;
    /**
     * Parallel arrays for the single "Copy Text" entry offered when a text comment is
     * long-pressed.
     */
    private CharSequence[] items = {"Copy Text"};
    private int drawableIds[] = {R.mipmap.ic_dialog_copy};
    private Context mContext;
    private GroupDatabaseManager groupDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;
    private LinearLayout optionsContainer = null;

    private LinearLayout solutionContainer = null;
    /**
     * Sizes optionLayout; optionKeys holds the same 26 letters, so option i is labelled
     * optionKeys[i] and kept in optionLayout[i], which limits a post to 26 options.
     */
    private int MAX_OPTIONS_LIMIT = 26;


    private LinearLayout actionBarLayout;

    private String optionKeys[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private CustomDialog confirmDialog;


    /**
     * The same array is handed to PostManager for selection, submission and statistics, so its
     * slots must hold the option views currently shown.
     */
    private LinearLayout[] optionLayout = new LinearLayout[MAX_OPTIONS_LIMIT];

    /**
     * Set only for fill-up quizzes; the confirm click reads the answer box from it.
     */
    private RelativeLayout fillupAnswerLayout = null;

    private Post post = null;
    /**
     * The viewer's own response from the local database; null means they have not responded, which
     * selects the input layouts in setPostResponseLayouts and hides menu item 4 in
     * setActionBarMenu unless they created the post.
     */
    private MemberResponse m_memberResponse = null;

    private PostManager postManager = null;

    private int postId;
    private int mGroupId = -1;
    /**
     * Starts as the role from the intent and is re-read from the database on each comment refresh.
     */
    private int m_myRole = 0;

    /**
     * Role captured at entry and left unchanged, so access checks in onResume and the notification
     * receiver compare against the role the page was opened with.
     */
    private int entryRole = 0;


    private ProgressDialog dialog;
    private CustomDialog mCustomDialog = null;

    /**
     * Parallel arrays for the attach dialog: index 0 is the image picker, index 1 the blank
     * scribble.
     */
    CharSequence[] dialogList = {"Attach Image", "Attach Scribble"};
    int[] listDrawbles = {R.mipmap.input_cam, R.mipmap.ic_dialog_edit};


    private CustomDialog customDialog;

    private PhotoManager photoManager = new PhotoManager();
    /**
     * Digits of the current time in seconds, set before the editor opens and replaced by the
     * editor's returned filename on result 301; the upload receiver parses it as the comment
     * timestamp and uses it to delete the local JPEG on failure.
     */
    private String localFileName;
    private ProgressDialog imageUploadDialog;
    private PopupMenu menu;
    private MenuPopupHelper menuHelper;

    public ManagerPostDetailActivityFragment() {
    }

    /**
     * Receives "gcm_receiver" broadcasts while resumed and refreshes responses and comments for
     * this post.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("GCM onReceive - page active");
            GroupCommon.clearGroupNotification(context);

            Group group = groupDatabaseManager.getGroup(mGroupId);
            // If the membership or role no longer allows this page the activity closes and the
            // receiver returns before touching any views.
            if (!GroupCommon.isPageAccessible(group.getMembershipStatus(), group.getMyRole(), entryRole)) {
                ((Activity) mContext).finish();
                return;
            }

            // The new-response flag is cleared before reloading so the stored responses are
            // redrawn as read.
            groupDatabaseManager.resetNewResponseFlag(postId);
            refreshMemberResponses(groupDatabaseManager.getMemberResponsesFromDB(postId));

            // A broadcast without post_id yields -1; comments from the broadcast are added only
            // when its post id equals this one.
            int notificationPostId = intent.getIntExtra("post_id", -1);
            if (notificationPostId == postId) {
                ArrayList<Comment> notification_commentList = (ArrayList<Comment>) intent.getSerializableExtra("comment_list");
                if (notification_commentList != null && notification_commentList.size() > 0) {
                    refreshNewComments(notification_commentList, false);
                }
            }
        }
    };
    /**
     * Tracks the upload service by the prefix of its msg extra: "Uploading" moves the progress
     * dialog, "File successfully uploaded" posts the image comment, "Error" cleans up.
     */
    private BroadcastReceiver mUploadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // Get the result of the upload
            String resultString = bundle.getString("msg");
            // Percent feeds the progress dialog created in onActivityResult; it is only applied
            // when that dialog exists.
            int percent = bundle.getInt("percent");
            if (resultString.startsWith("Uploading")) {
                if (imageUploadDialog != null) {
                    imageUploadDialog.setProgress(percent);
                }
            } else if (resultString.startsWith("File successfully uploaded")) {
                GroupCommon.putDebugLog("imgurl " + UploadService.imgURL);
                // The URL is read from the static UploadService.imgURL and cleared right after
                // use, so a repeated success broadcast fails this check and does not post the same
                // image twice.
                if (Common.isNonEmpty(UploadService.imgURL)) {
                    if (imageUploadDialog != null) {
                        imageUploadDialog.dismiss();
                    }
                    Comment comment = new Comment();
                    comment.setServerPostId(postId);
                    comment.setCommentUserName(mSharedPreferenceHelper.get_USER_NAME() + "");
                    comment.setCommentType(2);
                    // localFileName holds seconds as digits, so parsing it gives the comment a
                    // timestamp in seconds.
                    comment.setServerTimestamp(Long.parseLong(localFileName));
                    CommentContent commentContent = new CommentContent();
                    commentContent.setImageURL(UploadService.imgURL);
                    comment.setCommentContent(commentContent);
                    comment.setGroupId(mGroupId);
                    UploadService.imgURL = "";
                    // A null send button is passed because this comment was not started from the
                    // send button.
                    postManager.postCommentToServer(comment, m_myRole, null);
                }
            } else if (resultString.startsWith("Error")) {
                GroupCommon.showToast(mContext, "Upload failed");
                FirebaseCrashlytics.getInstance().log(resultString);
                // On failure the local JPEG named localFileName in the images folder is deleted if
                // present, then the progress dialog is closed.
                File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "AhaGuru Images" + File.separator, localFileName + ".jpeg");
                if (file.exists()) {
                    file.delete();
                }
                if (imageUploadDialog != null) {
                    imageUploadDialog.dismiss();
                }
            }
        }
    };

    /**
     * After a reminder is sent, the reminder sender and time are copied from the database into the
     * in-memory post, the new-post flag is cleared, and the reminder line is redrawn.
     */
    private BroadcastReceiver sendReminderSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Post remindedPost = groupDatabaseManager.getPostReminderDetails(postId);
            post.setRemindedBy(remindedPost.getRemindedBy());
            post.setRemindedTimestamp(remindedPost.getRemindedTimestamp());

            groupDatabaseManager.resetNewPostFlag(postId);
            refreshReminder();
        }
    };


    /**
     * Only inflates the layout; all views are looked up and wired in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_fragment_post_commentlist_manager, container, false);
    }

    /**
     * Order matters: setupActionBar runs first because it creates the database manager, preference
     * helper and views that the PostManager setup, fetchPost and the listeners below use.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        customDialog = new CustomDialog();
        mCustomDialog = new CustomDialog();
        confirmDialog = new CustomDialog();

        setupActionBar(view);
        // Intent extras are read with Bundle.getInt, which returns 0 for a missing key.
        Bundle extras = getActivity().getIntent().getExtras();
        postId = extras.getInt("post_id");
        mGroupId = extras.getInt("group_id");
        m_myRole = extras.getInt("my_role");
        entryRole = m_myRole;

        postManager = new PostManager(mContext, postId, mGroupId, m_myRole);
        // Solution and comments start hidden; setPostResponseLayouts or a submitted response shows
        // them once the viewer may see results.
        postManager.setLayoutVisibility(solutionContainer, View.GONE);
        postManager.setLayoutVisibility(commentsLayout, View.GONE);
        // Removing the post closes the hosting activity.
        postManager.setRemovePostListener(new PostManager.RemovePostListener() {
            @Override
            public void onPostRemoved() {
                GroupCommon.finishActivity(getActivity());
            }
        });
        // Comment fetches and sends report back here; sent is true after the user's own comment so
        // the input box is cleared.
        postManager.setCommentsApiSuccessListener(new PostManager.CommentsApiSuccessListener() {
            @Override
            public void onCommentsApiSuccess(ArrayList<Comment> commentList, boolean sent) {
                refreshNewComments(commentList, sent);
            }
        });

        // After a response is submitted the layouts are rebuilt as results, solution and comments
        // are shown, the input is hidden and responses are fetched again; the member response list
        // is reloaded from the database even when memberResponse is null.
        postManager.setPostResponseSubmitListener(new PostManager.PostResponseSubmitListener() {
            @Override
            public void onResponseSubmitted(MemberResponse memberResponse) {
                if (memberResponse != null) {
                    m_memberResponse = memberResponse;
                    setPostResponseLayouts();
                    postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                    postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                    postManager.setLayoutVisibility(confirmLayout, View.GONE);
                    if (postManager != null && post != null) {
                        postManager.getPostResponseFromServer(post.getServer_group_id(), postId, mContext, false);
                    }
                }

                refreshMemberResponses(groupDatabaseManager.getMemberResponsesFromDB(postId));

            }
        });
        GroupCommon.putDebugLog(postId + "");
        // The post field lives on the fragment instance, so when only the view is recreated the
        // loaded post is redrawn without reading the database again.
        if (post == null) {
            fetchPost();
        } else {
            refreshData(post);
        }

        confirmDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int which) {
                if (which == 1) {
                    postManager.removePost(mContext, mGroupId, postId);
                } else if (which == 2) {
                    postManager.closeForComment(mContext, mGroupId, postId);

                } else if (which == 3) {
                    GroupCommon.sendPostReminder(mContext, postId, mGroupId);
                }
            }
        });
        // listItemPos is used as the comment adapter index, matching the realPos passed to
        // showListDialog on long press.
        mCustomDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int which, int listItemPos, final ArrayList<Integer> checkedItems) {
                if (which == 0) {
                    Common.copyToClipboard(mContext, commentsAdapter.getItem(listItemPos).getCommentContent().getCommentText() + "");
                    Common.showToast(mContext, "Text copied to clipboard");
                }
            }
        });
        customDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int which, int listItemPos, final ArrayList<Integer> checkedItems) {
                if (which == 0) {
                    // The picker's result arrives in onActivityResult as request 201.
                    startActivityForResult(GroupCommon.getPickImageChooserIntent(mContext),
                            201);
                } else if (which == 1) {
                    // Scribble: a blank white bitmap is saved as a JPEG named after the current
                    // seconds in the images folder, then opened in the editor with request 301.
                    localFileName = "" + System.currentTimeMillis() / 1000L;
                    String folderName = Constants.EXTERNAL_STORAGE_DIRECTORY
                            + "AhaGuru Images";
                    Bitmap bitmap = photoManager.getEmptyWhiteBitmap(mContext);
                    photoManager.saveImageToDisk(bitmap, folderName, localFileName + ".jpeg", Bitmap.CompressFormat.JPEG);

                    File file = new File(folderName, localFileName + ".jpeg");
                    startActForResult(file, 301);
                }
            }
        });


    }

    /**
     * Builds the overflow popup; needs post to be non-null, which holds because it is only called
     * from refreshData.
     */
    private void setActionBarMenu() {
        menu = new PopupMenu(getContext(), actionbarRight);
        menu.inflate(R.menu.menu_manager_post_detail_activity);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ManagerPostDetailActivityFragment.this.menuItemClicked(menuItem);

                // Returning false reports the click as not consumed after menuItemClicked has
                // handled it.
                return false;
            }
        });
        // MenuPopupHelper wraps the popup's menu so icons can be forced to show.
        menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) menu.getMenu(), actionbarRight);
        menuHelper.setForceShowIcon(true);
        // Items are hidden by position (1, 4 and 5), so reordering the menu resource changes which
        // entries these rules hide.
        if (post != null && post.getPost_type() == 1) {
            menu.getMenu().getItem(4).setVisible(false);
        }

        // Item 4 is also hidden when the viewer has no response and did not create the post; item
        // 5 is hidden for the creator; item 1 is hidden once comments are closed.
        if ((m_memberResponse == null) && (post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID())) {
            menu.getMenu().getItem(4).setVisible(false);
        }


        if (post.getCreated_by() == mSharedPreferenceHelper.get_USER_ID()) {
            menu.getMenu().getItem(5).setVisible(false);
        }
        if (post.getClosedBy() != 0) {
            menu.getMenu().getItem(1).setVisible(false);
        }
    }

    /**
     * Runs on every return to the page: checks the app version, clears notifications and re-checks
     * access before refreshing counts and listening for broadcasts.
     */
    @Override
    public void onResume() {
        Common.checkApplicationVersion(mContext);
        GroupCommon.clearGroupNotification(mContext);
        Group group = groupDatabaseManager.getGroup(mGroupId);
        if (!GroupCommon.isPageAccessible(group.getMembershipStatus(), group.getMyRole(), entryRole)) {
            ((Activity) mContext).finish();
        } else {
            // A positive count of new reads replaces the stored count; 0 keeps the current value.
            int _new_read_count = groupDatabaseManager.getPostNewReadCount(postId);
            if (_new_read_count > 0)
                post.setMembers_read_count(_new_read_count);
            readCount.setText("Total Views: " + post.getMembers_read_count());
            broadcastReadCount.setText("Total Views: " + post.getMembers_read_count());


            // Receivers are registered only when the page stays open, and as not exported so only
            // this app's broadcasts reach them.
            ContextCompat.registerReceiver(mContext, mGCMReceiver, new IntentFilter("gcm_receiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext, mUploadServiceReceiver, new IntentFilter("com.brinovik.ahaguru.services.UPLOAD_STATE_CHANGED_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext, sendReminderSuccessReceiver, new IntentFilter("reminder_success"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        super.onResume();
    }

    /**
     * Each unregister sits in its own try block because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, which is the case after
     * onResume took the finish branch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGCMReceiver != null) {
            try {
                mContext.unregisterReceiver(mGCMReceiver);
            } catch (Exception e) {

            }
        }
        if (sendReminderSuccessReceiver != null) {
            try {
                mContext.unregisterReceiver(sendReminderSuccessReceiver);
            } catch (Exception e) {

            }
        }
        if (mUploadServiceReceiver != null) {
            try {
                mContext.unregisterReceiver(mUploadServiceReceiver);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Database state (count, closed flag, role, new-comment flag) is updated every time, but views
     * change only while the comments section is visible.
     */
    private void refreshNewComments(ArrayList<Comment> commentList, boolean commentEntered) {

        int commentCount = groupDatabaseManager.getCommentCount(postId);
        int closedBy = groupDatabaseManager.getCommentsClosedBy(postId);
        m_myRole = groupDatabaseManager.getMyRole(mGroupId);
        postManager.setMyRole(m_myRole);
        post.setCommentCount(commentCount);
        post.setClosedBy(closedBy);
        groupDatabaseManager.resetNewCommentFlag(postId);

        if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
            // Singular only for exactly one: 1 shows "1 Comment", while 0 or 2 show "0 Comments"
            // or "2 Comments".
            if (post.getCommentCount() == 1) {
                this.commentCount.setText(post.getCommentCount() + " Comment");
            } else {
                this.commentCount.setText(post.getCommentCount() + " Comments");
            }
            if (post.getClosedBy() != 0) {
                postManager.setCommentClosed(commentsLayout);
            }
            if (commentEntered) {
                commentText.setText("");
                GroupCommon.hideKeyBoardFromEditText(commentText, mContext);
            }
            if (commentList != null) {
                // addComments puts each comment at the top, so reversing first keeps the incoming
                // order: [a, b, c] becomes [c, b, a], and adding each on top leaves a, b, c above
                // the older rows.
                Collections.reverse(commentList);
                addComments(commentList);
            }
        }
    }

    /**
     * Despite its name this also creates the database and preference helpers and wires every view,
     * so it must run before anything that reads them.
     */
    private void setupActionBar(View rootView) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The post body is inflated on its own and added as the list header, so the post scrolls
        // together with its comments and takes list position 0.
        View headerView = inflater.inflate(R.layout.group_fragment_post_detail, null);

        actionBarLayout = (LinearLayout) rootView.findViewById(R.id.actionbar);
        postLayout = (RelativeLayout) headerView.findViewById(R.id.container_layout);
        actionbarTitle = (TextView) rootView.findViewById(R.id.action_title);

        actionbarLeft = (ImageView) rootView.findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView) rootView.findViewById(R.id.action_right_icon);
        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarRight.setImageResource(R.mipmap.ic_overflow);
        actionbarRight.setOnClickListener(onClickListener);
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (((Activity) mContext)).finish();
            }
        });
        actionbarTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.pad8));


        groupDatabaseManager = new GroupDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        postText = (TextView) headerView.findViewById(R.id.post_text);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.confirm_layout);
        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        skipButton = (Button) rootView.findViewById(R.id.skip_button);
        readCount = (TextView) headerView.findViewById(R.id.view_count);
        broadcastReadCount = (TextView) headerView.findViewById(R.id.broadcast_view_count);
        postedBy = (TextView) headerView.findViewById(R.id.posted_by);
        remindedBy = (TextView) headerView.findViewById(R.id.reminded_by);
        createdTimestamp = (TextView) headerView.findViewById(R.id.timestamp);
        postImage = (TapToZoomImageView) headerView.findViewById(R.id.post_image);

        optionsLayout = (RelativeLayout) headerView.findViewById(R.id.options_layout);
        optionLabel = (TextView) headerView.findViewById(R.id.option_label);
        optionsContainer = (LinearLayout) headerView.findViewById(R.id.options_container);
        solutionContainer = (LinearLayout) headerView.findViewById(R.id.solution_container);
        commentsLayout = (RelativeLayout) headerView.findViewById(R.id.comments_header_layout);
        allCommentsLabel = (TextView) headerView.findViewById(R.id.all_comments_label);

        commentText = (EditText) headerView.findViewById(R.id.comment_text);
        commentSendButton = (ImageView) headerView.findViewById(R.id.buttonSend);
        commentCount = (TextView) headerView.findViewById(R.id.comment_count);
        closedForComment = (TextView) headerView.findViewById(R.id.closed_for_comment);

        refreshButton = (ImageView) headerView.findViewById(R.id.refresh_comment);
        pickImage = (ImageView) headerView.findViewById(R.id.pick_image);
        listView = (ListView) rootView.findViewById(R.id.comment_list);
        listView.addHeaderView(headerView);
        // FOCUS_AFTER_DESCENDANTS lets views inside the header, such as the comment box, take
        // focus before the list itself.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        commentsAdapter = new CommentsAdapter(getActivity(), R.layout.row_comment);
        listView.setAdapter(commentsAdapter);

        commentSendButton.setOnClickListener(onClickListener);
        refreshButton.setOnClickListener(onClickListener);
        pickImage.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
        skipButton.setOnClickListener(onClickListener);
        readCount.setOnClickListener(onClickListener);
        broadcastReadCount.setOnClickListener(onClickListener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the header is not consumed; on a comment row it is consumed, and
                // only text comments (type 1) open the copy dialog.
                if (position == 0) {
                    return false;
                } else if (position > 0) {
                    // Position 0 is the post header, so shift to the adapter index
                    int realPos = position - 1;
                    int commentType = commentsAdapter.getItem(realPos).getCommentType();
                    if (commentType == 1) {
                        mCustomDialog.showListDialog(mContext, realPos, items, drawableIds, null);
                    }
                }

                return true;
            }
        });

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle, commentCount, closedForComment, confirmButton, skipButton, postedBy);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), optionLabel, postText, readCount, broadcastReadCount, allCommentsLabel, commentText, createdTimestamp, remindedBy);


    }

    /**
     * Loads the post and the viewer's response from the database, renders them, then asks the
     * server for fresh responses.
     */
    private void fetchPost() {
        post = groupDatabaseManager.getPostDetails(postId);
        groupDatabaseManager.resetNewPostFlag(postId);
        // A read receipt is sent only when the viewer did not create the post and it is still
        // marked unread.
        if (mSharedPreferenceHelper.get_USER_ID() != post.getCreated_by() && post.getUser_read_status() == LZConstants.POST_UNREAD)
            postManager.postReadReceipt(post.getServer_group_id(), postId, true);
        m_memberResponse = groupDatabaseManager.getMyResponseFromDB(postId, mSharedPreferenceHelper.get_USER_ID());

        refreshData(post);
        postManager.getPostResponseFromServer(post.getServer_group_id(), postId, mContext, false);
    }

    /**
     * Request 201 (picker) forwards the chosen image to the editor under a new seconds-based name
     * as request 301; request 301 uploads the edited file and shows the progress dialog the upload
     * receiver updates. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    GroupCommon.putDebugLog("onActivityResult RESULT_OK");
                    localFileName = "" + System.currentTimeMillis() / 1000L;
                    startActForResult(data, 301);
                }
                break;
            case 301:
                GroupCommon.putDebugLog("onActivityResult 301");
                if (resultCode == Activity.RESULT_OK) {
                    localFileName = data.getStringExtra("filename");
                    postManager.startUpload(localFileName);

                    imageUploadDialog = GroupCommon.showUploadProgressDialog(mContext);
                }
                break;
        }
    }

    /**
     * Runs after the post is loaded or reused: builds the menu, asks for server comments, fills
     * the header, then builds the type-specific layout and response statistics.
     */
    private void refreshData(Post post) {
        setActionBarMenu();

        postManager.getCommentsFromServer(postId, mGroupId, mContext, refreshButton, false);
        postText.setText(post.getPost_content().getPost_text());

        // If the creator's name is not in the local database it is requested from the server and
        // the posted-by line stays hidden for this render.
        if ((groupDatabaseManager.getMemberNameFromDB(post.getCreated_by())) != null) {
            postedBy.setVisibility(View.VISIBLE);
            postedBy.setText("" + groupDatabaseManager.getMemberNameFromDB(post.getCreated_by()));
        } else {
            GroupCommon.getUserNameFromServer(mContext, post.getCreated_by());
            postedBy.setVisibility(View.GONE);

        }
        createdTimestamp.setVisibility(View.VISIBLE);
        // Timestamps are stored in seconds and multiplied by 1000 for the date and time helpers.
        createdTimestamp.setText(GroupCommon.getDate(post.getCreatedTimestamp() * 1000L) + " " + GroupCommon.getTime(post.getCreatedTimestamp() * 1000L));
        refreshReminder();
        // The image view is shown only for a non-empty image URL.
        if (GroupCommon.isNonEmpty(post.getPost_content().getPost_image())) {
            postImage.setVisibility(View.VISIBLE);
            postImage.setUrl(post.getPost_content().getPost_image());
            GroupCommon.displayimage(mContext, post.getPost_content().getPost_image(), postImage, R.mipmap.loader);
        }
        setPostResponseLayouts();
        refreshMemberResponses(groupDatabaseManager.getMemberResponsesFromDB(postId));

    }

    /**
     * A non-zero remindedBy means a reminder was sent; the line is shown only when the reminder
     * sender's name is already in the database, otherwise the name is requested from the server
     * and the line stays hidden.
     */
    private void refreshReminder() {
        if (post.getRemindedBy() != 0) {
            String date = GroupCommon.getDate(post.getRemindedTimestamp() * 1000L);
            String time = GroupCommon.getTime(post.getRemindedTimestamp() * 1000L);
            String timestamp = date + " " + time;
            String userName = "";
            if ((groupDatabaseManager.getMemberNameFromDB(post.getRemindedBy())) != null)
                userName = (groupDatabaseManager.getMemberNameFromDB(post.getRemindedBy()));
            else
                GroupCommon.getUserNameFromServer(mContext, post.getRemindedBy());

            String reminderText = "Reminded by " + userName + " on " + timestamp;

            if (!userName.equalsIgnoreCase("")) {
                remindedBy.setVisibility(View.VISIBLE);
                remindedBy.setText(reminderText);
            } else {
                remindedBy.setVisibility(View.GONE);
            }
        } else
            remindedBy.setVisibility(View.GONE);
    }


    /**
     * Chooses per post type between an input layout (viewer has no response and did not create the
     * post) and a results layout with comments; type 4 branches again on quiz type.
     */
    private void setPostResponseLayouts() {

        switch (post.getPost_type()) {
            case 2:
                postManager.setActionBarTitle(actionbarTitle, "Form", R.mipmap.fab_form);
                optionLabel.setText("Fields");
                GroupCommon.putDebugLog(post.getCreated_by() + " userid: " + mSharedPreferenceHelper.get_USER_ID());
                // Form input mode: comments stay hidden and entries are built as inputs (last
                // argument false).
                if (m_memberResponse == null && post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID()) {
                    postManager.setLayoutVisibility(commentsLayout, View.GONE);
                    if (post.getPost_content().getFormElements() != null) {
                        for (int i = 0; i < post.getPost_content().getFormElements().size(); i++) {
                            FormElement entryValue = post.getPost_content().getFormElements().get(i);
                            optionLayout[i] = postManager.addFormOptionLayout(optionsContainer, entryValue, i, post.getPost_type(), -1, mGroupId, false);
                        }
                        postManager.unSelectFormEntries(optionLayout);
                    }
                } else {
                    // Results mode clears any existing option views first so rebuilding does not
                    // duplicate rows; entries are built in result form (last argument true).
                    optionsContainer.removeAllViews();
                    postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                    postManager.setLayoutVisibility(confirmLayout, View.GONE);
                    getCommentsFromDB();

                    for (int i = 0; i < post.getPost_content().getFormElements().size(); i++) {
                        FormElement entryValue = post.getPost_content().getFormElements().get(i);
                        optionLayout[i] = postManager.addFormOptionLayout(optionsContainer, entryValue, i, post.getPost_type(), -1, mGroupId, true);
                    }
                    postManager.unSelectFormEntries(optionLayout);
                }
                break;

            case 3:
                postManager.setActionBarTitle(actionbarTitle, "Poll", R.mipmap.fab_poll);
                // Poll input mode: options are lettered A, B, C by index and all start unselected.
                if (m_memberResponse == null && post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID()) {
                    postManager.setLayoutVisibility(commentsLayout, View.GONE);
                    if (post.getPost_content().getPollElement() != null) {
                        for (int i = 0; i < post.getPost_content().getPollElement().size(); i++) {
                            String optionValue = post.getPost_content().getPollElement().get(i);
                            optionLayout[i] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[i], optionValue, true);
                        }
                        postManager.unSelectAll(optionLayout);
                    }
                } else {
                    optionsContainer.removeAllViews();
                    postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                    postManager.setLayoutVisibility(confirmLayout, View.GONE);
                    getCommentsFromDB();

                    for (int i = 0; i < post.getPost_content().getPollElement().size(); i++) {
                        String optionValue = post.getPost_content().getPollElement().get(i);
                        optionLayout[i] = postManager.addOptionLayoutForManager(optionsContainer, "" + optionKeys[i], optionValue, i, post.getPost_type(), -1, mGroupId);
                    }
                    postManager.unSelectAll(optionLayout);
                    // In results mode the viewer's own poll choice, if any, is selected on top of
                    // the manager statistics.
                    if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {
                        postManager.doSelection(optionLayout, m_memberResponse.getUserResponse().getPoll_response(), false);
                    }
                }
                break;

            case 4:
                postManager.setActionBarTitle(actionbarTitle, "Quiz", R.mipmap.fab_quiz);
                switch (post.getPost_content().getQuizElements().getQuiz_type()) {
                    case 1:
                        if (m_memberResponse == null && post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID()) {
                            postManager.setLayoutVisibility(commentsLayout, View.GONE);

                            // Single-choice quiz input mode mirrors the poll: lettered options,
                            // all unselected, comments hidden.
                            for (int i = 0; i < post.getPost_content().getQuizElements().getSCQContent().size(); i++) {
                                String optionValue = post.getPost_content().getQuizElements().getSCQContent().get(i).getOptionText();
                                optionLayout[i] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[i], optionValue, true);
                            }
                            postManager.unSelectAll(optionLayout);
                        } else {
                            optionsContainer.removeAllViews();
                            postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                            postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                            postManager.setLayoutVisibility(confirmLayout, View.GONE);
                            getCommentsFromDB();

                            for (int i = 0; i < post.getPost_content().getQuizElements().getSCQContent().size(); i++) {
                                String optionValue = post.getPost_content().getQuizElements().getSCQContent().get(i).getOptionText();
                                optionLayout[i] = postManager.addOptionLayoutForManager(optionsContainer, "" + optionKeys[i], optionValue, i, post.getPost_type(), 1, mGroupId);
                            }
                            postManager.unSelectAll(optionLayout);
                            if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {
                                postManager.doSelection(optionLayout, m_memberResponse.getUserResponse().getPoll_response(), false);
                            }
                            // Every option flagged correct is marked, then the solution content is
                            // rendered when present.
                            for (int i = 0; i < post.getPost_content().getQuizElements().getSCQContent().size(); i++) {
                                if (post.getPost_content().getQuizElements().getSCQContent().get(i).isCorrect()) {
                                    postManager.markCorrectOption(optionLayout, i);
                                }
                            }
                            if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0) {
                                postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);
                            }

                        }
                        break;

                    case 2:

                        // Fill-up with a response: the answer box is filled and locked, the
                        // solution shown, and two statistics rows, "Answered Correct" at index 0
                        // and "Answered Wrong" at index 1, are filled from all member responses.
                        if (m_memberResponse != null) {
                            optionLabel.setText("");
                            postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                            postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                            postManager.setLayoutVisibility(confirmLayout, View.GONE);
                            getCommentsFromDB();

                            optionsContainer.removeAllViews();
                            fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                            EditText editText = fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                            GroupCommon.setFocus(mContext, false, editText);

                            if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {
                                // Show the existing post response
                                editText.setText(m_memberResponse.getUserResponse().getForm_response().get(0));
                                postManager.checkAnswer(fillupAnswerLayout, post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer());
                            } else if (m_memberResponse.isSkipped() == 1) {
                                editText.setText("skipped");
                                postManager.checkFillupForOwnPost(fillupAnswerLayout, post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer());

                            }

                            if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0) {
                                postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);
                            }

                            FormElement entryValue = new FormElement();
                            entryValue.setElement_text("Answered Correct");
                            optionLayout[0] = postManager.addFormOptionLayout(optionsContainer, entryValue, 0, post.getPost_type(), 2, mGroupId, true);
                            entryValue = new FormElement();
                            entryValue.setElement_text("Answered Wrong");
                            optionLayout[1] = postManager.addFormOptionLayout(optionsContainer, entryValue, 1, post.getPost_type(), 2, mGroupId, true);
                            postManager.unSelectFormEntries(optionLayout);
                            ArrayList<MemberResponse> memberResponses = groupDatabaseManager.getMemberResponsesFromDB(postId);
                            postManager.setFillupStatistics(optionLayout, memberResponses);


                        } else {
                            // The creator without a response sees the same results layout with the
                            // correct answer shown but no own answer.
                            if (post.getCreated_by() == mSharedPreferenceHelper.get_USER_ID()) {
                                optionLabel.setText("");
                                postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                                postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                                postManager.setLayoutVisibility(confirmLayout, View.GONE);
                                getCommentsFromDB();

                                optionsContainer.removeAllViews();
                                fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                                EditText editText = fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                                GroupCommon.setFocus(mContext, false, editText);

                                postManager.checkFillupForOwnPost(fillupAnswerLayout, post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer());

                                if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0) {
                                    postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);
                                }

                                FormElement entryValue = new FormElement();
                                entryValue.setElement_text("Answered Correct");
                                optionLayout[0] = postManager.addFormOptionLayout(optionsContainer, entryValue, 0, post.getPost_type(), 2, mGroupId, true);
                                entryValue = new FormElement();
                                entryValue.setElement_text("Answered Wrong");
                                optionLayout[1] = postManager.addFormOptionLayout(optionsContainer, entryValue, 1, post.getPost_type(), 2, mGroupId, true);
                                postManager.unSelectFormEntries(optionLayout);
                                ArrayList<MemberResponse> memberResponses = groupDatabaseManager.getMemberResponsesFromDB(postId);
                                postManager.setFillupStatistics(optionLayout, memberResponses);

                            } else {
                                // Other members without a response get an empty focused answer box
                                // and no comments.
                                optionLabel.setText("");
                                postManager.setLayoutVisibility(commentsLayout, View.GONE);
                                fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                                EditText editText = fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                                GroupCommon.setFocus(mContext, true, editText);
                            }
                        }

                        break;

                }
                break;

            // Messages have no options or confirm row; comments and the message view count are
            // shown right away.
            case 1:
                postManager.setActionBarTitle(actionbarTitle, "Message", R.mipmap.fab_broadcast);
                broadcastReadCount.setVisibility(View.VISIBLE);
                postManager.setLayoutVisibility(confirmLayout, View.GONE);
                postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                getCommentsFromDB();
                optionsLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Adds stored comments without reversing, so each goes on top in turn: [a, b, c] from the
     * database is shown as c, b, a; then applies the closed state and count text and clears the
     * new-comment flag.
     */
    private void getCommentsFromDB() {
        ArrayList<Comment> comments = groupDatabaseManager.getCommentsFromDB(postId);
        if (comments != null) {
            Common.putDebugLog("comments in db:" + comments.size());
            addComments(comments);
        }
        if (post.getClosedBy() != 0) {
            postManager.setCommentClosed(commentsLayout);
        }

        if (post.getCommentCount() == 1)
            commentCount.setText(post.getCommentCount() + " Comment");
        else
            commentCount.setText(post.getCommentCount() + " Comments");
        groupDatabaseManager.resetNewCommentFlag(postId);
    }

    /**
     * A null or empty list adds nothing; each comment is placed at the top of the adapter.
     */
    private void addComments(ArrayList<Comment> commentList) {
        if (commentList != null && commentList.size() > 0) {
            GroupCommon.putDebugLog("loadComment list- " + commentList.size());
            for (Comment comment : commentList) {
                Common.putDebugLog("isnew:" + comment.getIsNew());
                commentsAdapter.addTop(comment);
            }
        }
    }

    /**
     * memberResponseList must not be null since its size is read first; statistics are drawn only
     * when it has entries, by type: forms, polls and single-choice quizzes fill optionLayout,
     * fill-up quizzes fill the two statistics rows.
     */
    private void refreshMemberResponses(ArrayList<MemberResponse> memberResponseList) {
        GroupCommon.putDebugLog("size: " + memberResponseList.size());
        int _new_read_count = groupDatabaseManager.getPostNewReadCount(postId);
        if (_new_read_count > 0)
            post.setMembers_read_count(_new_read_count);
        readCount.setText("Total Views: " + post.getMembers_read_count());
        broadcastReadCount.setText("Total Views: " + post.getMembers_read_count());
        if (post.getPost_type() == 2) {
            if (memberResponseList.size() > 0) {
                postManager.setFormInputForManager(optionLayout, memberResponseList);
            }

        } else if (post.getPost_type() == 3) {
            if (memberResponseList.size() > 0) {
                postManager.setPollInputForManager(optionLayout, memberResponseList);
            }
        } else if (post.getPost_type() == 4) {
            if (post.getPost_content().getQuizElements().getQuiz_type() == 1) {
                if (memberResponseList.size() > 0) {
                    postManager.setPollInputForManager(optionLayout, memberResponseList);
                }
            }
            if (post.getPost_content().getQuizElements().getQuiz_type() == 2) {

                if (memberResponseList.size() > 0) {
                    postManager.setFillupStatistics(optionLayout, memberResponseList);
                }
            }


        }
    }

    /**
     * Opens MemberResponseActivity in viewed-users mode for the given post and group.
     */
    public void getViewedUsers(int groupId, int postId) {
        Intent intent = new Intent(mContext, MemberResponseActivity.class);
        intent.putExtra("show_viewed_users", true);
        intent.putExtra("post_id", postId);
        intent.putExtra("group_id", groupId);
        mContext.startActivity(intent);

    }

    /**
     * After a 200 ms delay on a Handler bound to the calling thread's Looper, uploads the given
     * file only when the comments section is visible, meaning the viewer may comment; otherwise a
     * toast asks them to respond first.
     */
    public void fragmentRemoved(final String localFileName) {
        if (postManager != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
                        postManager.startUpload(localFileName);
                    } else {
                        GroupCommon.showToast(mContext, "Respond to this post to send a comment");
                    }
                }
            }, 200);


        }
    }


}
