/*
 * Runs the screen for composing a group post, which is a plain message, a form, a poll or a quiz
 * (types 1 to 4, read from the hosting activity's intent extras). Images for the post and, on
 * quizzes, for the solution are picked or drawn on a blank canvas, edited in EditImageActivity,
 * and then handed to UploadService. A broadcast receiver follows upload progress and stores each
 * finished image URL. Option lists come from the static list in CustomEntryOptionsActivity. On
 * done, the input is validated, built into a Post and sent with Retrofit, and each returned status
 * is handled. UploadService.isUploading, UploadService.imgURL and the static option list are
 * shared across screens; the receiver is registered in onCreateView and unregistered in onDestroy,
 * where the shared values are also reset.
 */
package com.brinovik.group.createpost;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.PhotoManager;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.CircularSeekBar;
import com.brinovik.group.editimage.EditImageActivity;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.AddPostAPIResponse;
import com.brinovik.group.groupmodel.FillupElement;
import com.brinovik.group.groupmodel.FormElement;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.PostContent;
import com.brinovik.group.groupmodel.QuizElement;
import com.brinovik.group.groupmodel.SCQElement;
import com.brinovik.group.groupmodel.SolutionContent;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPostActivityFragment extends Fragment {

    /**
     * Request code for CustomEntryOptionsActivity. It must differ from 201/202 (image chooser) and
     * 301/302 (image editor), which onActivityResult handles in the same switch.
     */
    private final int CUSTOM_ENTRY_REQUEST_CODE = 402;

    // custom dialog object
    private CustomDialog customDialog;

    /**
     * postType picks the message, form, poll or quiz layout in setViews. quizType is read only
     * when postType is 4: 1 is multiple choice and 2 is fill-up.
     */
    private int postType, groupId, quizType;

    private TextView actionbarTitle, commentcastLabel;
    private ImageView actionbarLeft, selectImg, actionbarRight, solutionImage;
    /**
     * Set by the upload receiver once an upload finishes. An empty string means no image, which is
     * why the constructor starts them as "" and later code tests equals("").
     */
    private String postImageURL, solutionImageURL;

    private EditText editPostText, correctAnswer, solutionText;

    private SharedPreferenceHelper mSharedPreferenceHelper;
    private GroupDatabaseManager groupDatabaseManager;
    private PhotoManager photoManager;

    private Handler myHandler;
    private TextView addImageLabel = null, solutionImageLabel, customEntryText;
    /**
     * Folder under external storage where the blank scribble bitmap and the edited images are
     * written. The same folder string is also built inline in the click handler, receiver and
     * startUpload.
     */
    private static String path;
    /**
     * Parallel to image_type_dialog_icons. Row 0 opens the image chooser and row 1 opens a blank
     * scribble; the dialog listener relies on these indexes.
     */
    private CharSequence[] image_type_dialog_list;
    private int[] image_type_dialog_icons;
    /**
     * Set once a post image (image1) or solution image (image2) has been produced on this screen.
     * Together with the file still existing, this makes a later tap reopen the editor on that file
     * instead of showing the dialog.
     */
    private boolean image1 = false, image2 = false;
    private CircularSeekBar progressBar, solutionImgProgress;
    /**
     * Points at CustomEntryOptionsActivity.customEntryChoices, the same list object, so createPost
     * reads whatever that screen left in it.
     */
    private ArrayList<SCQElement> currentChoices;
    private File imageFile;
    private ProgressDialog dialog;
    private Context mContext;
    private int m_myRole;
    private CircularSeekBar solutionImageProgress;
    private RelativeLayout solutionLayout;

    /**
     * Only plain defaults are set here, because no activity is attached yet. Views, context and
     * helpers are created in onCreateView.
     */
    public NewPostActivityFragment() {
        this.myHandler = new Handler();
        postImageURL = "";
        solutionImageURL = "";
        photoManager = new PhotoManager();
        customDialog = null;

        mSharedPreferenceHelper = null;
        groupDatabaseManager = null;
        currentChoices = null;
        m_myRole = 0;
        dialog = null;

        this.image_type_dialog_list = new CharSequence[] {"Attach Image", "Attach Scribble"};
        this.image_type_dialog_icons = new int[] {R.mipmap.input_cam, R.mipmap.ic_dialog_edit};
        solutionLayout = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The hosting activity is used as the context throughout and is later cast to Activity for
        // finish and setResult.
        mContext = getActivity();

        View fragment_view = inflater.inflate(R.layout.group_fragment_new_post, container, false);
        // Must run after mContext is set, because it reads the assets for the title font. It also
        // assigns actionbarTitle, which setViews needs.
        setupActionBar(fragment_view);

        // The action string must match the one the upload broadcasts are sent with. Updates are
        // received until onDestroy, so an upload finishing while another screen is open is kept.
        mContext.registerReceiver(mUploadServiceReceiver, new IntentFilter("com.brinovik.ahaguru.services.UPLOAD_STATE_CHANGED_ACTION"));

        // instantiate custom dialog
        customDialog = new CustomDialog();

        // Taken once per screen and used as the last segment of the upload destination, so the
        // post image and the solution image of one draft share a folder.
        activityTimestamp = GroupCommon.getCurrentTimeStamp();
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
        groupDatabaseManager = new GroupDatabaseManager(mContext);

        editPostText = (EditText)fragment_view.findViewById(R.id.post_text);
        correctAnswer = (EditText)fragment_view.findViewById(R.id.correct_answer);
        solutionText = (EditText)fragment_view.findViewById(R.id.solution_text);
        solutionImageLabel = (TextView)fragment_view.findViewById(R.id.solution_image_label);
        customEntryText = (TextView)fragment_view.findViewById(R.id.custom_entry_text);
        commentcastLabel = (TextView)fragment_view.findViewById(R.id.commentcast_label);
        selectImg = (ImageView)fragment_view.findViewById(R.id.select_pic);
        solutionImage = (ImageView)fragment_view.findViewById(R.id.solution_imageview);
        addImageLabel = (TextView)fragment_view.findViewById(R.id.add_image);
        solutionImageProgress = (CircularSeekBar) fragment_view.findViewById(R.id.solution_image_progress_bar);
        progressBar = (CircularSeekBar) fragment_view.findViewById(com.facebook.R.id.progress_bar);
        solutionLayout = (RelativeLayout)fragment_view.findViewById(R.id.solution_layout);

        // Expected extras are "type", "group_id" and "my_role", plus "quiz_type" for quizzes.
        // Without a bundle these ints keep their default of 0.
        Intent mIntent = getActivity().getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
            postType = bundle.getInt("type");
            groupId = bundle.getInt("group_id");
            m_myRole = bundle.getInt("my_role");
        }

        if (postType == 4) {
            quizType = bundle.getInt("quiz_type");
        }

        // Has to follow the findViewById calls and the extras read, since it sets visibility on
        // those views according to postType and quizType.
        setViews();
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), editPostText, solutionText, commentcastLabel);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), correctAnswer, addImageLabel, solutionImageLabel, customEntryText);
        GroupCommon.setOnClickListener(onClickListener, selectImg, customEntryText, solutionImage);

        //Write file to this path
        path = Constants.EXTERNAL_STORAGE_DIRECTORY + ".AhaGuru" + File.separator;
        // Creates the image folder before any bitmap is saved there. Failures are ignored; mkdirs
        // on an existing folder simply returns false.
        try {
            new File(path).mkdirs();
        } catch (Exception e) {
        }

        // requestCode 301 means the post image and 302 the solution image. Row 0 opens the chooser
        // under 201/202, and onActivityResult forwards that result to the editor under 301/302.
        // Row 1 saves a white bitmap as post_image.jpeg or solution_image.jpeg and opens the
        // editor on it directly under 301/302.
        customDialog.setCustomDialogSelectionListener(new CustomDialog.CustomDialogListSelectionListener() {
            @Override
            public void onDialogListSelected(int which, int requestCode, ArrayList<Integer> selectedIds) {
                if (which == 0) {
                    if (requestCode == 301) {
                        startActivityForResult(GroupCommon.getPickImageChooserIntent(mContext), 201);
                    } else if (requestCode == 302) {
                        startActivityForResult(GroupCommon.getPickImageChooserIntent(mContext), 202);
                    }
                } else if (which == 1) {
                    String image_string = "";
                    if (requestCode == 301) {
                        image1 = true;
                        image_string = "post_image";
                    } else if (requestCode == 302) {
                        image2 = true;
                        image_string = "solution_image";
                    }

                    Bitmap whiteBgBmp = photoManager.getEmptyWhiteBitmap(mContext);
                    photoManager.saveImageToDisk (whiteBgBmp, path, image_string+".jpeg", Bitmap.CompressFormat.JPEG);

                    File startImgFile = new File(path,
                                    image_string + ".jpeg");
                    startActForResult(startImgFile, image_string, requestCode);
                }
            }
        });

        return fragment_view;
    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows only the inputs each type uses: forms and polls get the entries link, and quizzes get
     * the solution area plus either the options link (MCQ) or the correct-answer field (fill-up).
     * Any other postType leaves the layout defaults and no title.
     */
    private void setViews() {

        switch (postType) {
            case 1:
                actionbarTitle.setText("New Message");
                solutionLayout.setVisibility(View.GONE);
                customEntryText.setVisibility(View.GONE);
                commentcastLabel.setVisibility(View.GONE);
                break;

            case 2:
                actionbarTitle.setText("New Form");
                solutionLayout.setVisibility(View.GONE);
                commentcastLabel.setVisibility(View.GONE);
                customEntryText.setVisibility(View.VISIBLE);
                customEntryText.setText("Add Form Entries");
                break;

            case 3:
                actionbarTitle.setText("New Poll");
                solutionLayout.setVisibility(View.GONE);
                commentcastLabel.setVisibility(View.GONE);
                customEntryText.setVisibility(View.VISIBLE);
                customEntryText.setText("Add Poll Entries");
                break;

            case 4:
                actionbarTitle.setText("New Quiz");
                commentcastLabel.setVisibility(View.GONE);
                solutionLayout.setVisibility(View.VISIBLE);
                if (quizType == 1) {    //MCQ
                    customEntryText.setVisibility(View.VISIBLE);
                    customEntryText.setText("Add Quiz Options");
                    correctAnswer.setVisibility(View.GONE);
                } else {    //fill-up
                    customEntryText.setVisibility(View.GONE);
                    correctAnswer.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * True when leaving would lose something: non-blank text, an upload in progress, an uploaded
     * post or solution image, or a non-empty option list. Because && binds tighter than ||, the
     * null check guards only the size call.
     */
    private boolean checkConfirmation() {
        return (!editPostText.getText().toString().trim().equals("") || UploadService.isUploading == true || !postImageURL.equals("") || !solutionImageURL.equals("") ||
                CustomEntryOptionsActivity.customEntryChoices != null && CustomEntryOptionsActivity.customEntryChoices.size() > 0);
    }

    /**
     * Opens the options editor with the post type. currentChoices is pointed at the shared static
     * list straight away and again in onActivityResult when the editor returns.
     */
    private void setOptionSelection() {
        Intent customEntryIntent = new Intent(mContext, CustomEntryOptionsActivity.class);
        customEntryIntent.putExtra("type", postType);
        startActivityForResult(customEntryIntent, CUSTOM_ENTRY_REQUEST_CODE);
        currentChoices = CustomEntryOptionsActivity.customEntryChoices;
    }

    /**
     * "Yes" finishes the hosting activity and drops the draft; "No" only closes the dialog. On API
     * 21 and above the material alert theme is used.
     */
    private void confirmDialog(String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        ((Activity)mContext).finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Wires the right icon (done) to createPost and the left icon (back) to onBackPressed through
     * the shared click listener.
     */
    private void setupActionBar(View fragment_view) {
        actionbarTitle = (TextView)fragment_view.findViewById(R.id.action_title);
        actionbarLeft = (ImageView)fragment_view.findViewById(R.id.action_left_icon);
        actionbarRight = (ImageView)fragment_view.findViewById(R.id.action_right_icon);
        actionbarRight.setImageResource(R.mipmap.ic_done_white);
        actionbarLeft.setImageResource(R.mipmap.ic_keyboard_backspace_white);

        GroupCommon.setOnClickListener(onClickListener, actionbarLeft, actionbarRight);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle);
    }

    /**
     * Dispatches clicks by view id for the action bar icons, the entries link, and both image
     * views.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.custom_entry_text:
                    setOptionSelection();
                    break;

                case R.id.action_right_icon:
                    createPost();
                    break;

                case R.id.select_pic:
                    // Attaching needs a connection because the image is uploaded as soon as
                    // editing ends. When a permission is missing it is requested and nothing else
                    // happens, so the user taps again after granting. Storage is checked first,
                    // then camera.
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        if (LessonCommon.shouldAskPermissions() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyStoragePermissions((Activity)mContext);
                        } else if (LessonCommon.shouldAskPermissions() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyCameraPermissions(getActivity());
                        } else {
                            String post_image = "post_image";
                            File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY
                                    + ".AhaGuru" + File.separator,
                                    post_image + ".jpeg");
                            // Reopening the editor on the existing file lets the user keep editing
                            // the earlier image rather than starting again.
                            if (image1 && file.exists()) {
                                startActForResult(file, post_image, 301);
                            } else {
                                customDialog.showListDialog(mContext, 301, image_type_dialog_list, image_type_dialog_icons, null);
                            }
                        }
                    } else {
                        GroupCommon.showError(mContext, "Please go online to attach an image.");
                    }
                    break;

                // Same flow as the post image under 302/202, except that only the storage
                // permission is checked.
                case R.id.solution_imageview:
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        if (LessonCommon.shouldAskPermissions() && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            LessonCommon.verifyStoragePermissions((Activity)mContext);
                        } else {
                            String solution_image = "solution_image";
                            File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY
                                    + ".AhaGuru" + File.separator,
                                    solution_image + ".jpeg");
                            if (image2 && file.exists()) {
                                startActForResult(file, solution_image, 302);
                            } else {
                                customDialog.showListDialog(mContext, 302, image_type_dialog_list, image_type_dialog_icons, null);
                            }
                        }
                    } else {
                        GroupCommon.showError(mContext, "Please go online to attach an image.");
                    }
                    break;

                case R.id.action_left_icon:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Checks run in order and the first failure shows its message and stops. For example, an MCQ
     * quiz with one option fails the "at least two quiz options" check. Forms need at least one
     * entry, polls at least two, and fill-up quizzes a non-blank answer.
     */
    private void createPost() {

        if (editPostText.getText().toString().trim().equals("")) {
            GroupCommon.showError(mContext, "Please provide all the required details");
        } else if (UploadService.isUploading) {
            GroupCommon.showError(mContext, "Please wait while image upload completes");
        } else if (postType == 4 && quizType == 1 && CustomEntryOptionsActivity.customEntryChoices.size() < 2) {
            GroupCommon.showError(mContext, "Please provide at least two quiz options");
        } else if (postType == 2 && CustomEntryOptionsActivity.customEntryChoices.size() == 0) {
            GroupCommon.showError(mContext, "Please provide form field details");
        } else if (postType == 3 && CustomEntryOptionsActivity.customEntryChoices.size() < 2) {
            GroupCommon.showError(mContext, "Please provide at least two poll entries");
        } else if (postType == 4 && quizType == 2 && correctAnswer.getText().toString().trim().equals("")) {
            GroupCommon.showError(mContext, "Please provide correct answer");
        } else {

            // Disabled to block double submission. postData enables it again when there is no
            // network, the call fails, the body is missing, or the status is not one of the
            // handled codes.
            actionbarRight.setEnabled(false);

            //generate post data
            Post post = new Post();
            post.setServer_group_id(groupId);
            post.setPost_type(postType);

            post.setCreated_by(mSharedPreferenceHelper.get_USER_ID());
            // The role is taken from the locally stored group, not from the "my_role" extra.
            post.setCreatedAs(groupDatabaseManager.getGroup(groupId).getMyRole());

            PostContent pcontent = new PostContent();
            pcontent.setPost_text(editPostText.getText().toString().trim());
            if (!postImageURL.equals("")) {
                pcontent.setPost_image(postImageURL);
            }

            // Each chosen option becomes a FormElement holding its type and text. If the list is
            // empty, no form elements are set.
            if (postType == 2) {    //form element
                ArrayList<FormElement> elements = new ArrayList<>();
                if (currentChoices != null && currentChoices.size() > 0) {
                    for (int i = 0; i < currentChoices.size(); i++) {
                        FormElement fe = new FormElement();
                        fe.setElement_type(currentChoices.get(i).getOptionType());
                        fe.setElement_text(currentChoices.get(i).getOptionText());
                        elements.add(fe);
                    }
                    pcontent.setFormElements(elements);
                }
            }

            // Only the option texts are sent for a poll.
            if (postType == 3) {    //poll element
                ArrayList<String> poll_entries = new ArrayList<>();
                if (currentChoices != null && currentChoices.size() > 0) {
                    for (int i = 0; i < currentChoices.size(); i++) {
                        GroupCommon.putDebugLog("newpost type 3 - "+currentChoices.get(i).getOptionText());
                        poll_entries.add(currentChoices.get(i).getOptionText());
                    }
                    pcontent.setPollElement(poll_entries);
                }
            }

            if (postType == 4) {    //quiz element
                QuizElement qe = new QuizElement();
                qe.setQuiz_type(quizType);

                // Copies text, key and the correct flag into fresh SCQElement objects. An empty
                // list is still set.
                if (quizType == 1) {    //multiple choice question
                    ArrayList<SCQElement> elements = new ArrayList<>();
                    if (currentChoices != null && currentChoices.size() > 0) {
                        for (int i = 0; i < currentChoices.size(); i++) {
                            SCQElement fe = new SCQElement();
                            fe.setOptionText(currentChoices.get(i).getOptionText());
                            fe.setOptionKey(currentChoices.get(i).getOptionKey());
                            fe.setCorrect(currentChoices.get(i).isCorrect());
                            GroupCommon.putDebugLog("---"+fe.toJson());
                            elements.add(fe);
                        }
                    }
                    qe.setSCQContent(elements);
                } else if (quizType == 2) { //fill-up

                    FillupElement fue = new FillupElement();
                    fue.setCorrectAnswer(correctAnswer.getEditableText().toString().trim());
                    qe.setFillupElement(fue);
                }

                // Content type 1 is solution text and type 2 is the uploaded solution image URL.
                // With both present the list is [text, image]. With neither, no solution content
                // is set at all.
                ArrayList<SolutionContent> scList = new ArrayList<>();
                if (!solutionText.getEditableText().toString().trim().equals("")) {
                    SolutionContent sc = new SolutionContent();
                    sc.setContent_type(1);
                    sc.setContent(solutionText.getEditableText().toString().trim());
                    scList.add(sc);
                }
                if (!solutionImageURL.equals("")) {
                    SolutionContent sc2 = new SolutionContent();
                    sc2.setContent_type(2);
                    sc2.setContent(solutionImageURL);
                    scList.add(sc2);
                }

                if (scList.size() > 0) {
                    qe.setSolutionContent(scList);
                }

                pcontent.setQuizElements(qe);
            }

            post.setPost_content(pcontent);
            postData(post);
        }
    }

    private String activityTimestamp;

    /**
     * Sends the post asynchronously; Retrofit on Android delivers the callbacks on the main
     * thread, so views can be touched there. The outcome is decided by the status field in the
     * response body. The progress dialog cannot be cancelled, so the user waits for a callback.
     */
    private void postData(final Post post) {

        GroupCommon.putDebugLog("post json is: "+post.toJson());
        //check online
        if (NetworkConnectionDetector.isConnected(mContext)) {

            dialog = ProgressDialog.show(mContext, "", "Adding Post..", true);
            dialog.setCancelable(false);

            Call<AddPostAPIResponse> addPostCall = AhaguruApp.getGroupRestClient().getRestService().addPost(mSharedPreferenceHelper.get_USER_TOKEN(), post);

            addPostCall.enqueue(new Callback<AddPostAPIResponse>() {
                @Override
                public void onResponse(Call<AddPostAPIResponse> call, Response<AddPostAPIResponse> response) {

                    GroupCommon.putDebugLog("Success");

                    dialog.dismiss();
                    if(response != null && response.body() != null) {

                        // On success the server id and creation time are copied onto the Post. It
                        // is then stored locally with flag 1, its image is cached, and the screen
                        // finishes with the new id.
                        if (200 == response.body().getStatus()) {

                            post.setServer_post_id(response.body().getData().getServer_post_id());
                            post.setCreatedTimestamp(response.body().getData().getCreatedTimestamp());
                            groupDatabaseManager.addPost_to_db(post, 1);
                            //pcache image
                            if (GroupCommon.isNonEmpty(post.getPost_content().getPost_image())) {
                                GroupCommon.cacheimage(mContext, post.getPost_content().getPost_image().trim());
                            }

                            finishWithResult(response.body().getData().getServer_post_id());

                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if(mContext instanceof Activity) {
                                GroupCommon.loadLogin(mContext);
                            }
                        }  else if (403 == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null) {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            if (!getActivity().isFinishing()) {
                                getActivity().finish();
                            }
                        }  else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(groupId);
                            if (response.body().getMessage() != null) {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            if (!getActivity().isFinishing()) {
                                getActivity().finish();
                            }
                        }  else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(groupId);
                            if (response.body().getMessage() != null) {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                            if (!getActivity().isFinishing()) {
                                getActivity().finish();
                            }
                        } else {
                            GroupCommon.putDebugLog("Error in postMessage: "+ response.body().getStatus());
                            actionbarRight.setEnabled(true);
                            if (response.body().getMessage() != null) {
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            }
                        }
                    } else {
                        Common.putDebugLog("null response in postMessage");
                        actionbarRight.setEnabled(true);
                        GroupCommon.showToast(mContext, "Could not add post. Please try again.");
                    }
                }

                @Override
                public void onFailure(Call<AddPostAPIResponse> call, Throwable t) {
                    actionbarRight.setEnabled(true);
                    GroupCommon.putDebugLog("postMessage api failure: :::" + t.getLocalizedMessage());
                    GroupCommon.putDebugLog(t.toString()+":::"+t.getCause()+":::"+t.getMessage());
                    GroupCommon.putDebugLog("AddPostAPIResponse:" + call.toString() +":::"+ call.isExecuted() +":::"+ call.isCanceled());
                    GroupCommon.showToast(mContext, "Server could not be reached");
                    dialog.dismiss();
                }
            });
        } else {
            GroupCommon.showError(mContext, "Check the network connection.");
            actionbarRight.setEnabled(true);
        }
    }

    /**
     * Returns the new server post id under "post_id" with RESULT_OK. Nothing is done if the
     * context is gone.
     */
    private void finishWithResult(int post_id) {
        Bundle conData = new Bundle();
        conData.putInt("post_id", post_id);
        Intent intent = new Intent();
        intent.putExtras(conData);

        if (mContext != null) {
            ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
            ((Activity) mContext).finish();
        }
    }

    /**
     * Unregisters the receiver, ignoring exceptions such as the receiver not being registered. It
     * then resets the shared upload URL and option list so the next compose screen starts empty.
     * Clearing the list also empties currentChoices, since both refer to the same object.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUploadServiceReceiver != null && mContext != null) {
            try {
                mContext.unregisterReceiver(mUploadServiceReceiver);
            } catch (Exception e) {}
        }

        UploadService.imgURL = "";
        CustomEntryOptionsActivity.customEntryChoices.clear();
    }

    /**
     * Reads "msg", "filename" and "percent" from each broadcast. The message prefix selects
     * progress, success or error. A filename starting with "post" targets the post image; any
     * other name targets the solution image.
     */
    private BroadcastReceiver mUploadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final Bundle extras = intent.getExtras();
            String msg = extras.getString("msg");
            String filename = extras.getString("filename");
            int percent = extras.getInt("percent");
            if(msg.startsWith("Uploading")){

                if (filename.startsWith("post")) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                } else {
                    if (solutionImageProgress != null) {
                        solutionImageProgress.setVisibility(View.VISIBLE);
                        solutionImageProgress.setProgress(percent);
                    }
                }

            } else if(msg.startsWith("File successfully uploaded")){

                if (filename.startsWith("post")) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The URL is read from UploadService.imgURL when the success broadcast
                    // arrives, so it is whatever the service last stored there.
                    postImageURL = UploadService.imgURL;
                } else {
                    if (solutionImageProgress != null) {
                        solutionImageProgress.setVisibility(View.INVISIBLE);
                        solutionImageURL = UploadService.imgURL;
                    }
                }
            } else if(msg.startsWith("Error")){
                //remove file
                GroupCommon.showToast(mContext, "Upload failed");
                FirebaseCrashlytics.getInstance().log(msg);
                // The failed image is deleted only when its canonical path lies inside the image
                // folder, so a name such as "../x" that resolves elsewhere is left alone. The
                // matching preview is then cleared.
                File imgFolder = new File(Constants.EXTERNAL_STORAGE_DIRECTORY
                        + ".AhaGuru" + File.separator);
                File imgToDel = new File(imgFolder, filename);
                if (isInsideFolder(imgFolder, imgToDel) && imgToDel.exists()) {
                    imgToDel.delete();
                }
                if (filename.startsWith("post")) {
                    selectImg.setImageResource(0);
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (solutionImage != null) {
                        solutionImage.setImageResource(0);
                        solutionImageProgress.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Adding the separator keeps a sibling folder from matching. Folder "/a/b" gives base "/a/b/",
     * so "/a/bc/x" does not start with it and is rejected. If resolving either path throws, the
     * answer is false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The flow is chooser (201/202), then editor (301/302), then upload. For 402 the link shows
     * the option count; for example, three poll entries give "3 Poll Entries". An empty list
     * restores the prompt text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case CUSTOM_ENTRY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (CustomEntryOptionsActivity.customEntryChoices.size() > 0) {
                        currentChoices = CustomEntryOptionsActivity.customEntryChoices;

                        switch (postType) {
                            case 2:
                                customEntryText.setText(CustomEntryOptionsActivity.customEntryChoices.size() + " Form Entries");
                                break;

                            case 3:
                                customEntryText.setText(CustomEntryOptionsActivity.customEntryChoices.size() + " Poll Entries");
                                break;

                            case 4:
                                customEntryText.setText(CustomEntryOptionsActivity.customEntryChoices.size() + " Quiz Options");
                                break;
                        }
                    } else {
                        switch (postType) {
                            case 2:
                                customEntryText.setText("Add Form Entries");
                                break;

                            case 3:
                                customEntryText.setText("Add Poll Entries");
                                break;

                            case 4:
                                customEntryText.setText("Add Quiz Options");
                                break;
                        }
                    }
                }
                break;

            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    image1 = true;
                    String image_string = "post_image";
                    startActForResult(data, image_string, 301);
                }
                break;

            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    image2 = true;
                    String solutionImage = "solution_image";
                    startActForResult(data, solutionImage, 302);
                }
                break;

            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    startUpload(selectImg, "post_image", 1);
                }
                break;

            case 302:
                if (resultCode == Activity.RESULT_OK) {
                    startUpload(solutionImage, "solution_image", 2);
                }
                break;
        }
    }

    /**
     * Resolves the chooser result, from camera or gallery, into a URI through GroupCommon. The
     * editor gets that URI plus the folder and base file name to save under, and its result
     * returns with requestCode.
     */
    private void startActForResult(Intent data, String imgStr, int requestCode) {
        // editImage
        Uri imageUri1 = GroupCommon.getPickImageResultUri(mContext, data);
        Intent mEditIntent = new Intent(mContext, EditImageActivity.class);
        Log.e("EdiImageAct", "image uri1 - "+imageUri1);
        mEditIntent.putExtra("imageuri", imageUri1);
        mEditIntent.putExtra("foldername", ".AhaGuru");
        mEditIntent.putExtra("filename", imgStr);
        startActivityForResult(mEditIntent, requestCode);
    }

    /**
     * Same editor launch as above, but for a file already on disk, such as the blank scribble or
     * an earlier edit.
     */
    private void startActForResult(File startImgFile, String imgStr, int requestCode) {
        // editImage
        Uri imageUri2 = Uri.fromFile(startImgFile);
        Intent mEditIntent = new Intent(mContext, EditImageActivity.class);
        Log.e("EdiImageAct", "image uri2 - "+imageUri2);
        mEditIntent.putExtra("imageuri", imageUri2);
        mEditIntent.putExtra("foldername", ".AhaGuru");
        mEditIntent.putExtra("filename", imgStr);
        startActivityForResult(mEditIntent, requestCode);
    }

    /**
     * Here path is the image base name, which hides the static folder field. The edited JPEG is
     * shown in the given view and sent to UploadService with its destination. Progress then
     * arrives through the broadcast receiver. If the file is missing, the preview is cleared and
     * nothing is uploaded.
     */
    private void startUpload(ImageView view, String path, int type) {
        File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY
                + ".AhaGuru" + File.separator, path + ".jpeg");
        String aws_path = "";

        if (file.exists()) {

            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            view.setImageURI(null);
            view.setImageBitmap(bm);
            try {
                // Uri.encode leaves the listed characters as they are and percent-encodes the
                // rest, for example a space becomes %20. The URI is then turned back into a File,
                // which decodes those escapes.
                imageFile = new File(new URI(Uri.encode("file://" + file.getAbsolutePath(), "@#&=*+-_.,:!?()/~'%")));

                Intent uploadIntent = new Intent(mContext, UploadService.class);
                uploadIntent.putExtra("file_path", imageFile.getPath());
                aws_path = "ag-mobileapp-android/" + mSharedPreferenceHelper.get_USER_ID() + "/ag group/post images/" + mSharedPreferenceHelper.get_USER_ID() + "/" + activityTimestamp;
                uploadIntent.putExtra("aws_path", aws_path);
                mContext.startService(uploadIntent);

            } catch (URISyntaxException e) {
                e.printStackTrace();
                GroupCommon.putDebugLog("exception: "+e.getMessage());
            }
        } else {
            view.setImageResource(0);
        }
    }

    /**
     * Called by the back icon. A confirmation is shown only when checkConfirmation finds something
     * that would be lost; otherwise the activity finishes at once.
     */
    public void onBackPressed() {
        if (checkConfirmation()) {
            confirmDialog("Discard changes and exit?");
        } else {
            ((Activity)mContext).finish();
        }
    }
}
