/*
 * Connects post detail screens to the local group database and the REST service. The UI helpers
 * inflate option, form and fill-up rows into layouts the caller supplies, and recolour those rows
 * to show a selection or a correct answer. Submissions build a MemberResponse and go through
 * postResponse. Every network method enqueues a Retrofit call, and its callback branches on the
 * status in the response body: it updates the database, opens login, finishes the activity, or
 * notifies one of three optional listeners. State shared across calls includes the post and group
 * ids, the selectedAnswer that option clicks write and confirmButtonClicked reads, and one
 * progress dialog field reused by every request that shows a dialog; the export methods turn
 * stored responses into a spreadsheet and hand it to a share helper.
 */
package com.brinovik.group.post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Alphabet;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.NotificationHelper;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.TapToZoomImageView;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.general.WorkBookManager;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.groupmodel.FormElement;
import com.brinovik.group.groupmodel.GetCommentsAPIResponse;
import com.brinovik.group.groupmodel.GetCommentsAPIResponseData;
import com.brinovik.group.groupmodel.GetPostAPIResponse;
import com.brinovik.group.groupmodel.GetPostResponseAPIResponse;
import com.brinovik.group.groupmodel.MemberResponse;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.groupmodel.SendCommentAPIResponse;
import com.brinovik.group.groupmodel.SendCommentAPIResponseData;
import com.brinovik.group.groupmodel.SendReadReceiptAPIResponse;
import com.brinovik.group.groupmodel.SendResponseAPIResponse;
import com.brinovik.group.groupmodel.SolutionContent;
import com.brinovik.group.groupmodel.UserResponse;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.group.statistics.MemberResponseActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles interaction of the ui with database and the API layer
 */
public class PostManager {

    /**
     * Server id of the post. It goes into submitted responses, intents that open the member
     * response screen, exported file names, and several database updates in the callbacks. It
     * stays 0 unless the full constructor or setPostId sets it.
     */
    private int mPostId;
    /**
     * Only read in getPostResponseFromServer. There, roles 1 and 2 limit the new-response
     * notification to the post's creator, and any other value, including the default 0, always
     * shows it.
     */
    private int m_myRole;
    private Context mContext;
    private int mGroupId;
    /**
     * Letter of the last tapped selectable option, written by the click listeners that
     * addOptionLayout installs. It stays null until the first tap, and confirmButtonClicked
     * refuses to submit an option post while it is null. It keeps its value until another tap
     * replaces it.
     */
    private String selectedAnswer = null;
    private Handler imageUploadHandler = null;
    /**
     * Remembers the last non-null name passed to startUpload.
     */
    private String fileName = null;
    /**
     * One dialog field serves postResponse, postCommentToServer, closeForComment and removePost.
     * Each of them shows a new dialog here and dismisses the field's current dialog from its
     * callbacks.
     */
    private ProgressDialog dialog;
    /**
     * The two single-argument and full constructors create this. The no-argument constructor
     * leaves it null, so the public network methods that take their own Context create it on first
     * use.
     */
    private GroupDatabaseManager groupDatabaseManager = null;
    private SharedPreferenceHelper mSharedPreferenceHelper = null;

    private PostResponseSubmitListener postResponseSubmitListener = null;
    private CommentsApiSuccessListener commentsApiSuccessListener = null;
    private RemovePostListener removePostListener = null;

    /**
     * Leaves the context, database manager and preferences null. Only methods that accept a
     * Context and create the helpers themselves can work from an instance built this way.
     */
    public PostManager() {
    }

    /**
     * Sets up database and preference access but leaves the post id, group id and role at 0 and
     * imageUploadHandler null. It suits callers that only use the network and database methods
     * with explicit ids.
     */
    public PostManager(Context context) {
        this.mContext = context;
        groupDatabaseManager = new GroupDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
    }

    /**
     * Constructor
     *
     * @param context Activity Context
     * @param postId post id
     * @param my_role current role of the user in this group
     * @param group_id group id
     */
    public PostManager(Context context, int postId, int group_id, int my_role) {
        this.mContext = context;
        this.mPostId = postId;
        this.mGroupId = group_id;
        this.m_myRole = my_role;
        // A Handler created without a Looper binds to the calling thread's Looper. This
        // constructor must therefore run on a thread that has one, such as the main thread, or the
        // Handler constructor throws.
        imageUploadHandler = new Handler();
        groupDatabaseManager = new GroupDatabaseManager(mContext);
        mSharedPreferenceHelper = new SharedPreferenceHelper(mContext);
    }

    /**
     * Receives comment lists after a fetch and after a sent comment. It also receives a null list
     * after comments are closed, or after a role change means the comment must be sent again.
     */
    public void setCommentsApiSuccessListener(CommentsApiSuccessListener commentsApiSuccessListener) {
        this.commentsApiSuccessListener = commentsApiSuccessListener;
    }

    /**
     * Called with the stored response after a successful submission, and with null after responses
     * are refreshed from the server outside the notification path.
     */
    public void setPostResponseSubmitListener(PostResponseSubmitListener postResponseSubmitListener) {
        this.postResponseSubmitListener = postResponseSubmitListener;
    }

    /**
     * Only called after the server confirms a removal in removePost.
     */
    public void setRemovePostListener(RemovePostListener removePostListener) {
        this.removePostListener = removePostListener;
    }

    /**
     * Sets current role of the user in this group
     * @param role role
     */
    protected void setMyRole(int role) {
        this.m_myRole = role;
    }

    /**
     * Sets the post id of the post
     * @param postId post id
     */
    protected void setPostId(int postId) {
        // Click listeners built by the add*Layout methods read mPostId when tapped, not when
        // created, so a later change here alters the id they send.
        this.mPostId = postId;
    }

    /**
     * Sets the group id of the post
     * @param group_id group id
     */
    protected void setGroupId(int group_id) {
        // mGroupId drives local group deletion on a 404 and the last-activity update after a sent
        // comment, so it must match the post's group.
        this.mGroupId = group_id;
    }

    /**
     * Gets the post id of the post
     * @return post id
     */
    protected int getPostId() {
        return mPostId;
    }

