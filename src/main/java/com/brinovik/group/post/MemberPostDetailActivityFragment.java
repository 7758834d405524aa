/*
 * Shows one group post with its comments in a single scrolling list, and lets the user answer it,
 * comment with text or an image, share, forward or delete it. The post can be a message, form,
 * poll or quiz, and its body is a header row above the comments. onViewCreated reads the post,
 * group and role from the host activity's intent and builds a PostManager whose callbacks feed
 * back into refreshAfterSubmit, refreshMemberResponses and refreshNewComments. fetchPost loads the
 * post and the user's own response from the local database, asks the server for comments and
 * responses, and calls refreshData to build the type-specific views. Three broadcast receivers,
 * registered in onResume and unregistered in onPause, push live comment, reminder and upload
 * updates into the same refresh methods. An image comment passes through a picker or a blank
 * scribble, then EditImageActivity (request 301), then UploadService, with localFileName shared
 * across those steps.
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
import com.brinovik.group.groupmodel.SCQElement;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemberPostDetailActivityFragment extends Fragment {

    private ImageView actionbarLeft, actionbarRight;
    private LinearLayout actionBarLayout;
    private RelativeLayout postLayout;
    /**
     * optionLabel is the heading above the options. It is set to "Fields" for forms and cleared
     * for fill-up quizzes.
     */
    private TextView optionLabel = null, actionbarTitle, postText, postedBy, createdTimestamp, allCommentsLabel, commentCount, closedForComment, remindedBy;
    private ImageView commentSendButton, refreshButton, pickImage;
    private EditText commentText;
    private ProgressDialog dialog, imageUploadDialog;
    private RelativeLayout optionsLayout;
    private Button confirmButton = null;


    private Context mContext;
    private LinearLayout optionsContainer = null, solutionContainer = null;
    private TapToZoomImageView postImage;
    /**
     * MAX_OPTIONS_LIMIT sizes optionLayout and matches the 26 letters in optionKeys. Option x is
     * labelled optionKeys[x], so the first option shows "A" and the twenty-sixth shows "Z".
     */
    private int MAX_OPTIONS_LIMIT = 26, postId;
    private String optionKeys[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Slot x holds the row view built for option or form field x. Each rebuild overwrites the
     * slots by index, and PostManager reads this array to select, disable, mark or fill rows and
     * to show response statistics.
     */
    private LinearLayout[] optionLayout = new LinearLayout[MAX_OPTIONS_LIMIT];

    private Post post = null;
    /**
     * Holds the current user's own response, loaded from the database in fetchPost and replaced in
     * refreshAfterSubmit. A null value, or one whose user response is null, counts as "not
     * answered" and steers the layout branches in refreshData.
     */
    private MemberResponse m_memberResponse = null;
    private PostManager postManager = null;
    private CommentsAdapter commentsAdapter;
    private List<Comment> commentsList;
    private ListView listView;
    private RelativeLayout commentsLayout = null, fillupAnswerLayout = null;

    /**
     * Created in setupActionBar. Its user id is compared with the post's creator to decide
     * ownership, and its user name is put on image comments.
     */
    SharedPreferenceHelper mSharedPreferenceHelper = null;
    private GroupDatabaseManager dbManager;
    private PopupMenu menu;
    private MenuPopupHelper menuHelper;

    /**
     * mGroupId stays -1 until the intent extras are read. m_myRole is re-read from the database on
     * every comment refresh. entryRole keeps the role the page was opened with so that
     * isPageAccessible can compare the current role against it.
     */
    private int mGroupId = -1, m_myRole = 0, entryRole = 0;
    private CustomDialog mCustomDialog = null;
    /**
     * items and drawableIds are a paired list for the long-press dialog on a text comment. Index
     * 0, the only entry, copies the comment text.
     */
    private CharSequence[] items = {"Copy Text"};
    private int[] drawableIds = {R.mipmap.ic_dialog_copy};
    /**
     * Confirmation dialog whose dialog id 1 means "remove this post", as shown from
     * menuItemClicked.
     */
    private CustomDialog confirmDialog = null;
    private PhotoManager photoManager = new PhotoManager();
    private CustomDialog customDialog = null;
    /**
     * dialogList and listDrawbles are paired by index. Index 0 opens the gallery chooser (request
     * 201) and index 1 creates a blank scribble that goes straight to the editor (request 301).
     */
    private CharSequence[] dialogList = {"Attach Image", "Attach Scribble"};
    private int[] listDrawbles = {R.mipmap.input_cam, R.mipmap.ic_dialog_edit};
    /**
     * Base name of the image file being attached, without extension. It is set from the current
     * time in seconds when a pick starts, replaced by the editor's returned "filename" extra, and
     * parsed with Long.parseLong as the image comment's timestamp, so it must stay a plain number.
     */
    private String localFileName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates only the outer page: action bar, confirm button and comment list. The post body
        // is a separate layout, inflated in setupActionBar and attached as the list header.
        return inflater.inflate(R.layout.group_fragment_post_commentlist, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mContext must be set before setupActionBar, which builds the preference helper and
        // database manager from it.
        mContext = getActivity();
        customDialog = new CustomDialog();
        mCustomDialog = new CustomDialog();
        confirmDialog = new CustomDialog();
        // setupActionBar also creates dbManager, which the listeners below and fetchPost depend
        // on, so it has to run first.
        setupActionBar(view);
        // The ids come from the host activity's intent extras, not from fragment arguments. getInt
        // returns 0 for any missing key.
        Bundle args = getActivity().getIntent().getExtras();
        postId = args.getInt("post_id");
        mGroupId = args.getInt("group_id");
        m_myRole = args.getInt("my_role");
        // Snapshot of the entry role, checked again in onResume and the GCM receiver to close the
        // page if the user's role changes.
        entryRole = m_myRole;

        // PostManager does the server calls and builds the option rows. The three listeners set
        // below are how its results reach this fragment.
        postManager = new PostManager(mContext, postId, mGroupId, m_myRole);
        postManager.setRemovePostListener(new PostManager.RemovePostListener() {
            @Override
            public void onPostRemoved() {
                // Removal closes the host activity, since there is no longer a post to show.
                GroupCommon.finishActivity(getActivity());
            }
        });
        postManager.setPostResponseSubmitListener(new PostManager.PostResponseSubmitListener() {
            @Override
            public void onResponseSubmitted(MemberResponse memberResponse) {
                // A non-null response also rebuilds the user's own answered view. Statistics are
                // reloaded from the database in either case.
                if (memberResponse != null)
                    refreshAfterSubmit(memberResponse);
                refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
            }
        });

        postManager.setCommentsApiSuccessListener(new PostManager.CommentsApiSuccessListener() {
            @Override
            public void onCommentsApiSuccess(ArrayList<Comment> commentList, boolean clearInput) {
                // clearInput is passed through so the comment box is emptied only when the caller
                // asks for it, for example after the user's own comment is sent.
                refreshNewComments(commentList, clearInput);
            }
        });


        // post is null on a fresh fragment. A non-null post means this instance already loaded it,
        // so the view is only redrawn and no server requests are made.
        if (post == null)
            fetchPost();
        else
            refreshData(post);

        // Handles the copy dialog opened by a long press on a text comment.
        mCustomDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int itemIndex, int requestId, ArrayList<Integer> multipleSelectionPositions) {

                if (itemIndex == 0)// Copy comment Text
                {

                    // the request id carries the position of the long-pressed comment
                    int pos = requestId;
                    // requestId is the adapter position that the long-click listener passed to
                    // showListDialog, already shifted past the header row.
                    String commentText = "" + commentsAdapter.getItem(pos).getCommentContent().getCommentText();
                    Common.copyToClipboard(mContext, commentText);
                    Common.showToast(mContext, "Text copied to clipboard");

                }

            }
        });
        confirmDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
            @Override
            public void onConfirmClicked(int dialogId) {
                // Dialog id 1 is the one menuItemClicked uses for the delete prompt. Other ids are
                // ignored.
                if (dialogId == 1) {
                    postManager.removePost(mContext, mGroupId, postId);
                }
            }
        });

        // Handles the attach-image choice list shown from the pick_image button.
        customDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int itemIndex, int requestId, ArrayList<Integer> multipleSelectionPositions) {
                if (itemIndex == 0)// Pick from gallery
                {
                    Intent intent = GroupCommon.getPickImageChooserIntent(mContext);
                    // The result with request 201 comes back to onActivityResult, which opens the
                    // image editor on the picked image.
                    startActivityForResult(intent, 201);
                } else if (itemIndex == 1)// create new scribble
                {
                    // The file name is the current time in whole seconds. For example,
                    // 1234567890123 ms becomes "1234567890".
                    localFileName = "" + (System.currentTimeMillis() / 1000);
                    String folderPath = Constants.EXTERNAL_STORAGE_DIRECTORY + "AhaGuru Images";
                    // A blank white bitmap is saved as a JPEG so that the editor opens an empty
                    // canvas to draw on. It then returns through request 301, the same as an
                    // edited gallery image.
                    Bitmap bmp = photoManager.getEmptyWhiteBitmap(mContext);
                    photoManager.saveImageToDisk(bmp, folderPath, localFileName + ".jpeg", Bitmap.CompressFormat.JPEG);
                    File file = new File(folderPath, localFileName + ".jpeg");
                    startActForResult(file, 301);

                }

            }
        });
    }

    /**
     * Builds the overflow popup anchored on the right action bar icon. MenuPopupHelper is what
     * actually shows it, so that icons can be forced visible. Items are hidden by position, so the
     * order of entries in the menu resource matters. Called from refreshData, so post must already
     * be loaded.
     */
    private void setActionBarMenu() {
        menu = new PopupMenu(getContext(), actionbarRight);
        menu.inflate(R.menu.menu_manager_post_detail_activity);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                menuItemClicked(item);
                // Returning false leaves the click unconsumed after menuItemClicked has handled
                // it.
                return false;
            }
        });
        menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) menu.getMenu(), actionbarRight);
        menuHelper.setForceShowIcon(true);
        menu.getMenu().getItem(1).setVisible(false);
        menu.getMenu().getItem(2).setVisible(false);
        menu.getMenu().getItem(4).setVisible(false);


        // Item 5 is hidden when the current user created the post.
        if (post.getCreated_by() == mSharedPreferenceHelper.get_USER_ID())
            menu.getMenu().getItem(5).setVisible(false);
    }

    /**
     * Dispatches on the item title, ignoring case, so renaming a title in the menu resource stops
     * that action from firing.
     */
    public void menuItemClicked(MenuItem item) {
        if (item.getTitle().toString().equalsIgnoreCase("share")) {
            // Passes the post body and action bar views together with the post id. GroupCommon
            // builds the shared content from them.
            GroupCommon.sharePost(mContext, postLayout, actionBarLayout, "Hi!\nI am sharing a post from my AhaGuru Group.\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru", "" + postId);
        } else if (item.getTitle().toString().equalsIgnoreCase("forward post")) {
            Common.putDebugLog("Forward post: " + postId);
            // Groups are read from the local database for this group id. An empty list shows a
            // toast instead of the group chooser.
            ArrayList<Group> adminGroups = dbManager.getAdminGroups_from_db(mGroupId);
            if (adminGroups.size() > 0)
                GroupCommon.showGroupListDialog(mContext, adminGroups, postId);
            else
                Common.showToast(mContext, "You are not owner/manager in any other groups to forward this post.");
        } else if (item.getTitle().toString().equalsIgnoreCase("delete post")) {
            // Dialog id 1 routes the confirmation to the listener set in onViewCreated, which
            // removes the post.
            confirmDialog.showDialog(mContext, "", "Want to remove this post?", 1);
        }
    }

    /**
     * One click listener shared by the overflow icon, the image pick button, the send button, the
     * confirm button and the refresh button. It dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_right_icon:
                    // menuHelper is created in setActionBarMenu, so the overflow works only once
                    // refreshData has run.
                    menuHelper.show();
                    break;
                case R.id.pick_image:// Pick image to send as comment
                    GroupCommon.putDebugLog("pick image");
                    // The checks run in order: network, then storage permission, then camera
                    // permission, then an upload already in progress. The first one that fails
                    // stops the tap, so a user missing both permissions is asked for storage first
                    // and must tap again to be asked for camera.
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        if (LessonCommon.shouldAskPermissions() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyStoragePermissions((Activity) mContext);
                        } else if (LessonCommon.shouldAskPermissions() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyCameraPermissions(getActivity());
                        } else {
                            // isUploading is a static flag on UploadService, so it blocks a new
                            // pick while any upload is running, not just one started here.
                            if (UploadService.isUploading) {
                                GroupCommon.showToast(mContext, "Please wait while image upload completes");
                            } else
                                customDialog.showListDialog(mContext, 301, dialogList, listDrawbles, null);
                        }
                    } else
                        GroupCommon.showToast(mContext, "Check the network connection.");


                    break;
                case R.id.buttonSend:
                    // Whitespace-only input is rejected, because the text is trimmed before it is
                    // compared with the empty string.
                    if (commentText.getText().toString().trim().equals("")) {
                        GroupCommon.showError(getActivity(), "Please enter your comment");
                        break;
                    } else {
                        Comment myComment = new Comment();
                        myComment.setServerPostId(postId);
                        // Type 1 marks a text comment. The upload receiver uses type 2 for image
                        // comments, and only type 1 gets the copy dialog on long press.
                        myComment.setCommentType(1);
                        CommentContent commentContent = new CommentContent();
                        commentContent.setCommentText(commentText.getText().toString().trim());
                        myComment.setCommentContent(commentContent);
                        myComment.setGroupId(mGroupId);
                        // The send button is handed to PostManager along with the comment.
                        postManager.postCommentToServer(myComment, m_myRole, commentSendButton);

                    }
                    break;
                case R.id.confirm_button:
                    // The keyboard is hidden first so that the result of the submit is not
                    // covered.
                    GroupCommon.hideKeyBoardFromEditText(postText, mContext);

                    // Only a quiz of quiz type 2, a fill-up, reads the typed answer. The
                    // comparison ignores case, and only the typed answer is trimmed: typing "
                    // Paris " against "paris" counts as correct.
                    if (post.getPost_type() == 4 && post.getPost_content().getQuizElements().getQuiz_type() == 2) {
                        EditText fillupEdit = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                        String answer = fillupEdit.getEditableText().toString().trim();
                        if (answer.equals("")) {
                            GroupCommon.showError(mContext, "Please enter your answer to submit");
                            break;
                        } else {
                            String correctAnswer = post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer();

                            postManager.fillupAnswerSubmitted(post.getServer_group_id(), confirmButton, answer, correctAnswer.equalsIgnoreCase(answer));
                        }
                    } else {
                        // Polls (type 3) and forms (type 2) have no correct option, so 0 is passed
                        // as the correct index.
                        if (post.getPost_type() == 3 || post.getPost_type() == 2) {
                            postManager.confirmButtonClicked(post.getPost_type(), post.getServer_group_id(), confirmButton, optionLayout, 0);
                        } else {
                            // The loop keeps the last option flagged correct. For flags false,
                            // true, false the index is 1. If no option is flagged, it stays 0.
                            int correct = 0;
                            for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                                if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                    correct = x;
                            }
                            postManager.confirmButtonClicked(post.getPost_type(), post.getServer_group_id(), confirmButton, optionLayout, correct);
                        }
                    }
                    break;
                case R.id.refresh_comment:
                    if (GroupCommon.isConnected(getActivity())) {
                        // The same call as in fetchPost. Its result arrives through the comments
                        // listener, which calls refreshNewComments.
                        postManager.getCommentsFromServer(postId, mGroupId, mContext, refreshButton, false);
                    } else {
                        GroupCommon.showToast(mContext, "Check the network connection.");
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Runs on "gcm_receiver" broadcasts while the page is resumed. It clears the group
     * notification, closes the page if the user's membership or role no longer allows access, and
     * otherwise refreshes response statistics. Comments carried in the intent are appended only
     * when its post_id matches this post. A missing extra reads as -1.
     */
    private BroadcastReceiver mGCMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("GCM onReceive - page active");
            GroupCommon.clearGroupNotification(context);
            Group myGroup = dbManager.getGroup(mGroupId);
            if (!GroupCommon.isPageAccessible(myGroup.getMembershipStatus(), myGroup.getMyRole(), entryRole)) {
                ((Activity) mContext).finish();
            } else {
                dbManager.resetNewResponseFlag(postId);
                refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
                int gcm_postid = intent.getIntExtra("post_id", -1);
                if (gcm_postid == postId) {
                    // The comment list travels as a Serializable extra and is cast back to an
                    // ArrayList of Comment.
                    ArrayList<Comment> commentList = (ArrayList<Comment>) intent.getSerializableExtra("comment_list");
                    if (commentList != null && commentList.size() > 0) {
                        refreshNewComments(commentList, false);
                    }
                }
            }
        }
    };

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException. That
     * happens when onResume finished the page without registering, so each unregister is wrapped
     * separately and the failure is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGCMReceiver != null) {
            try {
                mContext.unregisterReceiver(mGCMReceiver);
            } catch (Exception e) {
                // Receiver was probably already stopped
            }
        }
        if (reminderReceiver != null) {
            try {
                mContext.unregisterReceiver(reminderReceiver);
            } catch (Exception e) {
                // Receiver was probably already stopped
            }
        }
        if (mUploadServiceReceiver != null) {
            try {
                mContext.unregisterReceiver(mUploadServiceReceiver);
            } catch (Exception e) {
                // Receiver was probably already stopped
            }
        }
    }

    /**
     * Receivers are registered only when the page is still accessible. If it is not, the activity
     * is finished and onPause's guarded unregister calls handle the receivers that were never
     * registered.
     */
    @Override
    public void onResume() {
        Common.checkApplicationVersion(mContext);
        GroupCommon.clearGroupNotification(mContext);
        Group myGroup = dbManager.getGroup(mGroupId);
        if (!GroupCommon.isPageAccessible(myGroup.getMembershipStatus(), myGroup.getMyRole(), entryRole)) {
            ((Activity) mContext).finish();
        } else {
            // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from inside the app.
            ContextCompat.registerReceiver(mContext, mGCMReceiver, new IntentFilter("gcm_receiver"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext, mUploadServiceReceiver, new IntentFilter("com.brinovik.ahaguru.services.UPLOAD_STATE_CHANGED_ACTION"), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mContext, reminderReceiver, new IntentFilter("reminder_success"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        super.onResume();
    }

    /**
     * Shows "Reminded by <name> on <date time>" only when remindedBy is non-zero and the
     * reminder's name is found in the local database. An unknown name triggers a server lookup and
     * hides the line until a later refresh finds the name. Timestamps are in seconds and are
     * multiplied by 1000 for the date and time formatters: 1500 s becomes 1,500,000 ms.
     */
    private void refreshReminder() {
        if (post.getRemindedBy() != 0) {
            String remindedTimestamp = GroupCommon.getDate(post.getRemindedTimestamp() * 1000L) + " " + GroupCommon.getTime(post.getRemindedTimestamp() * 1000L);
            String remindedByName = "";

            if (dbManager.getMemberNameFromDB(post.getRemindedBy()) != null)
                remindedByName = dbManager.getMemberNameFromDB(post.getRemindedBy());
            else {
                GroupCommon.getUserNameFromServer(mContext, post.getRemindedBy());
            }

            String remindText = "Reminded by " + remindedByName + " on " + remindedTimestamp;
            if (!remindedByName.equalsIgnoreCase("")) {
                remindedBy.setVisibility(View.VISIBLE);
                remindedBy.setText(remindText);
            } else
                remindedBy.setVisibility(View.GONE);
        } else
            remindedBy.setVisibility(View.GONE);
    }
    /**
     * Follows UploadService progress through the prefix of the "msg" extra. "Uploading" moves the
     * progress dialog to the "percent" extra. "File successfully uploaded" turns the uploaded URL
     * into an image comment. "Error" reports the failure and deletes the local file.
     */
    private BroadcastReceiver mUploadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String message = bundle.getString("msg");
            int percent = bundle.getInt("percent");

            if (message.startsWith("Uploading")) {
                if (imageUploadDialog != null) {
                    imageUploadDialog.setProgress(percent);
                }
            } else if (message.startsWith("File successfully uploaded")) {
                GroupCommon.putDebugLog("imgurl " + UploadService.imgURL);

                // The URL is read from a static field on UploadService. It is cleared right after
                // being copied into the comment, so a repeated success broadcast cannot post the
                // same image twice.
                if (Common.isNonEmpty(UploadService.imgURL)) {
                    if (imageUploadDialog != null) {
                        imageUploadDialog.dismiss();
                    }

                    Comment myComment = new Comment();
                    myComment.setServerPostId(postId);
                    myComment.setCommentUserName("" + mSharedPreferenceHelper.get_USER_NAME());
                    // Type 2 marks an image comment. Its timestamp comes from localFileName, which
                    // has to parse as a long.
                    myComment.setCommentType(2);
                    myComment.setServerTimestamp(Long.parseLong(localFileName));

                    CommentContent commentContent = new CommentContent();
                    commentContent.setImageURL(UploadService.imgURL);
                    myComment.setCommentContent(commentContent);
                    myComment.setGroupId(mGroupId);
                    UploadService.imgURL = "";
                    // null is passed instead of the send button because the text send button takes
                    // no part in an image upload.
                    postManager.postCommentToServer(myComment, m_myRole, null);
                }

            } else if (message.startsWith("Error")) {
                GroupCommon.showToast(mContext, "Upload failed");
                FirebaseCrashlytics.getInstance().log(message);
                // The failed image is deleted from the same folder the editor wrote it to, using
                // the current localFileName.
                String folderPath = Constants.EXTERNAL_STORAGE_DIRECTORY + "AhaGuru Images" + File.separator;
                File imgFile = new File(folderPath, localFileName + ".jpeg");
                if (imgFile.exists())
                    imgFile.delete();
                if (imageUploadDialog != null)
                    imageUploadDialog.dismiss();
            }
        }
    };

    /**
     * Does more than the action bar. It creates the preference helper and database manager,
     * inflates the post body as rootView, and binds each view from either the fragment's own view
     * (action bar, confirm button, list) or the header body. It also wires the click and
     * long-click listeners and sets fonts.
     */
    private void setupActionBar(View view) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.group_fragment_member_post_detail, null);


        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        dbManager = new GroupDatabaseManager(mContext);
        actionBarLayout = (LinearLayout) view.findViewById(R.id.actionbar);
        postLayout = (RelativeLayout) rootView.findViewById(R.id.container_layout);
        actionbarTitle = (TextView) view.findViewById(R.id.action_title);

        actionbarLeft = (ImageView) view.findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView) view.findViewById(R.id.action_right_icon);
        actionbarRight.setImageResource(R.mipmap.ic_overflow);
        actionbarRight.setOnClickListener(onClickListener);
        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);
        actionbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
        actionbarTitle.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.pad8));


        postText = (TextView) rootView.findViewById(R.id.post_text);
        postedBy = (TextView) rootView.findViewById(R.id.posted_by);
        remindedBy = (TextView) rootView.findViewById(R.id.reminded_by);
        createdTimestamp = (TextView) rootView.findViewById(R.id.timestamp);
        postImage = (TapToZoomImageView) rootView.findViewById(R.id.post_image);
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        optionsLayout = (RelativeLayout) rootView.findViewById(R.id.options_layout);
        optionLabel = (TextView) rootView.findViewById(R.id.option_label);
        optionsContainer = (LinearLayout) rootView.findViewById(R.id.options_container);
        solutionContainer = (LinearLayout) rootView.findViewById(R.id.solution_container);
        allCommentsLabel = (TextView) rootView.findViewById(R.id.all_comments_label);

        commentText = (EditText) rootView.findViewById(R.id.comment_text);
        commentSendButton = (ImageView) rootView.findViewById(R.id.buttonSend);

        commentCount = (TextView) rootView.findViewById(R.id.comment_count);
        closedForComment = (TextView) rootView.findViewById(R.id.closed_for_comment);
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh_comment);
        pickImage = (ImageView) rootView.findViewById(R.id.pick_image);

        listView = (ListView) view.findViewById(R.id.comment_list);

        commentsLayout = (RelativeLayout) rootView.findViewById(R.id.comments_header_layout);
        // The body becomes header row 0 of the comment list. Every comment's list position is
        // therefore its adapter position plus one. The header is added before setAdapter, as older
        // ListView versions require.
        listView.addHeaderView(rootView);
        // FOCUS_AFTER_DESCENDANTS lets edit boxes inside list rows take focus, such as the comment
        // box and the fill-up input in the header.
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        commentsAdapter = new CommentsAdapter(getActivity(), R.layout.row_comment);
        listView.setAdapter(commentsAdapter);


        commentSendButton.setOnClickListener(onClickListener);
        refreshButton.setOnClickListener(onClickListener);
        pickImage.setOnClickListener(onClickListener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the post header, so the long press is left unconsumed. For any
                // comment row, the press is consumed, but the copy dialog opens only for text
                // comments (type 1).
                if (position == 0) {
                    return false;
                } else if (position > 0) {
                    // Subtract the header row. For example, list position 3 is adapter item 2.
                    int pos = position - 1;
                    if (commentsAdapter.getItem(pos).getCommentType() == 1) {
                        mCustomDialog.showListDialog(mContext, pos, items, drawableIds, null);
                    }
                }
                return true;
            }
        });


        GroupCommon.setOnClickListener(onClickListener, confirmButton);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle, commentCount, closedForComment, confirmButton, postedBy);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), optionLabel, postText, allCommentsLabel, commentText, createdTimestamp, remindedBy);


    }


    /**
     * Loads the post and the user's response from the local database, so a post row must already
     * exist for postId. It clears the post's "new" flag and sends a read receipt only when the
     * post is unread and not the user's own. It then asks the server for comments, draws the page,
     * and finally asks the server for member responses.
     */
    private void fetchPost() {
        post = dbManager.getPostDetails(postId);

        dbManager.resetNewPostFlag(postId);

        if (mSharedPreferenceHelper.get_USER_ID() != post.getCreated_by() && post.getUser_read_status() == LZConstants.POST_UNREAD)
            postManager.postReadReceipt(post.getServer_group_id(), postId, true);

        m_memberResponse = dbManager.getMyResponseFromDB(postId, mSharedPreferenceHelper.get_USER_ID());

        // ********** comments ************

        postManager.getCommentsFromServer(postId, mGroupId, mContext, refreshButton, false);

        // Drawing happens before the server answers. Comments arriving later go through the
        // comments listener, which calls refreshNewComments.
        refreshData(post);

        postManager.getPostResponseFromServer(post.getServer_group_id(), postId, mContext, false);
    }

    /**
     * Redraws the header for the post type. Forms, polls and quizzes each have three states.
     * Answered: a read-only view of the user's own input with comments shown. Not the creator and
     * not skipped: editable inputs with comments hidden until submit. Own post or skipped:
     * read-only with comments shown. Most paths end in refreshMemberResponses, and the editable
     * branches call it themselves before returning early.
     */
    private void refreshData(Post post) {
        setActionBarMenu();
        postText.setText(post.getPost_content().getPost_text());
        // A known name is shown. An unknown one is requested from the server and the line stays
        // hidden until a later redraw.
        if (dbManager.getMemberNameFromDB(post.getCreated_by()) != null) {
            postedBy.setVisibility(View.VISIBLE);
            postedBy.setText("" + dbManager.getMemberNameFromDB(post.getCreated_by()));
        } else {
            GroupCommon.getUserNameFromServer(mContext, post.getCreated_by());
            postedBy.setVisibility(View.GONE);
        }
        createdTimestamp.setVisibility(View.VISIBLE);
        createdTimestamp.setText(GroupCommon.getDate(post.getCreatedTimestamp() * 1000L) + " " + GroupCommon.getTime(post.getCreatedTimestamp() * 1000L));
        refreshReminder();
        // The image view is shown only when the post has an image URL. The URL is also given to
        // the tap-to-zoom view.
        if (GroupCommon.isNonEmpty(post.getPost_content().getPost_image())) {
            postImage.setVisibility(View.VISIBLE);
            postImage.setUrl(post.getPost_content().getPost_image());

            GroupCommon.displayimage(mContext, post.getPost_content().getPost_image(), postImage, R.mipmap.loader);
        }
        switch (post.getPost_type()) {

            // A broadcast message has no options or confirm button, so comments are shown right
            // away.
            case 1://  Broadcast Post Type


                postManager.setActionBarTitle(actionbarTitle, "Message", R.mipmap.fab_broadcast);

                confirmButton.setVisibility(View.GONE);

                optionsLayout.setVisibility(View.GONE);
                postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                getCommentsFromDB();
                break;

            case 2://  form Post Type

                postManager.setActionBarTitle(actionbarTitle, "Form", R.mipmap.fab_form);
                confirmButton.setVisibility(View.VISIBLE);
                optionLabel.setText("Fields");
                // Answered form: rebuild the fields and fill them with the saved answers. The
                // confirm button is hidden because the form is already submitted.
                if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {
                    optionsContainer.removeAllViews();
                    postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                    postManager.setViewVisibility(confirmButton, View.GONE);
                    getCommentsFromDB();
                    GroupCommon.putDebugLog("not null 2" + m_memberResponse.getUserResponse().getForm_response().toString());
                    if (post.getPost_content().getFormElements() != null) {
                        for (int x = 0; x < post.getPost_content().getFormElements().size(); x++) {
                            FormElement fE = post.getPost_content().getFormElements().get(x);

                            optionLayout[x] = postManager.addFormOptionLayout(optionsContainer, fE, x, post.getPost_type(), -1, mGroupId, false);

                        }
                    }
                    postManager.setFormInput(optionLayout, m_memberResponse.getUserResponse().getForm_response());

                } else {
                    // The editable path needs both conditions: the user is not the creator, and
                    // the user has no response or has not skipped it. A member with isSkipped of 1
                    // falls to the read-only else branch.
                    if (post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID() && (m_memberResponse == null || (m_memberResponse != null && m_memberResponse.isSkipped() != 1))) {
                        postManager.setLayoutVisibility(commentsLayout, View.GONE);

                        if (post.getPost_content().getFormElements() != null) {
                            for (int x = 0; x < post.getPost_content().getFormElements().size(); x++) {
                                FormElement fE = post.getPost_content().getFormElements().get(x);

                                optionLayout[x] = postManager.addFormOptionLayout(optionsContainer, fE, x, post.getPost_type(), -1, mGroupId, false);

                            }
                        }
                        refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
                        // Returning here skips the refreshMemberResponses call at the end of the
                        // method, which was just made above.
                        return;
                    } else {
                        postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                        postManager.setViewVisibility(confirmButton, View.GONE);
                        getCommentsFromDB();

                        if (post.getPost_content().getFormElements() != null) {
                            for (int x = 0; x < post.getPost_content().getFormElements().size(); x++) {
                                FormElement fE = post.getPost_content().getFormElements().get(x);

                                optionLayout[x] = postManager.addFormOptionLayout(optionsContainer, fE, x, post.getPost_type(), -1, mGroupId, false);

                            }
                        }
                        // Own or skipped form: the fields are shown but cannot be edited.
                        postManager.disableFormInput(optionLayout);
                    }
                }
                break;
            case 3://  POLL Post Type

                postManager.setActionBarTitle(actionbarTitle, "Poll", R.mipmap.fab_poll);
                confirmButton.setVisibility(View.VISIBLE);
                // Answered poll: options are rebuilt with the last argument false and the saved
                // choice is re-selected through doSelection.
                if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {
                    optionsContainer.removeAllViews();
                    postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                    postManager.setViewVisibility(confirmButton, View.GONE);
                    getCommentsFromDB();

                    for (int x = 0; x < post.getPost_content().getPollElement().size(); x++) {
                        String optionText = post.getPost_content().getPollElement().get(x);

                        optionLayout[x] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[x], optionText, false);

                    }
                    postManager.doSelection(optionLayout, m_memberResponse.getUserResponse().getPoll_response(), false);

                } else {
                    // Same editable test as for forms. The options are built with the last
                    // argument true and start with nothing selected, ready for the user's choice.
                    if (post.getCreated_by() != mSharedPreferenceHelper.get_USER_ID() && (m_memberResponse == null || (m_memberResponse != null && m_memberResponse.isSkipped() != 1))) {
                        postManager.setLayoutVisibility(commentsLayout, View.GONE);
                        if (post.getPost_content().getPollElement() != null) {
                            for (int x = 0; x < post.getPost_content().getPollElement().size(); x++) {
                                String optionText = post.getPost_content().getPollElement().get(x);

                                optionLayout[x] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[x], optionText, true);

                            }
                            postManager.unSelectAll(optionLayout);
                        }
                        refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
                        return;
                    } else {
                        // Own or skipped poll: options are shown with nothing selected and the
                        // confirm button hidden.
                        postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                        postManager.setViewVisibility(confirmButton, View.GONE);
                        getCommentsFromDB();

                        for (int x = 0; x < post.getPost_content().getPollElement().size(); x++) {
                            String optionText = post.getPost_content().getPollElement().get(x);

                            optionLayout[x] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[x], optionText, false);

                        }
                        postManager.unSelectAll(optionLayout);

                    }
                }
                break;

            case 4://  QUIZ Post Type

                postManager.setActionBarTitle(actionbarTitle, "Quiz", R.mipmap.fab_quiz);
                confirmButton.setVisibility(View.VISIBLE);
                //dont allow attempt if post is from self
                if (m_memberResponse != null && m_memberResponse.getUserResponse() != null) {

                    // Answered single-choice quiz: rebuild the options with their correct flags,
                    // select the user's saved choice, then mark every correct option so that both
                    // show. The solution content is rendered below when present.
                    if (post.getPost_content().getQuizElements().getQuiz_type() == 1) {
                        GroupCommon.putDebugLog("not null 4" + m_memberResponse.getUserResponse().getPoll_response());
                        optionsContainer.removeAllViews();
                        postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                        postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                        postManager.setViewVisibility(confirmButton, View.GONE);
                        getCommentsFromDB();
                        for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                            String optionText = post.getPost_content().getQuizElements().getSCQContent().get(x).getOptionText();
                            if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, true);
                            else
                                optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, false);
                        }

                        postManager.doSelection(optionLayout, m_memberResponse.getUserResponse().getPoll_response(), false);

                        if (post.getPost_content().getQuizElements() != null) {
                            for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                                if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                    postManager.markCorrectOption(optionLayout, x);
                            }
                        }

                        if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0)
                            postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);


                    } else if (post.getPost_content().getQuizElements().getQuiz_type() == 2) {//fillup
                        // Answered fill-up: the first form_response entry is the user's saved
                        // answer. It is shown without focus and checked against the correct
                        // answer.
                        optionLabel.setText("");
                        postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                        postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                        postManager.setViewVisibility(confirmButton, View.GONE);
                        getCommentsFromDB();
                        fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                        EditText fillupEdit = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                        fillupEdit.setText(m_memberResponse.getUserResponse().getForm_response().get(0));
                        GroupCommon.setFocus(mContext, false, fillupEdit);
                        String correctAnswer = post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer();
                        postManager.checkAnswer(fillupAnswerLayout, correctAnswer);
                        if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0)
                            postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);

                        // A placeholder form element labelled "Answered Correct" fills slot 0 of
                        // optionLayout. setFillupStatistics writes the member response statistics
                        // into that row.
                        FormElement dummyFormElement = new FormElement();

                        dummyFormElement.setElement_text("Answered Correct");


                        optionLayout[0] = postManager.addFormOptionLayout(optionsContainer, dummyFormElement, 0, post.getPost_type(), 2, mGroupId, true);
                        postManager.unSelectFormEntries(optionLayout);

                        postManager.setFillupStatistics(optionLayout, dbManager.getMemberResponsesFromDB(postId));
                    }
                } else {
                    //if own post or if skipped
                    if (post.getCreated_by() == mSharedPreferenceHelper.get_USER_ID() || (m_memberResponse != null && m_memberResponse.isSkipped() == 1)) {

                        // Own or skipped quiz: the solution and comments are shown without an
                        // attempt. For single-choice, every correct option is marked and none is
                        // selected.
                        postManager.setLayoutVisibility(solutionContainer, View.VISIBLE);
                        postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
                        postManager.setViewVisibility(confirmButton, View.GONE);
                        getCommentsFromDB();

                        if (post.getPost_content().getQuizElements().getQuiz_type() == 1) {
                            optionsContainer.removeAllViews();
                            for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                                String optionText = post.getPost_content().getQuizElements().getSCQContent().get(x).getOptionText();
                                if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                    optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, true);
                                else
                                    optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, false);
                            }
                            postManager.unSelectAll(optionLayout);

                            if (post.getPost_content().getQuizElements() != null) {
                                for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                                    if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                        postManager.markCorrectOption(optionLayout, x);
                                }
                            }
                        } else if (post.getPost_content().getQuizElements().getQuiz_type() == 2) {//fillup
                            optionLabel.setText("");
                            fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                            EditText fillupEdit = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                            String correctAnswer = post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer();
                            // For the creator's view, checkFillupForOwnPost presents the fill-up
                            // box against the correct answer, and the same placeholder row below
                            // carries the statistics.
                            postManager.checkFillupForOwnPost(fillupAnswerLayout, correctAnswer);

                            FormElement dummyFormElement = new FormElement();
                            dummyFormElement.setElement_text("Answered Correct");
                            optionLayout[0] = postManager.addFormOptionLayout(optionsContainer, dummyFormElement, 0, post.getPost_type(), 2, mGroupId, true);
                            postManager.unSelectFormEntries(optionLayout);

                            postManager.setFillupStatistics(optionLayout, dbManager.getMemberResponsesFromDB(postId));

                            GroupCommon.setFocus(mContext, false, fillupEdit);

                        }
                        if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0)
                            postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);
                    } else {

                        // Attempt mode: comments stay hidden until the answer is submitted.
                        // Single-choice options are selectable, and a fill-up gets an empty,
                        // focused input box.
                        if (post.getPost_content().getQuizElements() != null) {
                            postManager.setLayoutVisibility(commentsLayout, View.GONE);
                            if (post.getPost_content().getQuizElements().getQuiz_type() == 1) {
                                for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                                    String optionText = post.getPost_content().getQuizElements().getSCQContent().get(x).getOptionText();

                                    optionLayout[x] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[x], optionText, true);

                                }
                                postManager.unSelectAll(optionLayout);
                            } else if (post.getPost_content().getQuizElements().getQuiz_type() == 2) {
                                optionLabel.setText("");
                                fillupAnswerLayout = postManager.addFillupAnswerLayout(optionsContainer, 1);
                                EditText fillupEdit = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
                                GroupCommon.setFocus(mContext, true, fillupEdit);
                            }
                        }
                        // Statistics are refreshed here because the early return skips the call at
                        // the end of the method.
                        refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
                        return;
                    }
                }
                break;
            default:
                break;
        }
        // Reached by the broadcast type, every answered and every read-only branch, and any
        // unknown post type.
        refreshMemberResponses(dbManager.getMemberResponsesFromDB(postId));
    }

    /**
     * Runs on "reminder_success" broadcasts. It copies the reminder's author and time from the
     * database into the in-memory post, clears the post's "new" flag, and redraws only the
     * reminder line, since refreshReminder reads from post.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GroupCommon.putDebugLog("reminder gcm");

            Post reminderDetails = dbManager.getPostReminderDetails(postId);
            post.setRemindedBy(reminderDetails.getRemindedBy());
            post.setRemindedTimestamp(reminderDetails.getRemindedTimestamp());
            dbManager.resetNewPostFlag(postId);
            refreshReminder();
        }
    };

    /**
     * Both image paths meet here. Request 201 is a gallery pick: it gets a new time-based file
     * name and opens the editor with request 301. Request 301 is a finished edit: it takes the
     * editor's file name, starts the upload and opens the progress dialog that
     * mUploadServiceReceiver updates. Results other than RESULT_OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case 201:// Pick Image from list
                if (resultCode == Activity.RESULT_OK) {
                    GroupCommon.putDebugLog("onActivityResult RESULT_OK");
                    localFileName = "" + (System.currentTimeMillis() / 1000);
                    startActForResult(imageReturnedIntent, 301);
                }
                break;
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    // The editor's returned name replaces the time-based one and is what the
                    // upload and the comment timestamp use.
                    localFileName = imageReturnedIntent.getStringExtra("filename");
                    postManager.startUpload(localFileName);
                    imageUploadDialog = GroupCommon.showUploadProgressDialog(mContext);
                }
                break;
        }
    }

    /**
     * Gallery variant: GroupCommon resolves the picked image's Uri from the chooser result. The
     * editor gets that Uri plus the file name and folder to save into.
     */
    private void startActForResult(Intent returnedIntent, int requestCode) {
        Uri cropUri = GroupCommon.getPickImageResultUri(mContext, returnedIntent);
        Intent photoEditor = new Intent(mContext, EditImageActivity.class);
        photoEditor.putExtra("imageuri", cropUri);
        photoEditor.putExtra("filename", localFileName);
        photoEditor.putExtra("foldername", "AhaGuru Images");
        startActivityForResult(photoEditor, requestCode);
    }

    /**
     * Scribble variant: the editor opens the blank JPEG saved in onViewCreated, through a file
     * Uri.
     */
    private void startActForResult(File file, int requestCode) {
        Uri cropUri = Uri.fromFile(file);
        Intent photoEditor = new Intent(mContext, EditImageActivity.class);
        photoEditor.putExtra("imageuri", cropUri);
        photoEditor.putExtra("filename", localFileName);
        photoEditor.putExtra("foldername", "AhaGuru Images");
        startActivityForResult(photoEditor, requestCode);
    }

    /**
     * After a submit, the new response is stored and only the parts that change are rebuilt. Form
     * inputs are refilled in place. Poll options are rebuilt as read-only with the choice
     * selected. A fill-up quiz is checked and given its statistics row. Single-choice options are
     * rebuilt with the choice and the correct options marked. Comments are then revealed and the
     * confirm button hidden.
     */
    private void refreshAfterSubmit(MemberResponse memberResponse) {

        if (memberResponse != null) {
            m_memberResponse = memberResponse;
            if (post.getPost_type() == 2) {
                postManager.setFormInput(optionLayout, memberResponse.getUserResponse().getForm_response());
            } else if (post.getPost_type() == 3) {
                optionsContainer.removeAllViews();
                for (int x = 0; x < post.getPost_content().getPollElement().size(); x++) {
                    String optionText = post.getPost_content().getPollElement().get(x);

                    optionLayout[x] = postManager.addOptionLayout(optionLayout, optionsContainer, "" + optionKeys[x], optionText, false);

                }
                postManager.doSelection(optionLayout, memberResponse.getUserResponse().getPoll_response(), false);
            } else if (post.getPost_type() == 4) {

                // Needs the fill-up box created by the attempt branch of refreshData. Without it,
                // this step is skipped.
                if (post.getPost_content().getQuizElements().getQuiz_type() == 2 && fillupAnswerLayout != null) {
                    String correctAnswer = post.getPost_content().getQuizElements().getFillupElement().getCorrectAnswer();
                    postManager.checkAnswer(fillupAnswerLayout, correctAnswer);

                    FormElement dummyFormElement = new FormElement();
                    dummyFormElement.setElement_text("Answered Correct");
                    optionLayout[0] = postManager.addFormOptionLayout(optionsContainer, dummyFormElement, 0, post.getPost_type(), 2, mGroupId, true);
                    postManager.unSelectFormEntries(optionLayout);

                    postManager.setFillupStatistics(optionLayout, dbManager.getMemberResponsesFromDB(postId));

                } else if (post.getPost_content().getQuizElements().getQuiz_type() == 1) {
                    optionsContainer.removeAllViews();
                    for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                        String optionText = post.getPost_content().getQuizElements().getSCQContent().get(x).getOptionText();
                        if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                            optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, true);
                        else
                            optionLayout[x] = postManager.addOptionLayoutForMember(optionsContainer, "" + optionKeys[x], optionText, x, post.getPost_type(), 1, mGroupId, false);

                    }
                    postManager.doSelection(optionLayout, memberResponse.getUserResponse().getPoll_response(), false);

                    if (post.getPost_content().getQuizElements() != null) {
                        for (int x = 0; x < post.getPost_content().getQuizElements().getSCQContent().size(); x++) {
                            if (post.getPost_content().getQuizElements().getSCQContent().get(x).isCorrect())
                                postManager.markCorrectOption(optionLayout, x);
                        }
                    }
                }
                // A quiz of either kind renders its solution content, if it has any, once the
                // answer is in.
                if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0)
                    postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);

            }
            postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
            postManager.setViewVisibility(confirmButton, View.GONE);
            getCommentsFromDB();
        } else {
            postManager.setLayoutVisibility(commentsLayout, View.VISIBLE);
            postManager.setViewVisibility(confirmButton, View.GONE);
            getCommentsFromDB();


            if (post.getPost_content().getQuizElements().getSolutionContent() != null && post.getPost_content().getQuizElements().getSolutionContent().size() > 0)
                postManager.renderContentElements(post.getPost_content().getQuizElements().getSolutionContent(), solutionContainer);
        }
    }

    /**
     * Only quizzes show member statistics. Single-choice quizzes spread per-option response data
     * across the option rows, and fill-ups fill the placeholder row in slot 0. Forms, polls and
     * messages leave the rows unchanged.
     */
    private void refreshMemberResponses(ArrayList<MemberResponse> memberResponseList) {
        if (post.getPost_type() == 4 && post.getPost_content().getQuizElements().getQuiz_type() == 1)
            postManager.setPollInputForManager(optionLayout, memberResponseList);
        else if (post.getPost_type() == 4 && post.getPost_content().getQuizElements().getQuiz_type() == 2)
            postManager.setFillupStatistics(optionLayout, memberResponseList);
    }

    /**
     * Loads this post's stored comments into the adapter, switches the comment area to closed if
     * closedBy is non-zero, and writes the count label: "1 Comment" for exactly one, otherwise,
     * for example, "0 Comments" or "3 Comments". Finally it clears the post's new-comment flag.
     */
    private void getCommentsFromDB() {
        Common.putDebugLog("getting comments from db");
        ArrayList<Comment> commentsList = dbManager.getCommentsFromDB(postId);
        if (commentsList != null) {
            Common.putDebugLog("comments in db:" + commentsList.size());
            addComments(commentsList);
        }
        if (post.getClosedBy() != 0)
            postManager.setCommentClosed(commentsLayout);

        if (post.getCommentCount() == 1)
            commentCount.setText("" + post.getCommentCount() + " Comment");
        else
            commentCount.setText("" + post.getCommentCount() + " Comments");
        dbManager.resetNewCommentFlag(postId);
    }

    /**
     * Passes each comment to the adapter's addTop in list order. A null or empty list adds
     * nothing.
     */
    private void addComments(ArrayList<Comment> commentsList) {
        if (commentsList != null && commentsList.size() > 0) {
            GroupCommon.putDebugLog("loadComment list- " + commentsList.size());
            for (Comment newComment : commentsList) {
                commentsAdapter.addTop(newComment);
            }
        }

    }

    /**
     * Re-reads the comment count, the closed-by user and the user's role from the database before
     * drawing, so these reflect whatever the server call or broadcast just stored. The role is
     * pushed into PostManager as well. The label, closed state, input clearing and new comments
     * change the screen only while the comment area is visible, so an unanswered post with
     * comments hidden is left untouched.
     */
    private void refreshNewComments(ArrayList<Comment> commentList, boolean clearInput) {
        int newComments = dbManager.getCommentCount(postId);
        int newClosedBy = dbManager.getCommentsClosedBy(postId);
        m_myRole = dbManager.getMyRole(mGroupId);
        postManager.setMyRole(m_myRole);
        post.setCommentCount(newComments);
        post.setClosedBy(newClosedBy);
        dbManager.resetNewCommentFlag(postId);

        if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {

            if (post.getCommentCount() == 1)
                commentCount.setText("" + post.getCommentCount() + " Comment");
            else
                commentCount.setText("" + post.getCommentCount() + " Comments");

            if (post.getClosedBy() != 0)
                postManager.setCommentClosed(commentsLayout);

            if (clearInput) {
                commentText.setText("");
                GroupCommon.hideKeyBoardFromEditText(commentText, mContext);
            }

            if (commentList != null) {
                // Reverses the caller's list in place before addTop, so the adapter receives the
                // comments in the opposite order to how they arrived.
                Collections.reverse(commentList);
                addComments(commentList);
            }
        }
    }

    /**
     * Public entry point that receives an image file name and uploads it as a comment after a 200
     * ms delay. The Handler is bound to the calling thread's looper, so the method must be called
     * from a thread that has one. The upload starts only while the comment area is visible,
     * meaning the user has responded. Otherwise a toast asks them to respond first.
     */
    public void fragmentRemoved(final String localFileName) {
        if (postManager != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentsLayout != null && commentsLayout.getVisibility() == View.VISIBLE) {
                        postManager.startUpload(localFileName);
                    } else
                        GroupCommon.showToast(mContext, "Respond to this post to send a comment");

                }
            }, 200);
        }
    }
}