    /**
     * Selects button in the option list and marks the posting of the option
     * @param layouts option layouts
     * @param position position of the selected option
     * @param isCorrectAnswer marks whether this is the correct answer or incorrect answer
     */
    protected void doSelection(LinearLayout[] layouts, int position, boolean isCorrectAnswer) {
        // Clearing every row first leaves at most one row painted as selected. unSelectAll resets
        // only the background and the two text colours, so a tick or white vote count set on
        // another row earlier stays as it was.
        unSelectAll(layouts);
        // Precondition: layouts[position] must be non-null and must contain the label and op
        // views, because they are used without checks.
        TextView label = (TextView) layouts[position].findViewById(R.id.label);
        TextView nav = (TextView) layouts[position].findViewById(R.id.op);
        label.setTextColor(mContext.getResources().getColor(R.color.white));
        nav.setTextColor(mContext.getResources().getColor(R.color.white));
        TextView votes = (TextView) layouts[position].findViewById(R.id.statpoll);
        // Only the manager poll rows look up a statpoll counter, so rows from other inflaters may
        // not have one; hence the null check.
        if (votes != null) {
            votes.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // The tick is only set for a correct answer, and only when the row has an indicator view.
        // A wrong answer just gets the plain filled background.
        ImageView right_wrong_indicator = (ImageView) layouts[position].findViewById(R.id.correct_wrong_indicator);
        if (isCorrectAnswer && right_wrong_indicator != null) {
            right_wrong_indicator.setImageResource(R.mipmap.ic_done);
        }
        if (isCorrectAnswer) {
            layouts[position].setBackgroundResource(R.drawable.rounded_rect_background_filled_green);
        } else {
            layouts[position].setBackgroundResource(R.drawable.rounded_rect_background_filled);
        }

    }

    /**
     * Marks the layout at given position as correct and updates the ui corresponingly
     * @param layouts List of all layouts
     * @param position position of the layout that needs to be marked as correct
     */
    void markCorrectOption(LinearLayout[] layouts, int position) {
        // Unlike doSelection, this neither clears the other rows nor sets the tick. The correct
        // row can therefore be highlighted green while the user's own selection stays painted.
        TextView label = (TextView) layouts[position].findViewById(R.id.label);
        TextView nav = (TextView) layouts[position].findViewById(R.id.op);
        label.setTextColor(mContext.getResources().getColor(R.color.white));
        nav.setTextColor(mContext.getResources().getColor(R.color.white));
        TextView votes = (TextView) layouts[position].findViewById(R.id.statpoll);
        if (votes != null) {
            votes.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        layouts[position].setBackgroundResource(R.drawable.rounded_rect_background_filled_green);
    }

    /**
     * Deselects all the given option layouts
     * @param layouts option layouts
     */
    protected void unSelectAll(LinearLayout[] layouts) {
        // Null entries are skipped, so callers may pass arrays with empty slots. The label gets
        // the secondary text colour and the option text the primary one.
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.rounded_rect_background);
                TextView label = (TextView) layout.findViewById(R.id.label);
                TextView nav = (TextView) layout.findViewById(R.id.op);
                setTextColor(mContext.getResources().getColor(R.color.ag_text_color2), label);
                setTextColor(mContext.getResources().getColor(R.color.ag_text_color1), nav);
            }
        }
    }

    /**
     * Deselects all the given form layouts
     * @param layouts form layouts
     */
    protected void unSelectFormEntries(LinearLayout[] layouts) {
        // Form rows use field_label and input_box instead of label and op. They need this separate
        // reset because unSelectAll would look up views these rows lack.
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.rounded_rect_background);
                TextView label = (TextView) layout.findViewById(R.id.field_label);
                EditText answer_box = (EditText) layout.findViewById(R.id.input_box);
                setTextColor(mContext.getResources().getColor(R.color.ag_text_color2), label);
                setTextColor(mContext.getResources().getColor(R.color.ag_text_color1), answer_box);
            }
        }
    }

    /**
     * Selects the given option layout
     * @param layouts option layouts
     * @param answer answer of the selected option
     */
    protected void selectAnswer(LinearLayout[] layouts, String answer) {
        // Alphabet.getNum turns the letter into the array index. submitAnswer stores the same
        // conversion as the poll response, so row order, click letter and stored index must all
        // agree.
        int position = Alphabet.getNum(answer.toUpperCase());
        unSelectAll(layouts);
        TextView label = (TextView) layouts[position].findViewById(R.id.label);
        TextView nav = (TextView) layouts[position].findViewById(R.id.op);
        label.setTextColor(mContext.getResources().getColor(R.color.white));
        nav.setTextColor(mContext.getResources().getColor(R.color.white));
        layouts[position].setBackgroundResource(R.drawable.rounded_rect_background_filled);
    }

    /**
     * Selects the given option layout as correct and follows the steps
     * @param layouts option layouts
     * @param position position of the layout
     */
    protected void selectCorrectAnswer(LinearLayout[] layouts, int position) {
        // This paints the correct row without clearing any other row. It calls the indicator view
        // without a null check, so the row must contain correct_wrong_indicator.
        TextView label = (TextView) layouts[position].findViewById(R.id.label);
        TextView nav = (TextView) layouts[position].findViewById(R.id.op);
        ImageView right_wrong_indicator = (ImageView) layouts[position].findViewById(R.id.correct_wrong_indicator);
        right_wrong_indicator.setImageResource(R.mipmap.ic_done);
        label.setTextColor(mContext.getResources().getColor(R.color.white));
        nav.setTextColor(mContext.getResources().getColor(R.color.white));
        layouts[position].setBackgroundResource(R.drawable.rounded_rect_background_filled_green);
    }

    /**
     * Dynamically adds content elements of the post
     * @param solution_content solution content list
     * @param ll Linear layout where the content is added
     */
    protected void renderContentElements(ArrayList<SolutionContent> solution_content, LinearLayout ll) {

        // The bold heading is added before the loop, so it always sits above every content
        // element. It is added even when the list is empty.
        TextView SolutionText =  addTextView(ll);
        GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), SolutionText);
        SolutionText.setText(Html.fromHtml("SOLUTION"));

        // Elements are appended in list order. Type 1 is rendered as text and type 2 as an image
        // loaded from the content string; any other type is only logged, so it adds no view.
        for (int i = 0; i < solution_content.size(); i++) {
            SolutionContent currContent = solution_content.get(i);
            GroupCommon.putDebugLog("currContent.getContent_text():" + currContent.getContent_type()+":"+currContent.getContent()+":"+currContent.toString());
            switch (currContent.getContent_type()) {
                case 1:
                    final TextView textView = addTextView(ll);
                    GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), textView);
                    // A text element with null content still adds an empty TextView, which keeps
                    // the count of added views equal to the count of text elements.
                    if (currContent.getContent() != null) {
                        textView.setText(currContent.getContent());
                    }
                    break;

                case 2:
                    TapToZoomImageView image = addImageView(ll);
                    // The transition name includes the element's index, for example "image_3", so
                    // each image in the post has a distinct name for shared-element transitions.
                    ViewCompat.setTransitionName(image, "image_" + i);
                    image.setUrl(currContent.getContent(), false);
                    // setUrl records the address on the zoomable view before the loader draws the
                    // image. R.mipmap.loader is shown as the placeholder while it loads.
                    GroupCommon.displayimage(mContext, currContent.getContent(), image, R.mipmap.loader);
                    break;

                default:
                    GroupCommon.putDebugLog("Unsupported custom type");
                    break;

            }
        }
    }

    /**
     * Adds textview to the linear layout
     * @param ll Parent view layout where this text view needs to be added
     * @return textview
     */
    private TextView addTextView(LinearLayout ll){
        // The context is cast to Activity here, so these two builders need an Activity context or
        // they throw ClassCastException. The other inflating methods use mContext directly.
        LayoutInflater mInflater = (LayoutInflater)  ((Activity)mContext).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hiddenInfo;
        // The view is inflated with no parent, and its whole root is added to ll. Only the inner
        // TextView is returned, so the caller styles the text while the root carries the layout.
        hiddenInfo = mInflater.inflate(R.layout.dynamic_textview, null);
        TextView textView = (TextView)hiddenInfo.findViewById(R.id.dynamic_text);
        ll.addView(hiddenInfo);
        return textView;
    }

    /**
     * Adds imageview to the linear layout
     *
     * @param ll Parent view layout where this image view needs to be added
     * @return imageview
     */
    private TapToZoomImageView addImageView(LinearLayout ll){
        LayoutInflater mInflater = (LayoutInflater)  ((Activity)mContext).getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hiddenInfo;
        hiddenInfo = mInflater.inflate(R.layout.group_dynamic_imageview, null);
        TapToZoomImageView imageView = (TapToZoomImageView)hiddenInfo.findViewById(R.id.dynamic_image);
        ll.addView(hiddenInfo);
        return imageView;
    }

    /**
     * Sets text color
     * @param color text color to be set
     * @param textViews textviews on which colors needs to be set
     */
    protected void setTextColor(int color, TextView... textViews) {
        // Varargs let one call recolour several views. A null entry would throw, so callers must
        // only pass views that were found.
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    /**
     * Gets form input from the user
     * @param layouts layouts containing form fields
     * @return list of input form fields
     */
    protected ArrayList<String> getFormInput(LinearLayout[] layouts) {
        // Returns null as soon as any non-null row's trimmed input is blank; callers treat null as
        // "not all fields filled". Otherwise the list holds trimmed values in row order with null
        // rows skipped. Example: " 5 " and "x" give ["5","x"], while " 5 " and "  " give null. An
        // empty array gives an empty list.
        ArrayList<String> inputs = new ArrayList<>();
        for (LinearLayout layout : layouts) {
            if (layout != null) {
                GroupCommon.putDebugLog("member post detail - layout not null");
                EditText answer_box = (EditText) layout.findViewById(R.id.input_box);
                if(answer_box.getEditableText().toString().trim().equals("")){
                   return null;
                }
                inputs.add( "" +  answer_box.getEditableText().toString().trim());
                GroupCommon.putDebugLog("member post detail - " + answer_box.getEditableText().toString().trim());
            }
        }
        return inputs;
    }

    /**
     * Sets member inputs to the layouts
     * @param layouts layouts containing input fields
     * @param inputs list of inputs of form fields
     */
    protected void setFormInput(LinearLayout[] layouts, ArrayList<String> inputs) {
        for (int i = 0 ; i < layouts.length; i++) {
            LinearLayout currLayout = layouts[i];
            if (currLayout != null) {
                GroupCommon.putDebugLog("member post detail - layout not null");
                EditText answer_box = (EditText) currLayout.findViewById(R.id.input_box);
                if(answer_box != null) {
                    // inputs is read by layout index i, so it must have an entry at every index
                    // whose layout is non-null or get throws. The value is written first and then
                    // passed to GroupCommon.setFocus with false, which is the same call
                    // disableFormInput uses.
                    answer_box.setText( ""+ inputs.get(i) );
                    GroupCommon.setFocus(mContext, false, answer_box);
                    GroupCommon.putDebugLog("details - " + inputs.get(i));
                }
            }
        }
    }

    /**
     * Sets focus on them off and makes them uneditable
     * @param layouts layouts containing input fields
     */
    protected void disableFormInput(LinearLayout[] layouts) {
        for (int i = 0 ; i < layouts.length; i++) {
            LinearLayout currLayout = layouts[i];
            if (currLayout != null) {
                EditText answer_box = (EditText) currLayout.findViewById(R.id.input_box);
                if(answer_box != null) {
                    GroupCommon.setFocus(mContext, false, answer_box);
                }
            }
        }
    }

    /**
     * Sets data to multiple choice options layout of the member post details page
     * @param layouts layouts containing input fields
     * @param memberResponses list of member responses
     */
    void setPollInputForManager(LinearLayout[] layouts, ArrayList<MemberResponse> memberResponses) {
        // For each row index i, this counts the responses whose stored poll_response equals i.
        // Responses without a user response, such as skips, count for no row. Example: poll
        // responses 0, 2, 2 and one skip over three rows give "1", "0" and "2". The work is rows
        // times responses.
        for (int i=0; i<layouts.length; i++) {
            LinearLayout currLayout = layouts[i];
            int voteCount = 0;
            for (int j=0; j<memberResponses.size(); j++) {
                if(memberResponses.get(j).getUserResponse() != null && memberResponses.get(j).getUserResponse().getPoll_response() == i){
                    voteCount ++;
                }
            }
            if (currLayout != null) {
                TextView votes = (TextView) currLayout.findViewById(R.id.statpoll);
                if (votes != null) {
                    votes.setText("" + voteCount);
                }
            }
        }
    }

    /**
     * Sets the data to form fields of the post that has form
     * @param layouts layouts containing input fields
     * @param memberResponses list of member responses
     */
    protected void setFormInputForManager(LinearLayout[] layouts, ArrayList<MemberResponse> memberResponses) {
        // Every row shows the same total: the number of responses that carry a user response.
        // Example: 5 responses, 2 of them with no user response, put "3" on each stat view.
        int answerCount = 0;
        for (int j=0; j<memberResponses.size(); j++) {
            if(memberResponses.get(j).getUserResponse() != null ){
                answerCount ++;
            }
        }
        for (int i=0; i<layouts.length; i++) {
            LinearLayout currLayout = layouts[i];
            if (currLayout != null) {
                TextView answer_box = (TextView) currLayout.findViewById(R.id.stat);
                if (answer_box != null) {
                    answer_box.setText("" + answerCount);
                }
            }
        }
    }

    /**
     * Sets statistics to the quiz type fillup fields
     * @param layouts layouts containing input fields
     * @param memberResponses list of all member responses
     */
    protected void setFillupStatistics(LinearLayout[] layouts, ArrayList<MemberResponse> memberResponses) {
        // isCorrect 1 counts as correct and 2 as wrong, matching the values fillupAnswerSubmitted
        // sends; 0 and other values are ignored. Row 0 shows the correct count and row 1 the wrong
        // count, and rows past index 1 are left untouched. Example: isCorrect values 1, 2, 1, 0
        // give "2" and "1".
        int correctCount = 0, wrongCount = 0;
        for (int j=0; j<memberResponses.size(); j++) {
            if(memberResponses.get(j).getIsCorrect() == 1){
                correctCount ++;
            }
            if(memberResponses.get(j).getIsCorrect() == 2){
                wrongCount ++;
            }
        }
        GroupCommon.putDebugLog("correct: "+correctCount +"wrong: "+wrongCount);
        GroupCommon.putDebugLog("size: "+memberResponses.size());
        for (int i=0; i<layouts.length; i++) {
            LinearLayout currLayout = layouts[i];
            if (currLayout != null) {
                TextView answer_box = (TextView) currLayout.findViewById(R.id.stat);
                if (answer_box != null) {
                    if(i == 0) {
                        answer_box.setText("" + correctCount);
                    }else if (i == 1) {
                        answer_box.setText("" + wrongCount);
                    }
                }
            }
        }
    }

    /**
     * Adds form type options to the layout
     * @param optionLayout layout where the form needs to be added
     * @param formElement Form Element details
     * @param i position of the element
     * @param post_type post type of the post
     * @param quiz_type quiz type of the post
     * @param group_id group id of the post
     * @param isManager marks whether the user is manager in the group where the post is added
     * @return linear layout that contains the option
     */
    protected LinearLayout addFormOptionLayout(LinearLayout optionLayout, FormElement formElement, int i, final int post_type, final int quiz_type, final int group_id, boolean isManager) {
        // Element type 1 gets a numeric keyboard that accepts decimals, and any other type gets
        // plain text. The returned view is option_layout, not the inflated root. The other helpers
        // look up input_box, field_label and stat inside it, so those ids must sit under
        // option_layout.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group_row_options_form_layout, null);
        LinearLayout qcHolder = (LinearLayout) v.findViewById(R.id.option_layout);
        TextView field_label = (TextView) v.findViewById(R.id.field_label);
        EditText answer_box = (EditText) v.findViewById(R.id.input_box);
        View statSpace = v.findViewById(R.id.stat_spacer);
        View boxSpace = v.findViewById(R.id.editbox_spacer);
        TextView stat = (TextView) v.findViewById(R.id.stat);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), field_label, answer_box, stat);
        field_label.setText(formElement.getElement_text());
        if (formElement.getElement_type() == 1) {
            answer_box.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                        InputType.TYPE_CLASS_NUMBER);
        } else {
            answer_box.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Managers see a tappable response count in place of the input box, and members see the
        // input box. The two spacers switch with their views to keep the alignment.
        if(isManager) {
            stat.setVisibility(View.VISIBLE);
            statSpace.setVisibility(View.VISIBLE);
            answer_box.setVisibility(View.GONE);
            boxSpace.setVisibility(View.GONE);
            // The loop index is copied into a final local because the anonymous listener can only
            // capture effectively final values. It is sent as option_position so the opened screen
            // knows which field was tapped.
            final int optionPosition = i;
            stat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MemberResponseActivity.class);
                    intent.putExtra("post_id", mPostId);
                    intent.putExtra("post_type", post_type);
                    intent.putExtra("quiz_type", quiz_type);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("option_position", optionPosition);
                    mContext.startActivity(intent);
                }
            });
        }else{
            stat.setVisibility(View.GONE);
            statSpace.setVisibility(View.GONE);
            answer_box.setVisibility(View.VISIBLE);
            boxSpace.setVisibility(View.VISIBLE);
        }
        optionLayout.addView(v);
        return qcHolder;


    }

    /**
     * Adds option to the layout of quiz
     * @param layouts option layouts
     * @param optionLayout layout that contains all option layouts
     * @param alphabet alphabet of the option ( A / B/ C / D..)
     * @param option option string
     * @param selectable marks whether this option is selectable or not
     * @return linearlayout the option layout
     */
    protected LinearLayout addOptionLayout(final LinearLayout[] layouts, LinearLayout optionLayout, final String alphabet, String option, final boolean selectable) {
        // The option letter is both shown and captured by the click listener. The layouts array is
        // captured by reference, so the caller may fill it after adding rows, but every row must
        // be in it before the first tap.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group_row_options_layout, null);
        LinearLayout qcHolder = (LinearLayout) v.findViewById(R.id.option_layout);
        TextView label = (TextView) v.findViewById(R.id.label);
        TextView nav = (TextView) v.findViewById(R.id.op);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), label, nav);
        label.setText(alphabet);

        nav.setText(option);
        qcHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-selectable rows ignore taps. Otherwise the letter is stored before
                // repainting, so confirmButtonClicked always reads the latest choice.
                if (selectable) {
                    selectedAnswer = alphabet;
                    selectAnswer(layouts, alphabet);
                }
            }
        });

        optionLayout.addView(v);
        return qcHolder;

    }

    /**
     * Adds multiple choice option to the ui of the member post details page in manager view
     * @param optionLayout layout that contains this option layout
     * @param label label of alphabet
     * @param option option description string
     * @param i position of the option
     * @param post_type post type of the post
     * @param quiz_type quiz type of the post
     * @param group_id group id of the post
     * @param isCorrectOption marks whether this option is the correct option
     * @return the parent linearlayout of this option view
     */
    protected LinearLayout addOptionLayoutForMember(LinearLayout optionLayout, String label, String option, final int i, final int post_type, final int quiz_type, final int group_id, final boolean isCorrectOption) {
        // Only the correct option shows its vote count. The listener checks isCorrectOption again,
        // so tapping a hidden counter never opens the response screen.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group_row_option_poll_manager, null);
        LinearLayout qcHolder = (LinearLayout) v.findViewById(R.id.option_layout);
        TextView labelView = (TextView) v.findViewById(R.id.label);
        TextView nav = (TextView) v.findViewById(R.id.op);
        TextView votes = (TextView) v.findViewById(R.id.statpoll);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), labelView, nav, votes);
        if(isCorrectOption) {
            votes.setVisibility(View.VISIBLE);
        }else{
            votes.setVisibility(View.GONE);
        }
        votes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCorrectOption) {
                    Intent intent = new Intent(mContext, MemberResponseActivity.class);
                    intent.putExtra("post_id", mPostId);
                    intent.putExtra("group_id", group_id);
                    intent.putExtra("post_type", post_type);
                    intent.putExtra("quiz_type", quiz_type);
                    intent.putExtra("option_position", i);
                    mContext.startActivity(intent);
                }
            }
        });
        labelView.setText(label);
        nav.setText(option);

        optionLayout.addView(v);
        return qcHolder;

    }

    /**
     * Adds multiple choice option to the ui of the member post details page in manager view
     * @param optionLayout layout that contains this option layout
     * @param label label of alphabet
     * @param option option description string
     * @param i position of the option
     * @param post_type post type of the post
     * @param quiz_type quiz type of the post
     * @param group_id group id of the post
     * @return the parent linearlayout of this option view
     */
    protected LinearLayout addOptionLayoutForManager(LinearLayout optionLayout, String label, String option, final int i, final int post_type, final int quiz_type, final int group_id) {
        // Unlike the member variant, every option's count is visible here and each one opens the
        // member response screen for its own option_position.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group_row_option_poll_manager, null);
        LinearLayout qcHolder = (LinearLayout) v.findViewById(R.id.option_layout);
        TextView labelView = (TextView) v.findViewById(R.id.label);
        TextView nav = (TextView) v.findViewById(R.id.op);
        TextView votes = (TextView) v.findViewById(R.id.statpoll);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), labelView, nav, votes);
        votes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MemberResponseActivity.class);
                intent.putExtra("post_id", mPostId);
                intent.putExtra("group_id", group_id);
                intent.putExtra("post_type", post_type);
                intent.putExtra("quiz_type", quiz_type);
                intent.putExtra("option_position", i);
                mContext.startActivity(intent);
            }
        });
        labelView.setText(label);
        nav.setText(option);

        optionLayout.addView(v);
        return qcHolder;

    }

    /**
     * Adds fillup answer field ui to the option layout
     * @param optionLayout Parent linearlayout
     * @param dataType data type of the answer
     * @return RelativeLayout corresponding to the field added
     */
    protected RelativeLayout addFillupAnswerLayout(LinearLayout optionLayout, int dataType) {
        // Here dataType 1 means free text and anything else means decimal numbers. That is the
        // reverse of addFormOptionLayout, where element type 1 is numeric. The returned
        // RelativeLayout must contain the editbox, the answer text and the fillup_answer_icon view
        // that checkAnswer looks up.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.group_fillup_editbox, null);
        RelativeLayout answerLayout = (RelativeLayout) v.findViewById(R.id.fillup_answer_layout);
        EditText editbox = (EditText) v.findViewById(R.id.fillup_editbox);
        TextView correctAnswer = (TextView) v.findViewById(R.id.show_correct_answer);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), editbox, correctAnswer);
        if (dataType == 1) {
            editbox.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            editbox.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                    InputType.TYPE_CLASS_NUMBER);
        }
        optionLayout.addView(v);
        return answerLayout;
    }

    /**
     * Marks whether the fillup answer correct or wrong and updates the ui accordingly
     * @param fillupAnswerLayout layout with the picture of correct / wrong mark selected accordingly
     * @param correctAnswer correct answer admin provided
     */
    protected void checkAnswer(RelativeLayout fillupAnswerLayout, String correctAnswer) {
        ImageView indicator = (ImageView) fillupAnswerLayout.findViewById(R.id.fillup_answer_icon);
        EditText editbox = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
        TextView correctAnswerTv = (TextView) fillupAnswerLayout.findViewById(R.id.show_correct_answer);

        // The user's text is trimmed and compared without regard to case, but correctAnswer is
        // used untrimmed. Example: " Paris " matches "paris", but "Paris" does not match "Paris ".
        if (editbox.getEditableText().toString().trim().equalsIgnoreCase(correctAnswer)) {
            indicator.setImageResource(R.mipmap.check);
        } else {
            indicator.setImageResource(R.mipmap.close);
        }
        // Once graded, the box is passed to setFocus with false and the expected answer is always
        // shown, whether or not the user matched it.
        GroupCommon.setFocus(mContext, false, editbox);
        correctAnswerTv.setText("Correct Answer: "+correctAnswer);
    }

    /**
     * Marks the post as closed for comments and updates the ui to indicate this
     * @param likeLayout layout where ui needs to be updated
     */
    protected void setCommentClosed(RelativeLayout likeLayout) {
        ImageView refresh = (ImageView) likeLayout.findViewById(R.id.refresh_comment);
        TextView closedForComment = (TextView) likeLayout.findViewById(R.id.closed_for_comment);
        RelativeLayout questionLikeLayout = (RelativeLayout) likeLayout.findViewById(R.id.question_like_layout);
        RelativeLayout commentEditTextBox = (RelativeLayout) likeLayout.findViewById(R.id.input_layout);
        // This hides the comment input box and the refresh icon and shows the "closed" label. The
        // view that refresh_comment normally animates is hidden with it.
        commentEditTextBox.setVisibility(View.GONE);
        refresh.setVisibility(View.GONE);
        closedForComment.setVisibility(View.VISIBLE);
    }

    /**
     * For own post the answer provided by the user will be set to this particular fillup question
     * @param fillupAnswerLayout passes the layout where the answer  needs to bbe added
     * @param answer answer provided by the current user
     */
    protected void checkFillupForOwnPost(RelativeLayout fillupAnswerLayout, String answer) {
        EditText editbox = (EditText) fillupAnswerLayout.findViewById(R.id.fillup_editbox);
        editbox.setText(answer);
        GroupCommon.setFocus(mContext, false, editbox);
    }

    /**
     * Submits the option selected by the user as the response
     * @param selectedAnswer options selected by the user
     * @param group_id group id of the post
     * @param confirmButton confirm button pressed by the user
     */
    protected void submitAnswer(String selectedAnswer, int group_id, View confirmButton, int isCorrect) {

        // The answer is not a skip, so skipped is 0 and the letter is stored as its index through
        // Alphabet.getNum. isCorrect passes through unchanged: 0 for polls, and 1 or 2 for graded
        // quizzes as confirmButtonClicked computes.
        MemberResponse memberResponse = new MemberResponse();
        memberResponse.setGroupId(group_id);
        memberResponse.setServerPostId(mPostId);
        memberResponse.setSkipped(0);
        memberResponse.setIsCorrect(isCorrect);
        UserResponse userResponse = new UserResponse();
        userResponse.setPoll_response(Alphabet.getNum(selectedAnswer));
        memberResponse.setUserResponse(userResponse);
        postResponse(memberResponse, confirmButton);
    }


    /**
     * Adds responses from the actual user
     * @param formInput inputs provided by the user
     * @param group_id group id of the post
     * @param confirmButton confirm button pressed by the user
     */
    protected void submitForm(ArrayList<String> formInput, int group_id, View confirmButton, int isCorrect) {

        // Same envelope as submitAnswer, but the answers travel as form_response and poll_response
        // is left unset.
        MemberResponse memberResponse = new MemberResponse();
        memberResponse.setGroupId(group_id);
        memberResponse.setServerPostId(mPostId);
        memberResponse.setSkipped(0);
        memberResponse.setIsCorrect(isCorrect);
        UserResponse userResponse = new UserResponse();
        userResponse.setForm_response(formInput);
        memberResponse.setUserResponse(userResponse);
        postResponse(memberResponse, confirmButton);
    }

    /**
     * Updates visibility of a layout
     * @param layout layout
     * @param visibility visibility value
     */
    protected void setViewVisibility(View layout, int visibility) {
        layout.setVisibility(visibility);
    }

    /**
     * Updates visibility of a layout
     * @param layout layout
     * @param visibility visibility value
     */
    protected void setLayoutVisibility(RelativeLayout layout, int visibility) {
        layout.setVisibility(visibility);
    }

    /**
     * Updates visibility of a layout
     * @param layout layout
     * @param visibility visibility value
     */
    protected void setLayoutVisibility(LinearLayout layout, int visibility) {
        layout.setVisibility(visibility);
    }


    /**
     * Sets the title and icon of action bar
     *
     * @param actionbar_title Textview on action bar
     * @param text what needs to be added
     */
    protected void setActionBarTitle(TextView actionbar_title, String text, int res) {
        // Concatenating with "" turns a null text into the word "null" instead of passing null to
        // setText. res is drawn on the left, and 0 means no drawable.
        actionbar_title.setText("" + text);
        actionbar_title.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    /**
     * Response submitted notification
     * @param response response
     */
    private void responseSubmitted(MemberResponse response) {
        // Each notifier silently does nothing when its listener is unset, so callers may register
        // only the listeners they need.
        if(postResponseSubmitListener != null) {
            postResponseSubmitListener.onResponseSubmitted(response);
        }
    }

    /**
     * Lets caller know that the post is removed
     */
    private void postRemoved() {
        if(removePostListener != null) {
            removePostListener.onPostRemoved();
        }
    }

    /**
     * Lets caller know about the comments api success
     *
     * @param commentList list of comments
     */
    private void commentsApiSuccess(ArrayList<Comment> commentList, boolean isCommentSent) {
        if(commentsApiSuccessListener != null) {
            commentsApiSuccessListener.onCommentsApiSuccess(commentList, isCommentSent);
        }
    }


    /**
     * Performs the operations needs when skip button is pressed
     * @param post_type post type of the post
     * @param group_id group id of the post
     * @param skipButton skip button
     */
    protected void skipButtonClicked(int post_type, int group_id, View skipButton) {

        // A skip sends skipped = 1 with no user response. That is why the counting and export
        // methods check for a null user response and for isSkipped.
        MemberResponse memberResponse = new MemberResponse();
        memberResponse.setGroupId(group_id);
        memberResponse.setServerPostId(mPostId);
        memberResponse.setSkipped(1);
        postResponse(memberResponse, skipButton);
    }


    /**
     * Submits the fillup answer entered by the user, marked as correct or wrong
     *
     * @param group_id group id of the post
     * @param confirm_button confirm button pressed by the user
     * @param correctAnswer answer to be submitted
     * @param isMatching marks whether the answer matches the correct answer
     */

    protected void fillupAnswerSubmitted(int group_id, View confirm_button, String correctAnswer, boolean isMatching) {
        // The correctAnswer argument holds the text that is stored, placed as the only form
        // response. isMatching picks isCorrect 1 or 2, the values setFillupStatistics and the quiz
        // export count. The button is disabled before the network call so repeated taps cannot
        // resend; postResponse enables it again on error paths.
        ArrayList<String> answer = new ArrayList<>();
        answer.add(correctAnswer);
        confirm_button.setEnabled(false);
        if (isMatching) {
            submitForm(answer, group_id, confirm_button, 1);
        } else {
            submitForm(answer, group_id, confirm_button, 2);
        }

    }

    /**
     * Performs the operations when confirm button is pressed
     * @param post_type post type of the post
     * @param group_id group id of the post
     * @param confirm_button confirm button pressed
     * @param option_layouts option layouts of the post ( use this for the posts that don't contain form)
     * @param correctAnswerIndex correct answer index (use this for the posts that don't contain form)
     */
    protected void confirmButtonClicked(int post_type, int group_id, View confirm_button, LinearLayout[] option_layouts, int correctAnswerIndex) {


        // Types 3 and 4 are option posts. Type 3 always sends isCorrect 0, and type 4 grades
        // against correctAnswerIndex. Example: with index 2, a letter that maps to 2 sends 1 and
        // any other letter sends 2. Type 2 is a form, and any other type does nothing.
        if (post_type == 3 || post_type == 4) {
            if (selectedAnswer == null) {
                GroupCommon.showError(mContext,"Please select any option to confirm");
            } else {
                // The button is disabled before submitting, so a second tap during the request
                // cannot queue a duplicate response.
                confirm_button.setEnabled(false);
                GroupCommon.putDebugLog("correctoption: "+correctAnswerIndex+" selected ans:"+Alphabet.getNum(selectedAnswer));
                int isCorrect = (post_type == 3 ? 0 : (Alphabet.getNum(selectedAnswer) == correctAnswerIndex ? 1 : 2 ));
                submitAnswer(selectedAnswer, group_id, confirm_button, isCorrect);
            }
        }

        if (post_type == 2) {
            ArrayList<String> formInput = getFormInput(option_layouts);
            // A null result means at least one field was blank after trimming, so nothing is sent
            // and the button stays enabled.
            if (formInput == null) {

                GroupCommon.showError(mContext,"Please enter all fields to submit");

            } else {
                confirm_button.setEnabled(false);
                submitForm(formInput, group_id, confirm_button, 0);
            }
        }
    }

    /**
     * Submits the response of the user to the API layer
     * @param memberResponse member response
     * @param confirmButton confirm button pressed by the user
     */
    private void postResponse(final MemberResponse memberResponse, final View confirmButton) {

        // The online check comes first. When offline, no dialog is shown and the button is enabled
        // again, because every caller disabled it before calling.
        if (NetworkConnectionDetector.isConnected(mContext)) {
            // A dialog that cannot be cancelled blocks interaction until a callback dismisses it;
            // both onResponse and onFailure do so first.
            dialog = ProgressDialog.show(mContext, "", "Submitting..", true);
            dialog.setCancelable(false);
            // A local final helper is captured by the callback for the token and user id. The rest
            // of this method uses the field instance.
            final SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(mContext);
            Call<SendResponseAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().sendResponse(sharedPreferenceHelper.get_USER_TOKEN(), memberResponse);
            call.enqueue(new Callback<SendResponseAPIResponse>() {
                @Override
                public void onResponse(Call<SendResponseAPIResponse> call, Response<SendResponseAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    // When there is no body, only the dialog is dismissed and none of the status
                    // branches run.
                    if (response != null && response.body() != null) {

                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("ElementResponse posted successfully");
                            // The user id and server response id are filled in before storing, so
                            // the database row matches the server's record. The post's reminder is
                            // reset after the insert.
                            memberResponse.setUser_id(sharedPreferenceHelper.get_USER_ID());
                            memberResponse.setServerResponseId(response.body().getResponse().getResponseID());
                            groupDatabaseManager.addResponseToDB(memberResponse.getServerPostId(), response.body().getResponse().getResponseID(), memberResponse, true);
                            groupDatabaseManager.resetPostReminder(memberResponse.getServerPostId());

                            // The response is read back from the database, not taken from the
                            // local object, so the listener receives the stored version. If the
                            // lookup finds nothing, the confirm button stays visible and the
                            // listener is not called.
                            MemberResponse memberResponseFromServer = groupDatabaseManager.getMyResponseFromDB(mPostId, mSharedPreferenceHelper.get_USER_ID());
                            if (memberResponseFromServer != null) {
                                setViewVisibility(confirmButton, View.GONE);
                                responseSubmitted(memberResponseFromServer);
                            }
                        } else if (401 == response.body().getStatus()) {
                            // Status 401 clears local data. Login only opens when the context is
                            // an Activity, so a non-Activity caller just loses its session
                            // silently.
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if(mContext instanceof Activity) {
                                GroupCommon.loadLogin(mContext);
                            }
                        } else if (403 == response.body().getStatus()) {
                            // Status 403 refreshes the stored role and status from the returned
                            // group when there is one, shows the server message if any, and closes
                            // the screen.
                            if (response.body().getGroup() != null) {
                                GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            }
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (404 == response.body().getStatus()) {
                            // Status 404 removes the whole group locally and 412 removes only the
                            // post. Both then close the screen.
                            groupDatabaseManager.deleteGroupFromDB(mGroupId);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(memberResponse.getServerPostId());
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (409 == response.body().getStatus()) {
                            // Status 409 reloads the post's details from the server instead of
                            // showing an error. The confirm button stays disabled on this path.
                            GroupCommon.fetchPostDetailsFromServer(mContext, mGroupId, mPostId, false, false);

                        } else {
                            // Any other status enables the button again so the user can retry, and
                            // shows the server's message.
                            confirmButton.setEnabled(true);
                            GroupCommon.putDebugLog("Error in postResponse: " + response.body().getStatus() + " : " + response.body().getMessage());
                            GroupCommon.showToast(mContext, response.body().getMessage());
                        }

                    }
                }

                @Override
                public void onFailure(Call<SendResponseAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("postResponse api failure: " + t.getMessage());
                    // On a transport failure the button is enabled again and the dialog dismissed,
                    // so the user can resubmit.
                    confirmButton.setEnabled(true);
                    GroupCommon.showToast(mContext, "Server could not be reached");
                    dialog.dismiss();
                }
            });


        } else {
            GroupCommon.showError(mContext,"Please check your internet connection");
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Notifies to server that the post is read
     * @param streamId stream id
     * @param postId post id
     * @param isMarkReadRequired send mark read receipt only in case the post is not read
     */
    public void postReadReceipt(final int streamId, final int postId, boolean isMarkReadRequired) {

        // The post is marked as viewed locally before any network check, so this status persists
        // even offline. Status 200 and 409 both move it to POST_READ_RECEIPT_SENT, so the server's
        // 409 is treated as the receipt already being recorded.
        if(isMarkReadRequired) {
            groupDatabaseManager.updateUserReadStatus(LZConstants.POST_VIEWED, postId);
        }
        Common.putDebugLog("stream id:" + streamId + ":post_id:" + postId);
        // When offline nothing is sent and no message is shown. The local status stays at
        // POST_VIEWED.
        if (NetworkConnectionDetector.isConnected(mContext)) {
            Call<SendReadReceiptAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().sendReadReceipt(mSharedPreferenceHelper.get_USER_TOKEN(), streamId, postId);
            call.enqueue(new Callback<SendReadReceiptAPIResponse>() {
                @Override
                public void onResponse(Call<SendReadReceiptAPIResponse> call, Response<SendReadReceiptAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("postReadReceipt posted successfully");
                            groupDatabaseManager.updateUserReadStatus(LZConstants.POST_READ_RECEIPT_SENT, postId);
                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if(mContext instanceof Activity) {
                                GroupCommon.loadLogin(mContext);
                            }

                        } else if (403 == response.body().getStatus()) {
                            // Unlike postResponse, this branch passes the group to
                            // updateRoleNStatus without checking it for null.
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(mGroupId);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(postId);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (409 == response.body().getStatus()) {
                            groupDatabaseManager.updateUserReadStatus(LZConstants.POST_READ_RECEIPT_SENT, postId);
                        }

                    }
                }

                @Override
                public void onFailure(Call<SendReadReceiptAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("postReadReceipt api failure: " + t.getMessage());
                    GroupCommon.showToast(mContext, "Server could not be reached");
                }
            });
        }
    }


    /**
     * Initiates the upload of the image to AWS
     * @param fileName file name of the image
     */
    protected void startUpload(String fileName) {
        // The image is expected as "<fileName>.jpeg" in the images folder under
        // Constants.EXTERNAL_STORAGE_DIRECTORY. Example: "1712345" resolves to "1712345.jpeg"
        // there. A null name or a missing file is only logged.
        if(fileName != null) {
            this.fileName = fileName;
            File file = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "AhaGuru Images" + File.separator, fileName + ".jpeg");
            if (file.exists()) {

                try {
                    // Uri.encode escapes every character outside the listed set, such as spaces in
                    // the folder name, so java.net.URI can parse the string. File(URI) decodes it
                    // back, and getPath yields the plain filesystem path.
                    File tempTest = new File(new URI(Uri.encode("file://" + file.getAbsolutePath(), "@#&=*+-_.,:!?()/~'%")));

                    Intent intent = new Intent(mContext, UploadService.class);
                    intent.putExtra("file_path", tempTest.getPath());
                    // The remote key is a fixed folder plus the user id and the bare fileName,
                    // with no ".jpeg" extension. The upload itself runs in UploadService, which
                    // receives the local path and this key.
                    intent.putExtra("aws_path", "ag-mobileapp-android/ag group/" + "comment images/" + mSharedPreferenceHelper.get_USER_ID() + "/" + fileName);
                    mContext.startService(intent);
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }
            } else {
                GroupCommon.putDebugLog("file is NULL");
            }
        }else{
            GroupCommon.putDebugLog("local file name is NULL");
        }
    }

    /**
     * Retrieves comments of the post by polling the database first and then communicating to the server
     * @param post_id post id
     * @param group_id group id
     * @param context activity context
     * @param refresh_comment view representing the refresh button which can be null
     * @param isOpenedFromNotification marks whether this method is initiated due to notification triggered by GCM
     */
    public void getCommentsFromServer(final int post_id, final int group_id, final Context context, final View refresh_comment, final boolean isOpenedFromNotification) {

        // Only the database manager is tested, and both helpers are created from the supplied
        // context. This lets the method run on an instance built with the no-argument constructor.
        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if (NetworkConnectionDetector.isConnected(context)) {
            // The refresh icon turns 0 to 180 degrees about its centre every 500 ms, repeated 20
            // times, so at most 21 runs or about 10.5 s. Both callbacks clear it, so it usually
            // stops when the reply arrives.
            RotateAnimation anim = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setRepeatCount(20);
            anim.setInterpolator(new LinearInterpolator()) ;
            if(refresh_comment != null) {
                refresh_comment.startAnimation(anim);
            }
            // Sync times are keyed by type "5" and the post id; "2" is the key
            // getPostResponseFromServer uses. A stored 0 means this is the first fetch, which
            // changes how the comments are stored below.
            final int last_sync_time = groupDatabaseManager.get_last_sync_time("5", 0, post_id, 0);
            Call<GetCommentsAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().getPostComments(mSharedPreferenceHelper.get_USER_TOKEN(), last_sync_time, post_id, group_id);
            call.enqueue(new Callback<GetCommentsAPIResponse>() {
                @Override
                public void onResponse(Call<GetCommentsAPIResponse> call, Response<GetCommentsAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    if (refresh_comment != null) {
                        refresh_comment.clearAnimation();
                    }

                    if (response != null && response.body() != null) {

                        if (200 == response.body().getStatus()) {

                            // The server's sync time is stored before the comments are processed,
                            // so the next call asks only for newer comments.
                            groupDatabaseManager.add_last_sync_time("5", 0, post_id, 0, response.body().getLast_sync_time());
                            GetCommentsAPIResponseData getCommentsAPIResponseData = response.body().getCommentsAPIResponseData();
                            groupDatabaseManager.updateCommentsCount(post_id, getCommentsAPIResponseData.getCommentsCount());
                            groupDatabaseManager.updateCommentsClosedBy(post_id, getCommentsAPIResponseData.getPostClosedForCommentsBy());
                            final ArrayList<Comment> comments = getCommentsAPIResponseData.getComments();
                            if(comments != null) {
                                // On the first fetch the bulk insert gets false; incremental
                                // fetches, like postCommentToServer, pass true.
                                if (last_sync_time == 0) {
                                    // When opened from a notification, comments are taken from the
                                    // head one at a time. The user's own comments get isNew 0. The
                                    // first comment from someone else gets isNew 1 and ends the
                                    // loop. Each comment the database accepts (id not -1) bumps
                                    // the counts and records its author. Example: [own, own,
                                    // other, other2] stores three this way and leaves [other2] for
                                    // the bulk insert.
                                    if (isOpenedFromNotification) {
                                        boolean isCommentFromOther = false;
                                        // stores comments one by one from the head of the list until one from another user is found
                                        while (comments.size() > 0) {
                                            if (comments.size() > 0) {
                                                Comment tempComment = comments.get(0);
                                                if (tempComment.getUserId() == mSharedPreferenceHelper.get_USER_ID()) {
                                                    tempComment.setIsNew(0);
                                                } else {
                                                    tempComment.setIsNew(1);
                                                    isCommentFromOther = true;
                                                }
                                                tempComment.setServerPostId(post_id);
                                                long commentId = groupDatabaseManager.addCommentToDB(tempComment);
                                                if (commentId != -1) {
                                                    groupDatabaseManager.bubbleNewResponseAndCommentCount(post_id, group_id);
                                                    groupDatabaseManager.addMemberToDB(tempComment.getUserId(), tempComment.getCommentUserName());
                                                }
                                                // Removing each handled comment means the bulk
                                                // insert, the broadcast and the listener below only
                                                // see the comments that were left over.
                                                comments.remove(0);
                                            }else{
                                                break;
                                            }
                                            if(isCommentFromOther){
                                                break;
                                            }
                                        }
                                    }
                                    groupDatabaseManager.addCommentstoDB(post_id, comments, false, mSharedPreferenceHelper.get_USER_ID());
                                } else {
                                    groupDatabaseManager.addCommentstoDB(post_id, comments, true, mSharedPreferenceHelper.get_USER_ID());
                                }
                                // The group's last activity time only advances when comments
                                // remain after the loop. A notification fetch whose comments were
                                // all consumed above does not update it.
                                if(comments.size() > 0) {
                                    groupDatabaseManager.updateGroupLastActivityTimeinDB(group_id, response.body().getLast_sync_time());
                                }
                                // The remaining comments are broadcast with their group and post
                                // ids, so a receiver registered for this action can update an open
                                // screen.
                                if (isOpenedFromNotification && comments != null && comments.size()>0) {
                                    Intent intent = new Intent("gcm_receiver");
                                    intent.putExtra("comment_list", comments);
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("post_id", post_id);
                                    context.sendBroadcast(intent);
                                }
                                commentsApiSuccess(comments, false);
                            }

                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            // In notification mode, login, toasts and finishing the activity are
                            // all suppressed, because there may be no screen to act on. Only the
                            // local data changes.
                            if(!isOpenedFromNotification && context instanceof Activity) {
                                GroupCommon.loadLogin(context);
                            }
                        } else if (403 == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }

                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(group_id);
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(post_id);
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Call<GetCommentsAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getPostComments api failure: " + t.getMessage());
                    if (refresh_comment != null) {
                        refresh_comment.clearAnimation();
                    }
                    if(!isOpenedFromNotification) {
                        GroupCommon.showToast(context, "Server could not be reached");
                    }
                }
            });
        } else {
            if(!isOpenedFromNotification) {
                GroupCommon.showToast(context, "Check the network connection.");
            }
        }
    }

    /**
     * Posts the comment to the server
     * @param comment comment
     * @param commentAs who does the comment (admin/ user/ guest )
     * @param pushButton push button pressed
     */
    public void postCommentToServer(final Comment comment, final int commentAs, final View pushButton) {
        // The last comment sync time travels with the comment. The reply then carries the newer
        // comments from others, which are stored incrementally below.
        if (NetworkConnectionDetector.isConnected(mContext)) {
            int lastSyncTime = groupDatabaseManager.get_last_sync_time("5", 0, comment.getServerPostId(), 0);
            comment.setLastSyncTime(lastSyncTime);
            comment.setCommentedAs(commentAs);
            dialog = ProgressDialog.show(mContext, "", "Sending comment..", true);
            dialog.setCancelable(false);
            // The send button is disabled for the whole request so the same comment cannot be
            // posted twice. Both callbacks enable it again before handling the status.
            if (pushButton != null) {
                pushButton.setEnabled(false);
            }
            Call<SendCommentAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().sendComments(mSharedPreferenceHelper.get_USER_TOKEN(), comment);
            call.enqueue(new Callback<SendCommentAPIResponse>() {
                @Override
                public void onResponse(Call<SendCommentAPIResponse> call, Response<SendCommentAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    if (pushButton != null) {
                        pushButton.setEnabled(true);
                    }
                    if (response != null && response.body() != null) {

                        if (200 == response.body().getStatus()) {
                            groupDatabaseManager.add_last_sync_time("5", 0, comment.getServerPostId(), 0, response.body().getLastUpdated());
                            SendCommentAPIResponseData sendCommentAPIResponseData = response.body().getData();
                            //rename the image if it's an image comment before adding to DB
                            if (comment.getCommentType() == 2) {
                                GroupCommon.renameFile(mContext, Constants.EXTERNAL_STORAGE_DIRECTORY + "AhaGuru Images",
                                        comment.getServerTimestamp() + ".jpeg",
                                        sendCommentAPIResponseData.getServerTimestamp() + ".jpeg");
                            }

                            // The server's id and timestamp plus the current user's id and name
                            // complete the comment. isNew is 0 because a user's own comment never
                            // counts as unread.
                            comment.setServerCommentId(sendCommentAPIResponseData.getServerCommentId());
                            comment.setServerTimestamp(sendCommentAPIResponseData.getServerTimestamp());
                            comment.setUserId(mSharedPreferenceHelper.get_USER_ID());
                            comment.setCommentUserName(mSharedPreferenceHelper.get_USER_NAME());
                            comment.setIsNew(0);

                            groupDatabaseManager.addCommentToDB(comment);
                            groupDatabaseManager.updateCommentsCount(comment.getServerPostId(), sendCommentAPIResponseData.getCommentsArray().getCommentsCount());
                            groupDatabaseManager.updateCommentsClosedBy(comment.getServerPostId(), sendCommentAPIResponseData.getCommentsArray().getPostClosedForCommentsBy());
                            ArrayList<Comment> commentsList = sendCommentAPIResponseData.getCommentsArray().getComments();
                            // The newer comments returned with the reply are stored with the
                            // incremental flag. The listener gets that list with isCommentSent
                            // true.
                            groupDatabaseManager.addCommentstoDB(comment.getServerPostId(), commentsList, true, mSharedPreferenceHelper.get_USER_ID());

                            if(commentsList.size() > 0) {
                                groupDatabaseManager.updateGroupLastActivityTimeinDB(mGroupId, response.body().getLastUpdated());
                            }
                            commentsApiSuccess(commentsList, true);

                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(mContext), mSharedPreferenceHelper);
                            if(mContext instanceof Activity) {
                                GroupCommon.loadLogin(mContext);
                            }
                        } else if (LZConstants.SERVER_RESPONSE_POST_CLOSED_FOR_COMMENTS == response.body().getStatus()) {
                            getCommentsFromServer(comment.getServerPostId(), comment.getGroupId(), mContext, null, false);
                        } else if (403 == response.body().getStatus()) {

                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (LZConstants.SERVER_RESPONSE_INVALID_USER_ROLE == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null) {
                                GroupCommon.showToast(mContext, "Your role is updated to "+ LZConstants.GROUP_ROLE_STRING[response.body().getGroup().getMyRole()]+". Click on send button to send the comment in current role.");
                                commentsApiSuccess(null, false);
                            }

                        }else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(mGroupId);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(mPostId);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(mContext, response.body().getMessage());
                            GroupCommon.finishActivity(mContext);

                        }
                    }
                }

                @Override
                public void onFailure(Call<SendCommentAPIResponse> call, Throwable t) {
                    // On a transport failure the dialog is dismissed and the button enabled again,
                    // but no toast is shown.
                    dialog.dismiss();
                    if (pushButton != null) {
                        pushButton.setEnabled(true);
                    }
                    GroupCommon.putDebugLog("getPostResponse api failure: " + t.getMessage());
                }
            });
        } else {
            GroupCommon.showToast(mContext, "Check the network connection.");
        }
    }

    /**
     * Makes the group post as closed for comments
     * @param context activity context
     * @param group_id group id
     * @param post_id post id
     */
    public void closeForComment(final Context context, final int group_id, final int post_id) {

        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if (NetworkConnectionDetector.isConnected(context)) {
            dialog = ProgressDialog.show(context, "", "Please wait..", true);
            dialog.setCancelable(false);
            Call<SendReadReceiptAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().closePostForComments(mSharedPreferenceHelper.get_USER_TOKEN(), group_id, post_id);
            call.enqueue(new Callback<SendReadReceiptAPIResponse>() {
                @Override
                public void onResponse(Call<SendReadReceiptAPIResponse> call, Response<SendReadReceiptAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();

                    if (response != null && response.body() != null) {
                        if (200 == response.body().getStatus()) {

                            // The current user is recorded as the one who closed comments, and the
                            // listener is told with a null list so the screen can re-read the post
                            // state.
                            groupDatabaseManager.updateCommentsClosedBy(post_id,mSharedPreferenceHelper.get_USER_ID());
                            commentsApiSuccess(null, false);

                        } else if (401 == response.body().getStatus()) {
                            // This 401 branch clears the session by dropping every group table and
                            // the preferences, instead of calling Common.clearLocalData as the
                            // other methods do.
                            groupDatabaseManager.deleteAllTables();
                            mSharedPreferenceHelper.clearpreference();
                            if(context instanceof Activity) {
                                GroupCommon.loadLogin(context);
                            }
                        } else if (403 == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);
                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(group_id);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);
                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(post_id);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);
                        }

                    }
                }

                @Override
                public void onFailure(Call<SendReadReceiptAPIResponse> call, Throwable t) {
                    dialog.dismiss();
                    GroupCommon.putDebugLog("closePostForComments api failure: " + t.getMessage());
                    GroupCommon.showToast(context, "Server could not be reached");
                }
            });
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }

    /**
     * requests the server for the responses of the post
     * @param group_id group id
     * @param post_id post id
     * @param context activity context
     * @param isOpenedFromNotification marks whether this method is initiated due to notification triggered by GCM
     */
    public void getPostResponseFromServer(final int group_id, final int post_id, final Context context, final boolean isOpenedFromNotification) {

        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }
        // When offline this method returns silently, even when not opened from a notification.
        if (NetworkConnectionDetector.isConnected(context)) {

            // Responses use their own sync key, "2", so the comment and response feeds advance
            // separately for the same post.
            final int last_sync_time = groupDatabaseManager.get_last_sync_time("2", 0, post_id, 0);
            Call<GetPostResponseAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().getPostResponse(mSharedPreferenceHelper.get_USER_TOKEN(),last_sync_time, post_id, group_id);
            call.enqueue(new Callback<GetPostResponseAPIResponse>() {
                @Override
                public void onResponse(Call<GetPostResponseAPIResponse> call, Response<GetPostResponseAPIResponse> response) {

                    GroupCommon.putDebugLog("Success");
                    if (response != null && response.body() != null) {

                        if (200 == response.body().getStatus()) {

                            groupDatabaseManager.add_last_sync_time("2", 0, post_id, 0, response.body().getLast_sync_time());
                            // Read and response counts are updated even when no member responses
                            // come back, so the counters stay current on every 200.
                            groupDatabaseManager.updateUserReadResponseCount(post_id, response.body().getRead_count(), response.body().getResponse_count());

                            // A null list skips storing and notification entirely. A non-empty
                            // list also advances the group's last activity time.
                            if (response.body().getMember_response() != null) {
                                if(response.body().getMember_response().size() > 0) {
                                    groupDatabaseManager.updateGroupLastActivityTimeinDB(group_id, response.body().getLast_sync_time());
                                }
                                GroupCommon.addResponsesToDB(context, group_id, post_id, response.body().getMember_response());
                                // On screen, the listener is called with null to redraw and the
                                // post's new-response flag is reset. From a notification, a
                                // roles-1-or-2 user is notified only for their own post, while any
                                // other role, including the default 0, always is. The broadcast is
                                // sent in every notification case.
                                if(!isOpenedFromNotification) {
                                    responseSubmitted(null);
                                    groupDatabaseManager.resetNewResponseFlag(post_id);
                                }else{
                                    if(m_myRole == 2 || m_myRole == 1){
                                        // The post must already be stored locally, because its
                                        // creator is read without a null check.
                                        Post groupPost = groupDatabaseManager.getPostDetails(post_id);
                                        if(groupPost.getCreated_by() == mSharedPreferenceHelper.get_USER_ID()) {
                                            NotificationHelper mNotificationHelper = new NotificationHelper(context);
                                            mNotificationHelper.showGroupNotification("New Response",
                                                    "New response added.", "New Response",
                                                    "New response added.", group_id);
                                        }
                                    }else{
                                        NotificationHelper mNotificationHelper = new NotificationHelper(context);
                                        mNotificationHelper.showGroupNotification("New Response",
                                                "New response added.", "New Response",
                                                "New response added.", group_id);
                                    }

                                    Intent intent = new Intent("gcm_receiver");
                                    intent.putExtra("group_id", group_id);
                                    intent.putExtra("post_id", post_id);
                                    context.sendBroadcast(intent);
                                }
                            }

                        } else if (response != null && response.body() != null && 401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            if(!isOpenedFromNotification && context instanceof Activity) {
                                GroupCommon.loadLogin(context);
                            }
                        } else if (403 == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }

                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(group_id);
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(post_id);
                            if(!isOpenedFromNotification) {
                                if (response.body().getMessage() != null)
                                    GroupCommon.showToast(context, response.body().getMessage());
                                GroupCommon.finishActivity(context);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetPostResponseAPIResponse> call, Throwable t) {
                    GroupCommon.putDebugLog("getPostResponse api failure: " + t.getMessage());
                    if(!isOpenedFromNotification) {
                        GroupCommon.showToast(context, "Server could not be reached");
                    }
                }
            });

        }
    }

    /**
     * Deletes specific post from server
     * @param context activity context
     * @param group_id group id
     * @param post_id post id
     */
    public void removePost(final Context context, final int group_id, final int post_id) {

        // Like the other Context-taking methods, this creates the helpers when the instance was
        // built without them.
        if (groupDatabaseManager == null) {
            groupDatabaseManager = new GroupDatabaseManager(context);
            mSharedPreferenceHelper = new SharedPreferenceHelper(context);
        }

        if (NetworkConnectionDetector.isConnected(context)) {
            dialog = ProgressDialog.show(context, "", "Removing Post..", true);
            dialog.setCancelable(false);
            Call<GetPostAPIResponse> call = AhaguruApp.getGroupRestClient().getRestService().removePost(mSharedPreferenceHelper.get_USER_TOKEN(), group_id, post_id);
            call.enqueue(new Callback<GetPostAPIResponse>() {
                @Override
                public void onResponse(Call<GetPostAPIResponse> call, Response<GetPostAPIResponse> response) {
                    GroupCommon.putDebugLog("Success");
                    dialog.dismiss();
                    if (response != null && response.body() != null) {

                        if (200 == response.body().getStatus()) {
                            GroupCommon.putDebugLog("SERVER_RESPONSE_SUCCESS");
                            // The post is deleted locally only after the server confirms with 200.
                            // The listener is told last, after the toast.
                            groupDatabaseManager.deletePostFromDB(post_id);
                            GroupCommon.showToast(context, "post deleted successfully");
                            postRemoved();

                        } else if (401 == response.body().getStatus()) {
                            Common.clearLocalData(DatabaseHelper.getInstance(context), mSharedPreferenceHelper);
                            if(context instanceof Activity) {
                                GroupCommon.loadLogin(context);
                            }
                        } else if (403 == response.body().getStatus()) {
                            GroupCommon.updateRoleNStatus(groupDatabaseManager, response.body().getGroup());
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);

                        } else if (404 == response.body().getStatus()) {
                            groupDatabaseManager.deleteGroupFromDB(group_id);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);

                        } else if (412 == response.body().getStatus()) {
                            groupDatabaseManager.deletePostFromDB(post_id);
                            if (response.body().getMessage() != null)
                                GroupCommon.showToast(context, response.body().getMessage());
                            GroupCommon.finishActivity(context);

                        }

                    }
                }

                @Override
                public void onFailure(Call<GetPostAPIResponse> call, Throwable t) {
                    // A transport failure only dismisses the dialog and logs; no message is shown.
                    dialog.dismiss();
                    GroupCommon.putDebugLog("getPost api failure: " + t.getMessage());
                }
            });

        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }


    /**
     * Writes form type response and makes the user to share it
     * @param excelContainer excel layout from ui
     * @param shareContainer share layout
     */
    protected void writeFormResponses(LinearLayout excelContainer, RelativeLayout shareContainer) {

        // Layout of the sheet: index 0 on the second coordinate is the header, with "Name" first
        // and then each form field's text at first index 1..n. Each member j takes second index
        // j+1, with the name first. Example: fields "Age" and "City" with one member give headers
        // Name, Age, City and that member's line beneath.
        WritableWorkbook workbook = WorkBookManager.createWorkbook("form_" + mPostId + ".xls");
        WritableSheet sheet = WorkBookManager.createSheet(workbook, "form_responses", 1);
        ArrayList<MemberResponse> memberResponses = groupDatabaseManager.getMemberResponsesFromDB(mPostId);
        // The post must exist locally with form elements, because its content is dereferenced
        // without checks.
        Post post = groupDatabaseManager.getPostDetails(mPostId);
        try {
            WorkBookManager.writeCell(0, 0, "Name", true, sheet);


        } catch (WriteException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < post.getPost_content().getFormElements().size(); i++) {
            try {
                WorkBookManager.writeCell(i + 1, 0, "" + post.getPost_content().getFormElements().get(i).getElement_text(), true, sheet);
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < memberResponses.size(); j++) {
            try {
                WorkBookManager.writeCell(0, j + 1, "" + memberResponses.get(j).getUserName(), false, sheet);
            } catch (WriteException e) {
                e.printStackTrace();
            }
            // One cell per form field. A skipped response has no user response and writes
            // "Skipped" in each of them.
            for (int m = 0; m < post.getPost_content().getFormElements().size(); m++) {
                if (memberResponses.get(j).isSkipped() == 1) {
                    try {
                        WorkBookManager.writeCell( m + 1,  j + 1, "Skipped", false, sheet);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A non-skipped response must carry a form_response with at least as many
                        // entries as the post has fields, or get throws.
                        WorkBookManager.writeCell(m + 1,j + 1, "" + memberResponses.get(j).getUserResponse().getForm_response().get(m), false, sheet);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            // The workbook must be written and closed before the file check below, or the shared
            // file would be empty or absent.
            workbook.write();
            workbook.close();

            // The existence check assumes WorkBookManager.createWorkbook wrote the file into this
            // folder under the same name. If it did not, nothing is shared and no error is shown.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "AhaGuru Files", "form_" + mPostId + ".xls");
            if (file.exists()) {
                GroupCommon.sharePostAndResponses(mContext, shareContainer, excelContainer, "Hi!\nI am sharing a post from my AhaGuru Group. Detailed report of the post is here. Please find the attached Excel sheet to check the responses for the post.\n\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru", "" + mPostId, file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes poll type response and makes the user to share it
     * @param excelContainer excel layout from ui
     * @param shareContainer share layout
     */
    protected void writePollResponses(LinearLayout excelContainer, RelativeLayout shareContainer) {

        // One column per poll option, with the option texts as headers. Each member's line puts
        // their name under the option whose index equals poll_response, "-" under the others, and
        // "Skipped-" plus the name in every cell for a skip. Example: three options and choice 1
        // give "-", name, "-".
        WritableWorkbook workbook = WorkBookManager.createWorkbook("poll_" + mPostId + ".xls");
        WritableSheet sheet = WorkBookManager.createSheet(workbook, "poll_responses", 1);
        ArrayList<MemberResponse> memberResponses = groupDatabaseManager.getMemberResponsesFromDB(mPostId);
        // As in the form export, the stored post and its poll elements must exist, because they
        // are read without checks.
        Post post = groupDatabaseManager.getPostDetails(mPostId);
        for (int i = 0; i < post.getPost_content().getPollElement().size(); i++) {
            try {
                WorkBookManager.writeCell(i, 0, "" + post.getPost_content().getPollElement().get(i), true, sheet);
            } catch (WriteException e) {
                e.printStackTrace();
            }
        }
        for (int j = 0; j < memberResponses.size(); j++) {
            for (int m = 0; m < post.getPost_content().getPollElement().size(); m++) {
                if (memberResponses.get(j).isSkipped() == 1) {
                    try {
                        WorkBookManager.writeCell( m, j + 1, "Skipped" + "-"+ memberResponses.get(j).getUserName(), false, sheet);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                } else if (memberResponses.get(j).getUserResponse() != null
                        && (memberResponses.get(j).getUserResponse().getPoll_response()) == m) {
                    try {
                        WorkBookManager.writeCell(m,j + 1, "" + memberResponses.get(j).getUserName(), false, sheet);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        WorkBookManager.writeCell(m, j + 1, "-", false, sheet);
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            workbook.write();
            workbook.close();

            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "AhaGuru Files", "poll_" + mPostId + ".xls");
            if (file.exists()) {
                GroupCommon.sharePostAndResponses(mContext, shareContainer, excelContainer, "Hi!\nI am sharing a post from my AhaGuru Group. Detailed report of the post is here. Please find the attached Excel sheet to check the responses for the post.\n\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru", "" + mPostId, file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes quiz type response and makes the user to share it
     *
     * @param quiz_type     quiz responses
     * @param excelContainer excel layout from ui
     * @param shareContainer share layout
     */
    protected void writeQuizResponses(int quiz_type, LinearLayout excelContainer, RelativeLayout shareContainer) {
        // Quiz type 1 uses the same option-by-member grid as the poll export, with the
        // single-choice options as headers. Type 2 uses two columns, "Correct" and "Wrong". Any
        // other quiz type writes an empty workbook and still tries to share it.
        WritableWorkbook workbook = WorkBookManager.createWorkbook("quiz_" + mPostId + ".xls");
        WritableSheet sheet = WorkBookManager.createSheet(workbook, "quiz_responses", 1);
        ArrayList<MemberResponse> memberResponses = groupDatabaseManager.getMemberResponsesFromDB(mPostId);
        Post post = groupDatabaseManager.getPostDetails(mPostId);
        if (quiz_type == 1) {
            for (int i = 0; i < post.getPost_content().getQuizElements().getSCQContent().size(); i++) {
                try {
                    WorkBookManager.writeCell(i, 0, "" + post.getPost_content().getQuizElements().getSCQContent().get(i).getOptionText(), true, sheet);
                } catch (WriteException e) {
                    e.printStackTrace();
                }
            }
            for (int j = 0; j < memberResponses.size(); j++) {
                for (int m = 0; m < post.getPost_content().getQuizElements().getSCQContent().size(); m++) {
                    if (memberResponses.get(j).isSkipped() == 1) {
                        try {
                            WorkBookManager.writeCell(m, j + 1, "Skipped" + "-"+ memberResponses.get(j).getUserName(), false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } else if (memberResponses.get(j).getUserResponse() != null
                            && (memberResponses.get(j).getUserResponse().getPoll_response()) == m) {
                        try {
                            WorkBookManager.writeCell(m, j + 1, "" + memberResponses.get(j).getUserName(), false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            WorkBookManager.writeCell(m, j + 1, "-", false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        } else if (quiz_type == 2) {

            try {
                WorkBookManager.writeCell(0,  0, "Correct", true, sheet);
                WorkBookManager.writeCell(1,  0, "Wrong", true, sheet);
            } catch (WriteException e) {
                e.printStackTrace();
            }

            // Two passes per member fill both cells for a skip. For graded answers both passes
            // write the same cell, index 0 for isCorrect 1 and index 1 for 2, with the name and
            // first form answer. isCorrect 0 writes nothing.
            for (int m = 0; m < memberResponses.size(); m++) {
                for (int j = 0; j < 2; j++) {
                    if (memberResponses.get(m).isSkipped() == 1) {
                        try {
                            WorkBookManager.writeCell(j, m + 1, "Skipped" + "-"+ memberResponses.get(m).getUserName() , false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } else if (memberResponses.get(m).getUserResponse() != null && memberResponses.get(m).getIsCorrect() == 1) {
                        try {
                            // Graded rows read form_response entry 0, which is where
                            // fillupAnswerSubmitted stores the single answer.
                            WorkBookManager.writeCell(0, m + 1, memberResponses.get(m).getUserName() + " : " + memberResponses.get(m).getUserResponse().getForm_response().get(0), false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }
                    } else if (memberResponses.get(m).getUserResponse() != null && memberResponses.get(m).getIsCorrect() == 2) {
                        try {
                            WorkBookManager.writeCell(1, m + 1,  memberResponses.get(m).getUserName() + " : " + memberResponses.get(m).getUserResponse().getForm_response().get(0), false, sheet);
                        } catch (WriteException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }
        try {
            workbook.write();
            workbook.close();

            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "AhaGuru Files", "quiz_" + mPostId + ".xls");
            if (file.exists()) {
                GroupCommon.sharePostAndResponses(mContext, shareContainer, excelContainer, "Hi!\nI am sharing a post from my AhaGuru Group. Detailed report of the post is here. Please find the attached Excel sheet to check the responses for the post.\n\nDownload the AhaGuru app\nhttps://play.google.com/store/apps/details?id=com.brinovik.ahaguru", "" + mPostId, file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Response submission handler
     */
    public interface PostResponseSubmitListener {
        /**
         * Receives the stored response after a successful submission, or null when responses were
         * refreshed from the server outside a notification.
         */
        void onResponseSubmitted(MemberResponse memberResponse);
    }

    /**
     * Post removal handler
     */
    public interface RemovePostListener {
        /**
         * Called after the server confirmed the removal and the post was deleted locally.
         */
        void onPostRemoved();
    }

    /**
     * Comment posted/received callback
     */
    public interface CommentsApiSuccessListener {
        /**
         * commentList may be null after comments are closed or after a role change. isCommentSent
         * is true only when the list follows the user's own sent comment.
         */
        void onCommentsApiSuccess(ArrayList<Comment> commentList, boolean isCommentSent);
    }

}
