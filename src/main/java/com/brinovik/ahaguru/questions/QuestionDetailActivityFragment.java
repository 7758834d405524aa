/*
 * Shows one daily question, passed in as a JSON string, in either the old layout (QuestionMain) or
 * the new content-element layout (QuestionMainNewFormat). It handles three question types: single
 * choice (1), slide (2) and fill-in (3). onCreateView binds the views, chooses the type and builds
 * the screen; most of those views sit in a header inflated into the comments ListView, so the
 * question, the solution and the comments scroll together. On confirm, submitAnswer grades the
 * answer and reveals the result panel. Outside QR mode, updateStats then writes daily statistics
 * to the database and lifetime totals to shared preferences, queues a sync row and posts it to the
 * server. Comments and likes are stored locally first, queued for sync and refreshed from the
 * server afterwards.
 */
package com.brinovik.ahaguru.questions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.WebPlayerActivity;
import com.brinovik.ahaguru.animation.TreasureBoxActivity;
import com.brinovik.ahaguru.customviews.AhaImageView;
import com.brinovik.ahaguru.customviews.KatexView;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.general.PostUnsyncdData;
import com.brinovik.ahaguru.model.Answer;
import com.brinovik.ahaguru.model.AnswerSubmit;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.model.DailyStatistics;
import com.brinovik.ahaguru.model.GetMoreCommentsResponse;
import com.brinovik.ahaguru.model.Option;
import com.brinovik.ahaguru.model.PostLike;
import com.brinovik.ahaguru.model.Question;
import com.brinovik.ahaguru.model.QuestionMain;
import com.brinovik.ahaguru.model.QuestionMainNewFormat;
import com.brinovik.ahaguru.model.Solution;
import com.brinovik.ahaguru.model.SubmitAnswerResponse;
import com.brinovik.ahaguru.model.UserAnswerSubmit;
import com.brinovik.ahaguru.model.UserStatistics;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.github.clans.fab.FloatingActionButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Almost every view field is bound once in initializeVariables and then shown, hidden or filled by
 * setViewVisibilities and the result-panel methods, so initializeVariables must run before
 * anything else touches a view.
 */
public class QuestionDetailActivityFragment extends Fragment {

	/**
	 * Read once from a system property, with a built-in default host. Every relative image name in
	 * the content is appended to it, so xhdpi "q1.png" becomes this base followed by "q1.png".
	 */
	private static final String IMAGE_BASE_URL = System.getProperty("ahaguru.content_url", "https://content.example") + "/mobileapp_content/";

	private TextView textViewQn;
	private TextView prefixText;
	private TextView suffixText;
	private KatexView prefixTextKatex;
	private KatexView suffixTextKatex;
	private TextView solution_text;
	/**
	 * Option texts op1..op6 live in the list header. opA..opF are found in the root view next to
	 * the floating selection buttons.
	 */
	private TextView op1, op2, op3, op4, op5, op6;
	TextView opA, opB, opC, opD, opE, opF;
	private TextView label1, label2, label3, label4, label5, label6;
	private LinearLayout oldQuestionLayout;
	private LinearLayout answer_options_layout;
	private AhaImageView imageViewQn, imageViewAns, solution_image;
	private ListView listView;
	private Button submitButton = null;
	private Button video_solution;
	private LinearLayout answerOptionLayoutA, answerOptionLayoutB, answerOptionLayoutC,
			answerOptionLayoutD, answerOptionLayoutE, answerOptionLayoutF;
	private LinearLayout optionSelectionLayout;
	private RelativeLayout optionSelectionLayoutA, optionSelectionLayoutB, optionSelectionLayoutC,
			optionSelectionLayoutD, optionSelectionLayoutE, optionSelectionLayoutF;
	private LinearLayout scqAnswerLayout;
	private LinearLayout fillupAnswerLayout;
	private EditText fillupEdittext;
	private RelativeLayout submitLayout = null;
	private RelativeLayout detailsLayout = null;
	/**
	 * Floating buttons A to F. A click stores 1 to 6 in selectedAnswer and recolours the chosen
	 * button through selectAnswer.
	 */
	private FloatingActionButton optionA = null;
	private FloatingActionButton optionB = null;
	private FloatingActionButton optionC = null;
	private FloatingActionButton optionD = null;
	private FloatingActionButton optionE = null;
	private FloatingActionButton optionF = null;
	SharedPreferenceHelper sharedpreference = null;
	DatabaseHelper dbh = null;
	/**
	 * One JSONObject is reused for every analytics event. Keys put for one event remain in it when
	 * later events are tracked.
	 */
	private JSONObject props;
	
	/**
	 * Per-question status strings from shared preferences, indexed by index. updateStats writes
	 * "c" or "w" here, and onPause checks for "v" on slides.
	 */
	private String[] ansstate;

	/**
	 * 0 means no option chosen yet. The values 1 to 6 map to the letters A to F through oplist at
	 * position value minus one.
	 */
	private int selectedAnswer = 0;
	private TextView commentmsg;
	private TextView answeredcmt;
	private LinearLayout anslinlayout2;
	private LinearLayout anslinlayout3;
	private LinearLayout ansimglayout;
	RelativeLayout anslayout;
	private TextView solutionlable;
	private CommentsAdapter commentsAdapter;
	/**
	 * Result of the daily-statistics database write in updateStats. Only when it is true are the
	 * preference totals, the sync row and the server post produced.
	 */
	Boolean submituds = null;
	
	private KatexView op1_mathview;
	private KatexView op2_mathview;
	private KatexView op3_mathview;
	private KatexView op4_mathview;
	private KatexView op5_mathview;
	private KatexView op6_mathview;

	private TextView answered = null;
	private TextView comment = null;
	private TextView optionsLoader = null;

	/**
	 * Letters A to F in order. Position i holds the letter of the 1-based option i+1, so a correct
	 * answer of "3" is shown as "C".
	 */
	private ArrayList oplist = new ArrayList();
	private EditText commentText;
	private ImageView commentSendButton;
	/**
	 * Row id that add_AG_Sync returns for the queued answer. It is carried as approwid so that
	 * postAnswer's callbacks can update that same sync row.
	 */
	private long usersubmitid = 0;
	private Question question = null;
	/**
	 * Coin total (question coins plus lesson coins) taken just before updateStats adds this
	 * answer's score. It is handed to the treasure box screen.
	 */
	private long prevscore = 0;

	private TextView questionLike;
	private TextView allCommentsLabel;
	private TextView questionComment;
	private ImageView refreshButton;
	private List<CommentClass> commentsList;
	private ImageView tick_icon;
	private RelativeLayout commentsHeaderLayout;
	private LinearLayout questionContainer, solutionContainer;
	/**
	 * Stays -1 until setQuestionType accepts a value of 3 or less.
	 */
	private int questionType = -1;
	/**
	 * Trimmed correct answer, or "" when none is given. It is filled for every type except slides
	 * and feeds the "Correct Answer" labels.
	 */
	private String correct_answer;
	/**
	 * index addresses ansstate. total_ques seeds the missed-question count when the day's
	 * statistics row is created.
	 */
	int index, total_ques;
	private String videoid;
	/**
	 * A trimmed value of "1" sends the solution video to Common.startYouTubeActivity. Any other
	 * value, including null, opens WebPlayerActivity.
	 */
	private String videoMode;
	/**
	 * Date key used to read and write the daily statistics row.
	 */
	private String aftd_date;
	/**
	 * Host activity. It is cast to QuestionDetailActivity for MODE_QR and to MixpanelActivity for
	 * tracking, so the host must be both.
	 */
	private Context mContext;



	/**
	 * Closes the host activity. It is used when the question is closed for the day and when Cancel
	 * is pressed on the unsupported-type dialog.
	 */
	private void finishActivity(){
		((Activity) mContext).finish();
	}

	/**
	 * Views are bound before the arguments are read, because setViewVisibilities fills them. The
	 * type is set before setViewVisibilities, because it branches on questionType. A saved answer
	 * for a non-slide question opens the result panel straight away. Slides hide both the submit
	 * bar and the result panel, and unanswered questions keep the submit bar.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_question_detail_new, container, false);

		initializeVariables(rootView);

		Bundle args = getArguments();
		// Arguments the host must supply: the position, the question count, the question JSON and
		// the date key.
		index =  args.getInt("QUESTION_ID");
		total_ques =  args.getInt("total_ques");
		String qstn = args.getString("QUESTION_TEXT");
		aftd_date = args.getString("aftd_date");
		try {
			question = Question.fromJson(qstn);
		} catch (Exception e){

		}
		// The type arrives as a string, for example "3", and is parsed before the views are set
		// up.
		setQuestionType(Integer.parseInt(question.getQnType()));
		setViewVisibilities(question.getQuestionMain(), question.getQuestionMainNewFormat());
		if(question.getQuestionMainNewFormat()!=null){
			setAftdHeader(rootView, question.getQuestionMainNewFormat().getAuthor(), question.getQuestionMainNewFormat().getType(),
					question.getQuestionMainNewFormat().getSubject());
		}
		// Answer previously saved for this daily id, or null if the user has not answered yet.
		Answer answer = dbh.getUserResponse(question.getAftd_id());
		if(answer != null && questionType != 2) {
			loadSolutionLayout(answer);
		} else if(2 == questionType){
			hideSolutionLayout();
		}

		// The root view is tagged with the question id.
		rootView.setTag(question.getId());

		return rootView;
	}
	/**
	 * Binds views from two layouts. The root layout holds the submit bar, the selection buttons
	 * and the comment list. A separately inflated header holds the question, the options, the
	 * solution and the comment controls, and becomes the first row of the list. This method also
	 * creates the helpers and the A to F letter list.
	 */
	private void initializeVariables(View rootView) {
		mContext = getActivity();
		dbh = DatabaseHelper.getInstance(mContext);

		sharedpreference = new SharedPreferenceHelper(mContext);
		props = new JSONObject();

		// The order matters: oplist.get(n - 1) turns a 1-based option number into its letter.
		oplist.add("A");
		oplist.add("B");
		oplist.add("C");
		oplist.add("D");
		oplist.add("E");
		oplist.add("F");

		// Inflated without a parent. It is attached to the list only by addHeaderView below.
		View headerLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_question_detail_header, null);

		submitButton = (Button) rootView.findViewById(R.id.confirm_button);
		submitLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout_submit);
		detailsLayout = (RelativeLayout) headerLayout.findViewById(R.id.bottom_layout_details);
		commentsHeaderLayout = (RelativeLayout) headerLayout.findViewById(R.id.comments_header_layout);
		optionA = (FloatingActionButton) rootView.findViewById(R.id.option_a);
		optionB = (FloatingActionButton) rootView.findViewById(R.id.option_b);
		optionC = (FloatingActionButton) rootView.findViewById(R.id.option_c);
		optionD = (FloatingActionButton) rootView.findViewById(R.id.option_d);
		optionE = (FloatingActionButton) rootView.findViewById(R.id.option_e);
		optionF = (FloatingActionButton) rootView.findViewById(R.id.option_f);

		video_solution = (Button) headerLayout.findViewById(R.id.solution_video);

		label1 = (TextView) headerLayout.findViewById(R.id.options_label_1);
		label2 = (TextView) headerLayout.findViewById(R.id.options_label_2);
		label3 = (TextView) headerLayout.findViewById(R.id.options_label_3);
		label4 = (TextView) headerLayout.findViewById(R.id.options_label_4);
		label5 = (TextView) headerLayout.findViewById(R.id.options_label_5);
		label6 = (TextView) headerLayout.findViewById(R.id.options_label_6);

		allCommentsLabel = (TextView) headerLayout.findViewById(R.id.all_comments_label);

		commentText = (EditText) headerLayout.findViewById(R.id.comment_text);
		commentSendButton = (ImageView) headerLayout.findViewById(R.id.buttonSend);
		questionLike = (TextView) headerLayout.findViewById(R.id.question_likes);
		questionComment = (TextView) headerLayout.findViewById(R.id.question_comments);
		refreshButton = (ImageView) headerLayout.findViewById(R.id.refresh_comment);
		commentmsg = (TextView) headerLayout.findViewById(R.id.commentmsg);
		answeredcmt = (TextView) headerLayout.findViewById(R.id.answeredcmt);
		// First load of the status array. submitSCQ, submitFillupQuestion and onPause reload it
		// before they use it.
		ansstate = sharedpreference.get_USER_ANS_STATUS();




		oldQuestionLayout = (LinearLayout) headerLayout.findViewById(R.id.top_layout);
		textViewQn = (TextView) headerLayout.findViewById(R.id.question_text);
		questionContainer = (LinearLayout) headerLayout.findViewById(R.id.question_container);
		solutionContainer = (LinearLayout) headerLayout.findViewById(R.id.solution_container);
		imageViewQn = (AhaImageView) headerLayout.findViewById(R.id.question_image);
		imageViewAns = (AhaImageView) headerLayout.findViewById(R.id.answer_image);
		answer_options_layout = (LinearLayout) headerLayout.findViewById(R.id.answer_options_layout);
		ansimglayout = (LinearLayout) headerLayout.findViewById(R.id.answerimg_layout);
		anslayout = (RelativeLayout) headerLayout.findViewById(R.id.anslayout);
		optionsLoader = (TextView) headerLayout.findViewById(R.id.option_loader);
		Common.putDebugLog("optionsLoader:" + optionsLoader);
		op1 = (TextView) headerLayout.findViewById(R.id.op1);
		op2 = (TextView) headerLayout.findViewById(R.id.op2);
		op3 = (TextView) headerLayout.findViewById(R.id.op3);
		op4 = (TextView) headerLayout.findViewById(R.id.op4);
		op5 = (TextView) headerLayout.findViewById(R.id.op5);
		op6 = (TextView) headerLayout.findViewById(R.id.op6);
		opA = (TextView) rootView.findViewById(R.id.opA);
		opB = (TextView) rootView.findViewById(R.id.opB);
		opC = (TextView) rootView.findViewById(R.id.opC);
		opD = (TextView) rootView.findViewById(R.id.opD);
		opE = (TextView) rootView.findViewById(R.id.opE);
		opF = (TextView) rootView.findViewById(R.id.opF);

		op1_mathview = (KatexView) headerLayout.findViewById(R.id.op1_mathview);
		op2_mathview = (KatexView) headerLayout.findViewById(R.id.op2_mathview);
		op3_mathview = (KatexView) headerLayout.findViewById(R.id.op3_mathview);
		op4_mathview = (KatexView) headerLayout.findViewById(R.id.op4_mathview);
		op5_mathview = (KatexView) headerLayout.findViewById(R.id.op5_mathview);
		op6_mathview = (KatexView) headerLayout.findViewById(R.id.op6_mathview);

		optionSelectionLayoutA = (RelativeLayout) rootView.findViewById(R.id.op1_selection_layout);
		optionSelectionLayoutB = (RelativeLayout) rootView.findViewById(R.id.op2_selection_layout);
		optionSelectionLayoutC = (RelativeLayout) rootView.findViewById(R.id.op3_selection_layout);
		optionSelectionLayoutD = (RelativeLayout) rootView.findViewById(R.id.op4_selection_layout);
		optionSelectionLayoutE = (RelativeLayout) rootView.findViewById(R.id.op5_selection_layout);
		optionSelectionLayoutF = (RelativeLayout) rootView.findViewById(R.id.op6_selection_layout);

		answerOptionLayoutA = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout1);
		answerOptionLayoutB = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout2);
		answerOptionLayoutC = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout3);
		answerOptionLayoutD = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout4);
		answerOptionLayoutE = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout5);
		answerOptionLayoutF = (LinearLayout) headerLayout.findViewById(R.id.answer_option_layout6);
		solutionlable=(TextView)headerLayout.findViewById(R.id.label5);
		anslinlayout2=(LinearLayout)headerLayout.findViewById(R.id.anslinlayout2);
		anslinlayout3=(LinearLayout)headerLayout.findViewById(R.id.anslinlayout3);
		solution_image = (AhaImageView) headerLayout.findViewById(R.id.solution_image);
		solution_text = (TextView) headerLayout.findViewById(R.id.solution_text);
		tick_icon = (ImageView) headerLayout.findViewById(R.id.tick_icon);
		answered = (TextView) headerLayout.findViewById(R.id.answered);
		comment = (TextView) headerLayout.findViewById(R.id.comment);

		scqAnswerLayout = (LinearLayout) headerLayout.findViewById(R.id.answer_layout);
		optionSelectionLayout = (LinearLayout) rootView.findViewById(R.id.option_selection_layout);
		fillupAnswerLayout = (LinearLayout) headerLayout.findViewById(R.id.fillup_answer_layout);
		prefixText = (TextView) headerLayout.findViewById(R.id.prefix_text);
		suffixText = (TextView) headerLayout.findViewById(R.id.suffix_text);
		suffixTextKatex = (KatexView) headerLayout.findViewById(R.id.suffix_text_katex);
		prefixTextKatex = (KatexView) headerLayout.findViewById(R.id.prefix_text_katex);
		fillupEdittext = (EditText) headerLayout.findViewById(R.id.answer_edit);


		listView = (ListView) rootView.findViewById(R.id.comment_list);
		// The header is added before the adapter is set, which older ListView versions require.
		listView.addHeaderView(headerLayout);
		// The adapter gets the application context, not the activity.
		commentsAdapter = new CommentsAdapter(mContext.getApplicationContext(), R.layout.row_comment);

		listView.setAdapter(commentsAdapter);
		listView.setAdapter(commentsAdapter);


		// One shared listener serves all these views and tells them apart by id in onClick.
		Common.setOnClickListener(onClickListener, submitButton, optionA, optionB, optionC, optionD, optionE, optionF,
				video_solution, commentSendButton, refreshButton, questionLike);
		Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), solutionlable,submitButton, op1, op2, op3, op4, op5, op6,
				opA,opB,opC,opD,opE,opF, label1,label2,label3,label4,label5,label6, answeredcmt, answered, commentmsg,comment, solution_text,
				textViewQn, prefixText, suffixText, fillupEdittext, commentText, questionLike, questionComment, optionsLoader);

		Common.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), allCommentsLabel);

		// The video button gets its typeface directly, separately from the setFontStyle calls
		// above.
		Typeface tf=Typeface.createFromAsset(mContext.getAssets(),
				"fonts/OpenSans-Semibold.ttf");
		video_solution.setTypeface(tf);
	}

	/**
	 * Fills the subject, type and author strip, which sits in the root view. The strip is hidden
	 * when all three values are empty. Three author values, matched ignoring case, show the logo
	 * drawable in place of text; any other author is shown as text. A null author only clears the
	 * text.
	 */
	private void setAftdHeader(View rootView, String author, String type, String subject) {
		RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.aftd_header_layout);
		TextView aftd_subject = (TextView) rootView.findViewById(R.id.aftd_subject);
		TextView aftd_type = (TextView) rootView.findViewById(R.id.aftd_type);
		TextView aftd_author_text = (TextView) rootView.findViewById(R.id.aftd_author_text);
		ImageView aftd_author_logo = (ImageView) rootView.findViewById(R.id.aftd_author_logo);

		Common.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), aftd_subject);
		Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), aftd_type, aftd_author_text);


		// Any one non-empty value is enough to show the strip; the other two are then shown blank.
		if(Common.isNonEmpty(author) || Common.isNonEmpty(type) || Common.isNonEmpty(subject)){
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			headerLayout.setVisibility(View.GONE);
			return;
		}

		if(subject != null ){
			aftd_subject.setText(subject + "");
		} else {
			aftd_subject.setText("");
		}

		if(type != null ){
			aftd_type.setText(type + "");
		} else {
			aftd_type.setText("");
		}

		if(author != null ){
			if(author.equalsIgnoreCase("elf")){
				aftd_author_logo.setVisibility(View.VISIBLE);
				aftd_author_text.setVisibility(View.GONE);
				aftd_author_logo.setImageResource(R.drawable.logo);
			} else if(author.equalsIgnoreCase("aidindia")){
				aftd_author_logo.setVisibility(View.VISIBLE);
				aftd_author_text.setVisibility(View.GONE);
				aftd_author_logo.setImageResource(R.drawable.logo);
			}else if(author.equalsIgnoreCase("ahaguru")){
				aftd_author_logo.setVisibility(View.VISIBLE);
				aftd_author_text.setVisibility(View.GONE);
				aftd_author_logo.setImageResource(R.drawable.logo);
			} else {
				aftd_author_logo.setVisibility(View.GONE);
				aftd_author_text.setVisibility(View.VISIBLE);
				aftd_author_text.setText(author);
			}
		} else {
			aftd_author_text.setText("");
		}
	}

	/**
	 * A type above 3 opens the non-cancelable update dialog and leaves questionType at -1. For
	 * example, 4 shows the dialog, and its Cancel button closes the screen.
	 */
	private void setQuestionType(int questionType) {
		if(questionType > 3) {
			showAlert(true);
		} else {
			this.questionType = questionType;
		}
	}
	/**
	 * Passing true makes the dialog non-cancelable, and its Cancel button closes the activity.
	 * Passing false, as for an unknown content element, lets the user dismiss it and stay. Update
	 * first tries the store app's market URI and falls back to the web store page when no app
	 * handles it.
	 */
	private void showAlert(final boolean isAftdNotSupported) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		alertDialogBuilder.setMessage("New version is available on PlayStore. Please update.")
				.setCancelable(isAftdNotSupported ? false : true).setPositiveButton("Update",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								String appName = mContext.getPackageName();
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id="
													+ appName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id="
													+ appName)));
								}
							}
						});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int id) {
						if(isAftdNotSupported){
							finishActivity();
						}
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Builds the screen in this order: the correct answer, the input area for the type, the
	 * question text or content elements, the question image, the options (single choice only), the
	 * solution and its video, and last the comments loaded from the database. Each part reads from
	 * the old or the new format according to whether questionMainNewFormat is null.
	 */
	private void setViewVisibilities(QuestionMain questionMain, QuestionMainNewFormat questionMainNewFormat) {

		// Slides have no correct answer, so correct_answer is left unset for them.
		if(questionType != 2) {
			if (null == questionMainNewFormat) {
				if (Common.isNonEmpty(questionMain.getQuestionText().getCorrectAnswer())) {
					correct_answer = questionMain.getQuestionText().getCorrectAnswer().trim();
				} else {
					correct_answer = "";
				}
			} else if (Common.isNonEmpty(questionMainNewFormat.getQuestionTextNewFormat().getCorrectAnswer())) {
				correct_answer = questionMainNewFormat.getQuestionTextNewFormat().getCorrectAnswer().trim();
			} else {
				correct_answer = "";
			}
		}

		Common.putDebugLog("index+questionType:"+index+":"+questionType);
		if(this.questionType == 1){
			scqAnswerLayout.setVisibility(View.VISIBLE);
			optionSelectionLayout.setVisibility(View.VISIBLE);
			if(null == questionMainNewFormat) {
				setOptionSelectionLayout(4);
			} else{
				// A stored option count of 0 is treated as 4. A count of 3 hides rows D, E and F.
				setOptionSelectionLayout(questionMainNewFormat.getQuestionTextNewFormat().getNoOfOption() == 0 ? 4 : questionMainNewFormat.getQuestionTextNewFormat().getNoOfOption());
			}
			fillupAnswerLayout.setVisibility(View.GONE);
			submitButton.setText("CONFIRM");
			submitButton.setVisibility(View.VISIBLE);
		} else if(this.questionType == 3){
			scqAnswerLayout.setVisibility(View.GONE);
			optionSelectionLayout.setVisibility(View.GONE);
			fillupAnswerLayout.setVisibility(View.VISIBLE);
			setPrefixSuffix(questionMain, questionMainNewFormat);
			submitButton.setText("CONFIRM");
			submitButton.setVisibility(View.VISIBLE);
		} else if(this.questionType == 2){
			scqAnswerLayout.setVisibility(View.GONE);
			optionSelectionLayout.setVisibility(View.GONE);
			fillupAnswerLayout.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		}

		if(null == questionMainNewFormat) {
			// In the old format an empty question text hides the text view. Any other text is
			// rendered as HTML.
			if(!"".equals(questionMain.getQuestionText().getText())){
				textViewQn.setText(Html.fromHtml(questionMain.getQuestionText().getText()));
			} else {
				textViewQn.setVisibility(View.GONE);
			}

		} else {
			ArrayList<ContentElement> content_array = questionMainNewFormat.getQuestionTextNewFormat().getContent_array();
			// The new format hides the old fixed question layout and appends one view per content
			// element to questionContainer.
			textViewQn.setVisibility(View.GONE);
			oldQuestionLayout.setVisibility(View.GONE);
			renderContentElements(content_array, questionContainer);
		}


		String image = getQuestionImage(questionMain, questionMainNewFormat);
		String xhdpi = getQuestionXhdpi(questionMain, questionMainNewFormat);

		// The view gets the xhdpi URL when it exists, while loadImage picks the file by screen
		// density.
		if(Common.isNonEmpty(image)||Common.isNonEmpty(xhdpi)) {
			imageViewQn.setUrl(getValidImageURL(image, xhdpi), false);
			loadImage(mContext, image, xhdpi, imageViewQn, R.drawable.loading);
			imageViewQn.setVisibility(View.VISIBLE);
		} else {
			imageViewQn.setVisibility(View.GONE);
		}

		if (this.questionType == 1) {

			ArrayList<Option> options_for_scq = getOptionsForSCQ(questionMain, questionMainNewFormat);

			String answerImg;
			String answerxhpi;

			// The options image comes from getAnswerImage in the old format and from
			// getAnswerFormat in the new one.
			if (null == questionMainNewFormat) {
				answerImg = questionMain.getAnswerImage().getImage();
				answerxhpi = questionMain.getAnswerImage().getXhpi();
			} else {
				answerImg = questionMainNewFormat.getAnswerFormat().getImage();
				answerxhpi = questionMainNewFormat.getAnswerFormat().getXhpi();
			}

			Common.putDebugLog("option image: " + answerImg + ":" + answerxhpi);

			// When the options exist as an image, that image replaces the text option rows.
			if (Common.isNonEmpty(answerImg) || Common.isNonEmpty(answerxhpi)) {
				Common.putDebugLog("GroupCommon.isNonEmpty(image) || GroupCommon.isNonEmpty(xhdpi): "+Common.isNonEmpty(answerImg)+":"+ Common.isNonEmpty(answerxhpi));
				ansimglayout.setVisibility(View.VISIBLE);
				answer_options_layout.setVisibility(View.GONE);
				imageViewAns.setUrl(getValidImageURL(answerImg, answerxhpi), false);
				loadImage(mContext, answerImg, answerxhpi, imageViewAns, R.drawable.loading);
			} else {
				answer_options_layout.setVisibility(View.VISIBLE);
				ansimglayout.setVisibility(View.GONE);
				// KaTeX options are used only for the new format with uses_katex set. Otherwise
				// the option texts are rendered as HTML.
				if (null != questionMainNewFormat && questionMainNewFormat != null && questionMainNewFormat.getAnswerFormat().getUses_katex()) {
					renderKatexOptions(options_for_scq);
				} else {

					// Only the first six options have views. Any further entries are ignored.
					for (int i = 0; i < options_for_scq.size(); i++) {
						if (i == 0) {
							op1.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
						if (i == 1) {
							op2.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
						if (i == 2) {
							op3.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
						if (i == 3) {
							op4.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
						if (i == 4) {
							op5.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
						if (i == 5) {
							op6.setText(Html.fromHtml(options_for_scq.get(i).getText()));
						}
					}
				}
			}

		}

		if(this.questionType != 2) {
			if (null == questionMainNewFormat) {
				Solution solution = questionMain.getSolution();
				// Old-format solution has four cases: text and image, image only, text only, or
				// nothing. In the last case the solution label is hidden as well.
				if (Common.isNonEmpty(solution.getText()) && (Common.isNonEmpty(solution.getImage())||Common.isNonEmpty(solution.getXhpi()))) {
					solution_text.setVisibility(View.VISIBLE);
					solution_image.setVisibility(View.VISIBLE);
					solution_text.setText(Html.fromHtml(solution.getText()));
					solution_image.setUrl(getValidImageURL(solution.getImage(),solution.getXhpi()), false);
					loadImage(mContext,solution.getImage(),solution.getXhpi(), solution_image, R.drawable.loading);
				} else if (Common.isNonEmpty(solution.getImage()) || Common.isNonEmpty(solution.getXhpi())) {
					solution_text.setVisibility(View.GONE);
					solution_image.setVisibility(View.VISIBLE);
					solution_image.setUrl(getValidImageURL(solution.getImage(),solution.getXhpi()), false);
					loadImage(mContext,solution.getImage(),solution.getXhpi(), solution_image, R.drawable.loading);
				} else if (Common.isNonEmpty(solution.getText())){
					solution_text.setVisibility(View.VISIBLE);
					solution_image.setVisibility(View.GONE);
					solution_text.setText(Html.fromHtml(solution.getText()));
				}else{
					solution_text.setVisibility(View.GONE);
					solution_image.setVisibility(View.GONE);
					solutionlable.setVisibility(View.GONE);
				}

				// The video button is shown only when a video is given. Its id is taken from the
				// stored video value.
				if (Common.isNonEmpty(questionMain.getSolution().getVideo())) {
					video_solution.setVisibility(View.VISIBLE);
					videoid = Common.extractYoutubeId(questionMain.getSolution().getVideo());
					videoMode = questionMain.getSolution().getVideoMode();
				}
			} else {
				solution_text.setVisibility(View.GONE);
				solution_image.setVisibility(View.GONE);
				ArrayList<ContentElement> solution_content_array = questionMainNewFormat.getSolutionNewFormat().getSolution_content_array();
				// In the new format, a null or empty solution element list hides the solution
				// label. Otherwise the elements are rendered into solutionContainer.
				if (solution_content_array == null || (solution_content_array != null && solution_content_array.size() == 0)) {
					solutionlable.setVisibility(View.GONE);
				} else {
					renderContentElements(solution_content_array, solutionContainer);
				}
				if (Common.isNonEmpty(question.getQuestionMainNewFormat().getSolutionNewFormat().getVideo())) {
					video_solution.setVisibility(View.VISIBLE);
					videoid = Common.extractYoutubeId(question.getQuestionMainNewFormat().getSolutionNewFormat().getVideo());
					Common.putDebugLog("video URL:" + question.getQuestionMainNewFormat().getSolutionNewFormat().getVideo() + "--videoid:" + videoid);
					// In the new format the video mode is read from the question-text part, not
					// from the solution part.
					videoMode = question.getQuestionMainNewFormat().getQuestionTextNewFormat().getVideo_mode();
				}
			}
		}
		// The comments are only loaded here. showComments displays them later.
		commentsList = dbh.get_comments_for_aftd(question.getAftd_id());
		Common.putDebugLog("size - "+ commentsList.size());
	}


	/**
	 * Prefers xhdpi, then image, otherwise returns null. For example, image "a.png" with an empty
	 * xhdpi gives the base URL followed by "a.png".
	 */
	private String getValidImageURL(String image, String xhdpi) {
		if(Common.isNonEmpty(xhdpi)){
			return IMAGE_BASE_URL+xhdpi;
		} else if(Common.isNonEmpty(image)){
			return IMAGE_BASE_URL+image;
		}
		return null;
	}

	/**
	 * Hides the option rows, then each renderEachKatexOption call shows them again. They stay
	 * hidden only when the list is empty. List positions 0 to 5 map to option views 1 to 6.
	 */
	private void renderKatexOptions(ArrayList<Option> options_for_scq) {

		answer_options_layout.setVisibility(View.GONE);
		for (int i = 0; i < options_for_scq.size(); i++) {
			if (i == 0) {
				renderEachKatexOption(label1, op1, op1_mathview, options_for_scq.get(i).getText());
			}
			if (i == 1) {
				renderEachKatexOption(label2, op2, op2_mathview, options_for_scq.get(i).getText());
			}
			if (i == 2) {
				renderEachKatexOption(label3, op3, op3_mathview, options_for_scq.get(i).getText());
			}
			if (i == 3) {
				renderEachKatexOption(label4, op4, op4_mathview, options_for_scq.get(i).getText());
			}
			if (i == 4) {
				renderEachKatexOption(label5, op5, op5_mathview, options_for_scq.get(i).getText());
			}
			if (i == 5) {
				renderEachKatexOption(label6, op6, op6_mathview, options_for_scq.get(i).getText());
			}
		}
	}

	/**
	 * The parameters share names with the option fields. The label is shown, the plain TextView is
	 * hidden and the text goes to the math view.
	 */
	private void renderEachKatexOption(TextView label1, TextView op1, KatexView op1_mathview, String text) {

		answer_options_layout.setVisibility(View.VISIBLE);
		label1.setVisibility(View.VISIBLE);
		op1.setVisibility(View.GONE);
		op1_mathview.setDisplayText(text);
	}


	/**
	 * Fills the text before and after the fill-in box. The old format is always HTML, while the
	 * new format uses KaTeX or HTML according to uses_katex. A null prefix or suffix leaves those
	 * views as the layout defines them. Any exception is only printed, so a missing answer-format
	 * part does not stop the rest of the screen from building.
	 */
	private void setPrefixSuffix(QuestionMain questionMain, QuestionMainNewFormat questionMainNewFormat) {
		try {
			if (null == questionMainNewFormat) {
				if (questionMain.getAnswerImage().getPrefix() != null) {
					prefixText.setVisibility(View.VISIBLE);
					prefixText.setText(Html.fromHtml(questionMain.getAnswerImage().getPrefix()));
				}
			} else {
				if (questionMainNewFormat.getAnswerFormat().getPrefix() != null) {
					if (questionMainNewFormat.getAnswerFormat().getUses_katex()) {
						prefixText.setVisibility(View.GONE);
						prefixTextKatex.setVisibility(View.VISIBLE);
						prefixTextKatex.setDisplayText(questionMainNewFormat.getAnswerFormat().getPrefix());
					} else {
						prefixText.setVisibility(View.VISIBLE);
						prefixTextKatex.setVisibility(View.GONE);
						prefixText.setText(Html.fromHtml(questionMainNewFormat.getAnswerFormat().getPrefix()));
					}

				}
			}

			if (null == questionMainNewFormat) {
				if (questionMain.getAnswerImage().getSuffix() != null) {
					suffixText.setVisibility(View.VISIBLE);
					suffixText.setText(Html.fromHtml(questionMain.getAnswerImage().getSuffix()));
				}
			} else {
				if (questionMainNewFormat.getAnswerFormat().getSuffix() != null) {
					if (questionMainNewFormat.getAnswerFormat().getUses_katex()) {
						suffixText.setVisibility(View.GONE);
						suffixTextKatex.setVisibility(View.VISIBLE);
						suffixTextKatex.setDisplayText(questionMainNewFormat.getAnswerFormat().getSuffix());
					} else {
						suffixText.setVisibility(View.VISIBLE);
						suffixTextKatex.setVisibility(View.GONE);
						suffixText.setText(Html.fromHtml(questionMainNewFormat.getAnswerFormat().getSuffix()));
					}

				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Question image name from whichever format is present.
	 */
	private String getQuestionImage(QuestionMain questionMain, QuestionMainNewFormat questionMainNewFormat) {
		if(null == questionMainNewFormat) {
			return questionMain.getQuestionText().getImage();
		} else {
			return questionMainNewFormat.getQuestionTextNewFormat().getImage();
		}
	}

	/**
	 * The old format reads getXhpi and the new format reads getXhdpi.
	 */
	private String getQuestionXhdpi(QuestionMain questionMain, QuestionMainNewFormat questionMainNewFormat) {
		if(null == questionMainNewFormat) {
			return questionMain.getQuestionText().getXhpi();
		} else {
			return questionMainNewFormat.getQuestionTextNewFormat().getXhdpi();
		}
	}

	/**
	 * Option list from whichever format is present. The caller sends it to HTML or KaTeX
	 * rendering.
	 */
	private ArrayList<Option> getOptionsForSCQ(QuestionMain questionMain, QuestionMainNewFormat questionMainNewFormat) {
		if(null == questionMainNewFormat) {
			return questionMain.getOption();
		} else {
			return questionMainNewFormat.getOption();
		}
	}

	/**
	 * Appends one view per element, in list order. Types 1 and 5 are HTML text and 2 is an image
	 * path. Type 3 is a video thumbnail and 4 is KaTeX. Type 10 adds nothing. Any other type adds
	 * a broken-image view and opens the cancelable update dialog. Both callers run only for the
	 * new format, which the video case depends on.
	 */
	private void renderContentElements(ArrayList<ContentElement> content_array, LinearLayout linearLayout) {
		for(int i = 0; i < content_array.size(); i++){
			ContentElement currContent = content_array.get(i);
			Common.putDebugLog("currContent.getContent_text():"+currContent.getContent_type()+":"+currContent.getContent()+":"+currContent.toString());
			switch (currContent.getContent_type()){
				case 1: TextView textView = addTextView(linearLayout);
					Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), textView);
					if(currContent.getContent() != null) {
						textView.setText(Html.fromHtml(currContent.getContent()));
					}
					break;
				case 5: TextView customTextView = addTextView(linearLayout);
					Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), customTextView);
					if(currContent.getContent() != null) {
						customTextView.setText(Html.fromHtml(currContent.getContent()));
					}
					break;
				case 2:
					AhaImageView imageView = addImageView(linearLayout);
					// Each image gets a transition name from its position, such as "image_2".
					ViewCompat.setTransitionName(imageView, "image_"+i);
					imageView.setUrl(IMAGE_BASE_URL+currContent.getContent(), false);
					// The same path is passed as both image and xhdpi, so density makes no
					// difference here.
					loadImage(mContext,currContent.getContent(),currContent.getContent(), imageView, R.drawable.loading);
					break;
				case 10:
					// known type that adds no view
					break;
				case 3:
					final String videoId = Common.extractYoutubeId(currContent.getContent());
					// Each video element overwrites videoMode with the question-text mode.
					videoMode = question.getQuestionMainNewFormat().getQuestionTextNewFormat().getVideo_mode();
					ImageView videoThumbnail = addVideoThumbnailView(linearLayout, videoId);
					// Builds the thumbnail URL from a host property (with a default host), then
					// /vi/, the id and /mqdefault.jpg. The logo is the placeholder.
					loadImageURL(mContext,System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/"+videoId+"/mqdefault.jpg", System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/"+videoId+"/mqdefault.jpg", videoThumbnail, R.drawable.logo);
					break;
				case 4:
					KatexView katexView = addKatexView(linearLayout);
					katexView.setDisplayText(currContent.getContent());
					break;

				default: addBrokenView(linearLayout);
						showAlert(false);
					Common.putDebugLog("Unsupported custom type");
					break;
			}
		}
	}

	/**
	 * Screens of density 1.5 or lower prefer the image file, and denser screens prefer xhdpi.
	 * Either falls back to the other and then prefixes the base URL. For example, at density 2.0
	 * with both set, the xhdpi file is loaded. Nothing is loaded when both are empty.
	 */
	public void loadImage(Context context, String image, String xhdpi, ImageView imageView, int drawable) {
		float density = getResources().getDisplayMetrics().density;

		if(density <= 1.5){
			if(Common.isNonEmpty(image)){
				Common.displayimage(context, IMAGE_BASE_URL + image, imageView, drawable);
			} else if(Common.isNonEmpty(xhdpi)){
				Common.displayimage(context, IMAGE_BASE_URL + xhdpi, imageView, drawable);
			}
		}else {
			if(Common.isNonEmpty(xhdpi)){
				Common.displayimage(context, IMAGE_BASE_URL + xhdpi, imageView, drawable);
			}  else if(Common.isNonEmpty(image)){
				Common.displayimage(context, IMAGE_BASE_URL + image, imageView, drawable);
			}
		}
	}

	/**
	 * Uses the same density rule as loadImage but takes complete URLs, so no base URL is added.
	 */
	public void loadImageURL(Context context, String image, String xhdpi, ImageView imageView, int drawable) {
		float density = getResources().getDisplayMetrics().density;
		if(density <= 1.5){
			if(Common.isNonEmpty(image)){
				Common.displayimage(context, image, imageView, drawable);
			} else if(Common.isNonEmpty(xhdpi)){
				Common.displayimage(context, xhdpi, imageView, drawable);
			}
		}else {
			if(Common.isNonEmpty(xhdpi)){
				Common.displayimage(context, xhdpi, imageView, drawable);
			}  else if(Common.isNonEmpty(image)){
				Common.displayimage(context, image, imageView, drawable);
			}
		}
	}

	/**
	 * Every click first passes the closed-for-the-day check. Only then is it routed by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The AFTD is closed once the home launch date is set and differs from the last launch
			// date. The screen then closes and the click is not handled.
			if (!sharedpreference.get_HOME_LAST_LAUNCH_DATE().equals("NO_PREF") && !(sharedpreference.get_LAST_LAUNCH_DATE().equals
					(sharedpreference.get_HOME_LAST_LAUNCH_DATE()))) {
				Common.putDebugLog("This AFTD is closed. Try today's AFTD." + sharedpreference.get_LAST_LAUNCH_DATE() + ":vs:" + sharedpreference.get_HOME_LAST_LAUNCH_DATE());
				Common.showToast(mContext, "This AFTD is closed. Try today's AFTD.");
				finishActivity();
				return;
			}

			switch (v.getId()) {
				case R.id.confirm_button:
					submitAnswer(questionType);
					break;
				case R.id.option_a:
					// Options are numbered from 1. A to F become 1 to 6, matching the 1-based
					// correct answer in the question.
					selectedAnswer=1;
					selectAnswer(optionA);
					break;
				case R.id.option_b:
					selectedAnswer=2;
					selectAnswer(optionB);
					break;
				case R.id.option_c:
					selectedAnswer=3;
					selectAnswer(optionC);
					break;
				case R.id.option_d:
					selectedAnswer=4;
					selectAnswer(optionD);
					break;
				case R.id.option_e:
					selectedAnswer=5;
					selectAnswer(optionE);
					break;
				case R.id.option_f:
					selectedAnswer=6;
					selectAnswer(optionF);
					break;
				case R.id.solution_video:
					startYouTubeActivity();
					break;
				case R.id.question_likes:
					// A like is accepted once per daily id. The local count is raised and shown at
					// once, and then addQuestionLike queues it for the server.
					if (!sharedpreference.get_AFTD_IS_LIKED_BY_ME(question.getAftd_id())) {
						questionLike.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_enabled, 0, 0, 0);
						sharedpreference.set_AFTD_LIKECOUNT(question.getAftd_id(), sharedpreference.get_AFTD_LIKECOUNT(question.getAftd_id()) + 1);
						questionLike.setText(sharedpreference.get_AFTD_LIKECOUNT(question.getAftd_id()) + " Likes");
						try {
							props.put("Question id",question.getId());
							props.put("AFTD id",question.getAftd_id());
							props.put("Like count(after like)", sharedpreference.get_AFTD_LIKECOUNT(question.getAftd_id()));
							props.put("User id",sharedpreference.get_USER_ID());
							((MixpanelActivity) mContext).track("Question Liked", props);

						} catch (JSONException e) {
							Log.d("MYAPP", "Unable to add properties to JSONObject", e);
						}
						// -1 as the comment server id marks this as a like on the question itself.
						addQuestionLike(question.getAftd_id(), -1, Integer.parseInt(question.getId()));

					}
					break;
				case R.id.buttonSend:
					// Blank or whitespace-only text is rejected. Otherwise the trimmed text is
					// tracked and then saved.
					if (!commentText.getText().toString().trim().equals("")) {
						try {
							props.put("Question id", question.getId());
							props.put("AFTD id", question.getAftd_id());
							props.put("User id", sharedpreference.get_USER_ID());
							props.put("Comment text", commentText.getText().toString().trim());
							((MixpanelActivity) mContext).track("Posting comment", props);
						} catch (JSONException e) {
							Log.d("MYAPP", "Unable to add properties to JSONObject", e);
						}
						onSubmitComment(commentText.getText().toString().trim());

					} else {
						Common.showError(mContext, "Please enter your comments");
					}
					break;
				case R.id.refresh_comment:
					// The refresh event is tracked whether or not the device is online. It records
					// the comment count from before the refresh.
					if (Common.isConnected(mContext)) {
						getCommentOrLikeFromServer(question.getAftd_id(), false);
					} else {
						Common.showToast(mContext, "You are not connected to internet");
					}
					try {
						props.put("Question id", question.getId());
						props.put("AFTD id", question.getAftd_id());
						props.put("Comment count(before refresh)", sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()));
						props.put("User id", sharedpreference.get_USER_ID());
						((MixpanelActivity) mContext).track("Comment Refresh", props);
					} catch (JSONException e) {
						Log.d("MYAPP", "Unable to add properties to JSONObject", e);
					}

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Resets all six buttons to the primary colour first, so only one option is ever highlighted.
	 * Hiding without animation and then showing with animation replays the pop in the new colour.
	 */
	private void selectAnswer(FloatingActionButton button){
		unSelectAnswers(optionA,optionB,optionC,optionD,optionE,optionF);

		button.hide(false);
		button.setColorNormal(mContext.getResources().getColor(R.color.answer_selection));
		button.show(true);
	}

	/**
	 * The checks cascade downward. A count of 3 hides F, E and D, and a count of 2 also hides C. A
	 * and B always stay, and 6 or more hides nothing. Each hidden option loses both its selection
	 * button and its header row.
	 */
	private void setOptionSelectionLayout(int numberOfOptions){

		if(numberOfOptions <= 5 ) {
			optionSelectionLayoutF.setVisibility(View.GONE);
			answerOptionLayoutF.setVisibility(View.GONE);
		}
		if(numberOfOptions <= 4) {
			optionSelectionLayoutE.setVisibility(View.GONE);
			answerOptionLayoutE.setVisibility(View.GONE);
		}
		if(numberOfOptions <= 3) {
			optionSelectionLayoutD.setVisibility(View.GONE);
			answerOptionLayoutD.setVisibility(View.GONE);
		}
		if(numberOfOptions <= 2) {
			optionSelectionLayoutC.setVisibility(View.GONE);
			answerOptionLayoutC.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives every given button the primary colour again.
	 */
	private void unSelectAnswers(FloatingActionButton... buttons){
		for(FloatingActionButton button:buttons){
			button.setColorNormal(mContext.getResources().getColor(R.color.primary));
		}
	}

	/**
	 * Saves one graded answer. The stored answer is the letter for single choice, the typed text
	 * for fill-in and "OK" for slides. The day's statistics row is then updated or created. Only
	 * if that write succeeds are the status array and lifetime totals updated, a "user_submit"
	 * sync row queued and, when online, posted. The analytics event is sent either way.
	 */
	private void updateStats(int answerIndex, String answerStr, boolean isAnsweredCorrect, long score, String answermsg) throws IOException {
		Answer answer = new Answer();
		answer.setAftdId(question.getAftd_id());
		if(questionType == 1) {
			// Callers pass 1 to 6 here for single choice, so the index is shifted to 0-based.
			answer.setAnswer((String) oplist.get(answerIndex - 1));
		} else if(questionType == 3){
			answer.setAnswer(answerStr);
		} else if(questionType == 2){
			answer.setAnswer("OK");
		}

		answer.setScore(score);
		answer.setUserId(sharedpreference.get_USER_ID());
		ArrayList<Answer> answerArray = new ArrayList<Answer>();
		answerArray.add(answer);

		DailyStatistics dailyStatistics = new DailyStatistics();

		long attempts = 0; int failure = 0;
		int success;

		// A wrong answer counts one failure. success is set from the same flag in each branch
		// below.
		if (isAnsweredCorrect == false) {
			failure = 1;
		}

		dailyStatistics.setAnswerSubmit(answerArray);
		DailyStatistics existingDailyStatistics = dbh.getDaiilyStatistics(aftd_date);
		// With an existing row, missed goes down by one and attempted goes up by one. For example,
		// with total_ques 5, the first answer creates missed 4, attempted 1, and the second gives
		// missed 3, attempted 2. Coins accumulate by the score.
		if (existingDailyStatistics != null) {
			attempts = existingDailyStatistics.getQuestionMissed() - 1;
			success = (isAnsweredCorrect) ? 1 : 0;
			long totalCoins = existingDailyStatistics.getUdsTotalCoins() + score;
			dailyStatistics.setUdsDate(aftd_date);
			dailyStatistics.setUserId(sharedpreference.get_USER_ID());
			dailyStatistics.setSuccessfulAttempts(existingDailyStatistics.getSuccessfulAttempts() + success);
			dailyStatistics.setFailureAttempts(existingDailyStatistics.getFailureAttempts() + failure);
			dailyStatistics.setUdsTotalCoins(totalCoins);
			dailyStatistics.setQuestionMissed(attempts);
			dailyStatistics.setQuestionAttempted(existingDailyStatistics.getQuestionAttempted() + 1);
			submituds = dbh.update_dailystat(dailyStatistics);
			Common.putDebugLog("submituds-2: "+ submituds);
		} else {
			attempts = total_ques - 1;
			success = (isAnsweredCorrect) ? 1 : 0;

			dailyStatistics.setUdsDate(aftd_date);
			dailyStatistics.setUserId(sharedpreference.get_USER_ID());
			dailyStatistics.setSuccessfulAttempts(success);
			dailyStatistics.setFailureAttempts(failure);
			dailyStatistics.setUdsTotalCoins(score);
			dailyStatistics.setQuestionMissed(attempts);
			dailyStatistics.setQuestionAttempted(1);
			submituds = dbh.submit_answer(dailyStatistics);
			Common.putDebugLog("submituds-1: " + submituds);
		}

		UserStatistics userStatistics = new UserStatistics();

		if (submituds) {
			// The "c" or "w" mark is stored at this question's position and written back to
			// preferences.
			ansstate[index] = ""+answermsg;
			sharedpreference.set_USER_ANS_STATUS(ansstate);
			// Lifetime coins, attempts, successes and failures are kept in preferences. The user
			// statistics sent to the server are read back from them.
			long coins = sharedpreference.get_USER_STAT_TOTAL_COINS() + score;
			sharedpreference.set_USER_STAT_TOTAL_COINS(coins);
			sharedpreference.set_USER_STAT_TOTAL_ATTEMPTS(sharedpreference.get_USER_STAT_TOTAL_ATTEMPTS() + 1);
			success = (isAnsweredCorrect) ? 1 : 0;
			sharedpreference.set_USER_STAT_TOTAL_SUCCESS(sharedpreference.get_USER_STAT_TOTAL_SUCCESS() +success);
			sharedpreference.set_USER_STAT_TOTAL_FAILURE(sharedpreference.get_USER_STAT_TOTAL_FAILURE() +failure);

			userStatistics.setUser_id(sharedpreference.get_USER_ID());
			userStatistics.setTotal_coins(coins);
			userStatistics.setTotal_failure_attempts(sharedpreference.get_USER_STAT_TOTAL_FAILURE());
			userStatistics.setTotal_question_attempted(sharedpreference.get_USER_STAT_TOTAL_ATTEMPTS());
			userStatistics.setTotal_successful_attempts(sharedpreference.get_USER_STAT_TOTAL_SUCCESS());

			AnswerSubmit answerSubmit = new AnswerSubmit();
			UserAnswerSubmit userAnswerSubmit = new UserAnswerSubmit();

			ArrayList<DailyStatistics> dailyStatisticsArrayList = new ArrayList<DailyStatistics>();
			dailyStatisticsArrayList.add(dailyStatistics);

			userAnswerSubmit.setStatistics(userStatistics);
			userAnswerSubmit.setDailyStatistics(dailyStatisticsArrayList);
			answerSubmit.setUser(userAnswerSubmit);

			// The queued JSON is serialised before the row id exists. Only the object posted below
			// carries approwid, which postAnswer's callbacks use to update the row.
			usersubmitid = dbh.add_AG_Sync("user_submit", answerSubmit.toJson(), "");
			userAnswerSubmit.setApprowid(usersubmitid);
			answerSubmit.setUser(userAnswerSubmit);


			// Offline answers stay only in the sync queue.
			if (Common.isConnected(mContext)) {
				postAnswer(sharedpreference.get_USER_TOKEN(), answerSubmit);
			}
		}

		try {
			props.put("Question id",question.getId());
			props.put("QuestionType",questionType);
			props.put("SCQ_Answer",answerIndex);
			props.put("Fillup_Answer",answerStr);
			props.put("answered correct",isAnsweredCorrect);
			((MixpanelActivity) mContext).track("Question Answered", props);
		} catch (JSONException e) {
			Log.d("MYAPP", "Unable to add properties to JSONObject", e);
		}

	}



	/**
	 * Single choice needs a selected option and fill-in needs non-blank text. Slides submit with
	 * no input. Other types do nothing.
	 */
	private void submitAnswer(int questionType) {
		switch (questionType) {
			case 1:

				if (selectedAnswer == 0) {
					Common.showError(mContext, "Please select any option to confirm");
				} else {
					try {
							submitSCQ(selectedAnswer);							
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				try {
					Common.putDebugLog("Submitting slide..3");
					submitSlide();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				if (fillupEdittext.getText().toString().trim().equals("")) {
					Common.showError(mContext, "Please enter a valid answer");
				} else {
					try {
						submitFillupQuestion(fillupEdittext.getText().toString().trim());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Compares the 1-based selection with the stored correct number. Outside QR mode, the coin
	 * total is captured before updateStats adds to it. A correct answer saves the question mark as
	 * its score with status "c"; a wrong one saves 0 with "w". In QR mode only the result is shown
	 * and nothing is saved.
	 */
	private void submitSCQ(int submittedAnswer) throws IOException {

		int correctAnswer = getSCQCorrectAnswer();

		if (!((QuestionDetailActivity) mContext).MODE_QR) {
			prevscore = sharedpreference.get_USER_STAT_TOTAL_COINS()
					+ sharedpreference.get_USER_STAT_TOTAL_LESSON_COINS();
			ansstate = sharedpreference.get_USER_ANS_STATUS();
			if (submittedAnswer == correctAnswer) {
				showSolutionLayout(true, getResources().getColor(R.color.ques_correct), R.mipmap.ic_check_grey, "&#9786; CONGRATS!");
				updateStats(submittedAnswer, "", true, getScore(), "c");
			} else {
				showSolutionLayout(false, getResources().getColor(R.color.ques_wrong), R.mipmap.ic_close_grey, "&#128532; Oops!");
				updateStats(submittedAnswer, "", false, 0, "w");
			}
		} else {
			if (submittedAnswer == correctAnswer) {
				showSolutionLayout(true, getResources().getColor(R.color.ques_correct), R.mipmap.ic_check_grey, "&#9786; CONGRATS!");
			} else {
				showSolutionLayout(false, getResources().getColor(R.color.ques_wrong), R.mipmap.ic_close_grey, "&#128532; Oops!");
			}
		}
	}

	/**
	 * The stored answer is parsed as a 1-based option number, for example "2" for B.
	 */
	private int getSCQCorrectAnswer() {

		if(null == question.getQuestionMainNewFormat()){
			return Integer.parseInt(question.getQuestionMain().getQuestionText().getCorrectAnswer());
		} else {
			return Integer.parseInt(question.getQuestionMainNewFormat().getQuestionTextNewFormat().getCorrectAnswer());
		}
	}
	private String getShortAnsCorrectAnswer() {

		if(null == question.getQuestionMainNewFormat()){
			return question.getQuestionMain().getQuestionText().getCorrectAnswer();
		} else {
			return question.getQuestionMainNewFormat().getQuestionTextNewFormat().getCorrectAnswer();
		}
	}

	/**
	 * Returns the lower and upper bounds as strings, in that order. Either may be null or empty.
	 */
	private String[] getShortAnswerRange() {
		String answerRange[] = {null,null};

		if(null == question.getQuestionMainNewFormat()){
			answerRange[0] = question.getQuestionMain().getAnswerImage().getRange1();
			answerRange[1] = question.getQuestionMain().getAnswerImage().getRange2();
		} else {
			answerRange[0] = question.getQuestionMainNewFormat().getAnswerFormat().getRange1();
			answerRange[1] = question.getQuestionMainNewFormat().getAnswerFormat().getRange2();
		}
		return answerRange;
	}

	/**
	 * The question's mark is the score saved for a correct answer and the coin count shown in the
	 * treasure box.
	 */
	private int getScore() {

		if(null == question.getQuestionMainNewFormat()){
			return question.getQuestionMain().getQuestionText().getMark();
		} else {
			return question.getQuestionMainNewFormat().getQuestionTextNewFormat().getMark();
		}
	}

	/**
	 * Grades in two steps. First comes an exact text match. Then both values are parsed as floats
	 * and the answer counts as right if they are equal or if it lies inside a range other than
	 * 0..0. For example, with a correct answer of "3.14" and range 3.1 to 3.2, "3.140" matches by
	 * value and "3.15" matches by range. Saving and showing then follow the same split as
	 * submitSCQ.
	 */
	private void submitFillupQuestion(String submittedAnswerStr) throws IOException {

		Common.hideKeyBoardFromEditText(fillupEdittext, mContext);
		// The box is locked before grading, so the shown answer cannot change afterwards.
		disableEditText(fillupEdittext);
		boolean isRightAnswer = false;
		Float submittedAnswer = Float.parseFloat("0");
		Float correctAnswer = Float.parseFloat("0");
		if (submittedAnswerStr.equals(getShortAnsCorrectAnswer())) {
			Common.putDebugLog("(submittedAnswerStr.equals(getShortAnsCorrectAnswer())):"+(submittedAnswerStr.equals(getShortAnsCorrectAnswer())));
			isRightAnswer = true;
		} else {
			// Non-numeric input, or a non-numeric key that did not match exactly, counts as wrong
			// at once: the wrong result is shown, saved with score 0 outside QR mode, and the
			// range check is skipped.
			try {
				submittedAnswer = Float.parseFloat(submittedAnswerStr);
				Common.putDebugLog("submittedAnswer:"+submittedAnswer);
				correctAnswer = Float.parseFloat(getShortAnsCorrectAnswer());
				Common.putDebugLog("correctAnswer:"+correctAnswer);
			} catch (Exception e){
				e.printStackTrace();
				showSolutionLayout(false, getResources().getColor(R.color.ques_wrong), R.mipmap.ic_close_grey, "&#128532; Oops!");
				if (!((QuestionDetailActivity) mContext).MODE_QR) {
					ansstate = sharedpreference.get_USER_ANS_STATUS();
					updateStats(0, submittedAnswerStr, false, 0, "w");
				}
				return;
			}

			float answerRangeStart = 0;
			float answerRangeEnd = 0;

			// Both bounds must be non-empty before either is parsed. If parsing fails partway, the
			// bounds keep whatever was parsed so far, and 0..0 means no range.
			if (getShortAnswerRange()[0] != null && !getShortAnswerRange()[0].equals("") && getShortAnswerRange()[1] != null
					&& !getShortAnswerRange()[1].equals("")) {
				try {
					Common.putDebugLog("Range specified");
					answerRangeStart = Float.parseFloat(getShortAnswerRange()[0]);
					answerRangeEnd = Float.parseFloat(getShortAnswerRange()[1]);
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			Common.putDebugLog("answerRangeStart:"+answerRangeStart+":answerRangeEnd:"+answerRangeEnd);
			Common.putDebugLog("(submittedAnswer == correctAnswer):"+(submittedAnswer.equals(correct_answer))+":vs:"+(submittedAnswer == correctAnswer));
			Common.putDebugLog("(answerRangeStart <= submittedAnswer && answerRangeEnd >= submittedAnswer):"+((answerRangeStart <= submittedAnswer && answerRangeEnd >= submittedAnswer)));
			Common.putDebugLog("((submittedAnswer == correctAnswer) || (answerRangeStart <= submittedAnswer && answerRangeEnd >= submittedAnswer && !(answerRangeStart==0&&answerRangeEnd==0))):"+(((submittedAnswer == correctAnswer) ||
					(answerRangeStart <= submittedAnswer && answerRangeEnd >= submittedAnswer && !(answerRangeStart == 0 && answerRangeEnd == 0)))));


			// Correct when equal to the answer, or inside a range that is not 0..0
			if ((submittedAnswer.equals(correctAnswer)) ||
					(answerRangeStart <= submittedAnswer && answerRangeEnd >= submittedAnswer && !(answerRangeStart == 0 && answerRangeEnd == 0))) {
				isRightAnswer = true;
			}
		}

		// Fill-in answers pass 0 as the option index. updateStats stores the typed text instead.
		if (!((QuestionDetailActivity) mContext).MODE_QR) {
			prevscore = sharedpreference.get_USER_STAT_TOTAL_COINS()
					+ sharedpreference.get_USER_STAT_TOTAL_LESSON_COINS();
			ansstate = sharedpreference.get_USER_ANS_STATUS();
			if (isRightAnswer) {
				showSolutionLayout(true, getResources().getColor(R.color.ques_correct), R.mipmap.ic_check_grey, "&#9786; CONGRATS!");
				updateStats(0, submittedAnswerStr, true, getScore(), "c");
			} else {
				showSolutionLayout(false, getResources().getColor(R.color.ques_wrong), R.mipmap.ic_close_grey, "&#128532; Oops!");
				updateStats(0, submittedAnswerStr, false, 0, "w");
			}
		} else {
			if (isRightAnswer) {
				showSolutionLayout(true, getResources().getColor(R.color.ques_correct), R.mipmap.ic_check_grey, "&#9786; CONGRATS!");
			} else {
				showSolutionLayout(false, getResources().getColor(R.color.ques_wrong), R.mipmap.ic_close_grey, "&#128532; Oops!");
			}
		}
	}

	/**
	 * A slide is always saved as correct with its full mark. In QR mode nothing happens.
	 */
	private void submitSlide() throws IOException {
		if (!((QuestionDetailActivity) mContext).MODE_QR) {
			Common.putDebugLog("Calling updateStats for slide..");
			updateStats(0, "", true, getScore(), "c");
		}
	}

	/**
	 * Blocks focus, input and the cursor, and swaps in the disabled background. It is used after
	 * grading and when a saved answer is restored.
	 */
	private void disableEditText(EditText editText) {
		editText.setFocusable(false);
		editText.setEnabled(false);
		editText.setCursorVisible(false);
		editText.setKeyListener(null);
		editText.setBackground(mContext.getResources().getDrawable(R.drawable.fillup_editbox_disabled));
	}

	/**
	 * Outside QR mode, leaving a slide whose status is "v" submits it. updateStats then stores
	 * "c", so later pauses skip it. A status array too short for index sends the user to login.
	 */
	public void onPause() {
		super.onPause();
		Common.putDebugLog("QuestionDetailActivityFragment onPause called.." + question.getAftd_id());
		if(!((QuestionDetailActivity) mContext).MODE_QR) {
			ansstate=sharedpreference.get_USER_ANS_STATUS();
			try{
				if (questionType == 2 && ansstate[index].equals("v")) {
					try {
						Common.putDebugLog("Submitting slide..2");
						submitSlide();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (ArrayIndexOutOfBoundsException aioobe){
				aioobe.printStackTrace();
				if((mContext) instanceof Activity) {
					Common.loadLogin(mContext);
				}
			}

		}
	}


	public void onResume() {
		super.onResume();
		Common.putDebugLog("QuestionDetailActivityFragment onResume called.." + question.getAftd_id());
	}

	/**
	 * Sets the sync row to state 2 before sending. A success status sets state 1 and refreshes the
	 * comments, a token mismatch clears local data and opens login, any other status sets state 3,
	 * and a transport failure sets state 0. Only a response with a body is handled.
	 */
	public void postAnswer(String token, AnswerSubmit answerSubmit) {
		Common.putDebugLog(token + ":");
		DatabaseHelper.getInstance(mContext).update_AG_Sync_For_syncd_Rows(answerSubmit.getUser().getApprowid(), 2);
		AhaguruApp.getRestClient().getRestService().submitAnswer(token, answerSubmit)
				.enqueue(new Callback<SubmitAnswerResponse>() {
					@Override
					public void onResponse(Call<SubmitAnswerResponse> call, Response<SubmitAnswerResponse> response) {
						if (response != null && response.body() != null) {
							if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
								getCommentOrLikeFromServer(question.getAftd_id(), false);
								DatabaseHelper.getInstance(mContext).update_AG_Sync_For_syncd_Rows(response.body().getUser().getApprowid(), 1);
							} else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH ==  Integer.parseInt(response.body().getStatus())) {
								DatabaseHelper dbh = DatabaseHelper.getInstance(mContext);
								if(sharedpreference == null) {
									sharedpreference = new SharedPreferenceHelper(mContext);
								}
								Common.clearLocalData(dbh, sharedpreference);
								if(mContext instanceof Activity){
									Common.loadLogin(mContext);
								}
							} else {
								Common.putDebugLog("error"+response.body().getStatus()+":"+response.body().getMessage());
								DatabaseHelper.getInstance(mContext).update_AG_Sync_For_syncd_Rows(response.body().getUser().getApprowid(), 3);
							}
							Common.putDebugLog("Success");
						}
					}

					@Override
					public void onFailure(Call<SubmitAnswerResponse> call, Throwable t) {
						Common.putDebugLog("Qn detail postAns failure" + t.getMessage());
						DatabaseHelper.getInstance(mContext).update_AG_Sync_For_syncd_Rows(answerSubmit.getUser().getApprowid(), 0);
					}
				});
	}


	/**
	 * Launches only outside QR mode, with request code 1. onActivityResult adds nothing to the
	 * base behaviour.
	 */
	public void startTreasureBoxActivity(int coins, int bonuscoinstate, long prevscore, boolean qanscorrect) {
		if (!((QuestionDetailActivity) mContext).MODE_QR) {
			Intent intent = new Intent(mContext, TreasureBoxActivity.class);
			intent.putExtra("coins_for_the_question", coins);
			intent.putExtra("bonus_coin_state", bonuscoinstate);
			intent.putExtra("result", qanscorrect);
			intent.putExtra("previous_score", prevscore);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Opens the solution video. The mode "1" goes through Common.startYouTubeActivity; any other
	 * mode loads WebPlayerActivity with the id and "youtube" as extras. When offline it shows a
	 * toast only.
	 */
	private void startYouTubeActivity() {

		Common.putDebugLog("videoMode:"+videoMode+":videoid:"+videoid);
		if (Common.isConnected(mContext)) {
			if(videoMode!=null && (videoMode.trim()).equalsIgnoreCase("1")) {
				try {
					props.put("Question id",question.getId());
					((MixpanelActivity) mContext).track("Video loaded in YouTube Player", props);
				} catch (JSONException e) {
					Log.d("MYAPP", "Unable to add properties to JSONObject", e);
				}
				Common.startYouTubeActivity(mContext,videoid);
			}
			else {
				Intent i = new Intent(mContext, WebPlayerActivity.class);
				i.putExtra("videoid", videoid);
				i.putExtra("mode", "youtube");
				try {
					props.put("Question id",question.getId());
					((MixpanelActivity) mContext).track("Video loaded in iFrame", props);
				} catch (JSONException e) {
					Log.d("MYAPP", "Unable to add properties to JSONObject", e);
				}
				startActivity(i);
			}
		} else {
			Common.showToast(mContext, "You are not connected to internet");
		}
	}

	/**
	 * The only caller is a content video thumbnail, which passes that video's id. It always goes
	 * through Common.startYouTubeActivity.
	 */
	private void startYouTubeActivity(String aftd_id) {
		if (Common.isConnected(mContext)) {
			try {
				props.put("Question id",question.getId());
				props.put("VideoId",aftd_id);
				((MixpanelActivity) mContext).track("Video loaded in YouTube Player", props);
			} catch (JSONException e) {
				Log.d("MYAPP", "Unable to add properties to JSONObject", e);
			}
			Common.startYouTubeActivity(mContext, aftd_id);
		} else {
			Common.showToast(mContext, "You are not connected to internet");
		}
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hands each comment to the adapter's addTop in list order.
	 */
	private void addComments(List<CommentClass> commentList, boolean isRefreshed){
		for (CommentClass eachComment : commentList){
			Common.putDebugLog("addComments - size : "+eachComment.getComment_text());
			commentsAdapter.addTop(eachComment);
		}
	}

	/**
	 * Does nothing in QR mode. Otherwise it rebuilds the list from commentsList after
	 * Common.sortComments, then sets the like icon, the like count and the comment count from
	 * preferences. The count text is "No Comments" for 0, "1 Comment" for 1 and "n Comments"
	 * otherwise. Last, it reveals the comments header.
	 */
	private void showComments(boolean isRefreshed){
		if(!((QuestionDetailActivity) mContext).MODE_QR) {
			if (commentsList != null) {
				commentsAdapter.clearAdapter();
				commentsList = Common.sortComments(commentsList);
				addComments(commentsList, isRefreshed);
			} else {
				Common.putDebugLog("null commentsList");
			}

			if(sharedpreference.get_AFTD_IS_LIKED_BY_ME(question.getAftd_id())){
				questionLike.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_enabled, 0, 0, 0);
			} else {
				questionLike.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.like_disabled, 0, 0, 0);
			}
			 questionLike.setText(sharedpreference.get_AFTD_LIKECOUNT(question.getAftd_id()) + " Likes");
			if (sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) == 0) {
				questionComment.setText("No Comments");
			} else if (sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) == 1) {
				questionComment.setText(sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) + " Comment");
			} else {
				questionComment.setText(sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) + " Comments");
			}

			commentsHeaderLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restores a saved answer on reopening. A non-zero score counts as correct. The saved text is
	 * put back in the fill-in box and locked. A wrong single-choice answer shows the correct
	 * letter; a wrong fill-in shows correct_answer.
	 */
	private void loadSolutionLayout(Answer userAnswer) {
		submitLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);

		fillupEdittext.setText(userAnswer.getAnswer());

		Common.putDebugLog("showComments - loadSolutionLayout");
		showComments(false);
		disableEditText(fillupEdittext);


		if (userAnswer.getScore() != 0) {
			anslayout.setBackgroundColor(getResources().getColor(R.color.ques_correct));
			tick_icon.setBackgroundResource(R.mipmap.ic_check_grey);
			commentmsg.setText(Html.fromHtml("&#9786; CONGRATS!"));
			anslinlayout3.setVisibility(View.GONE);
			answeredcmt.setText("Your answer " + userAnswer.getAnswer() + " is correct");

		} else {
			anslayout.setBackgroundColor(getResources().getColor(R.color.ques_wrong));
			tick_icon.setBackgroundResource(R.mipmap.ic_close_grey);
			commentmsg.setText(Html.fromHtml("&#128532; Oops!"));
			anslinlayout2.setVisibility(View.GONE);
			answered.setText("Your Answer: " + userAnswer.getAnswer());
			if(questionType == 1) {
				comment.setText("Correct Answer: " + oplist.get(getSCQCorrectAnswer() - 1));
			} else if(questionType == 3){
				comment.setText("Correct Answer: " + correct_answer);
			}
		}
	}

	/**
	 * Swaps the submit bar for the result panel and fades it in over 600 ms. For a correct answer,
	 * the treasure box is launched when the fade ends. A correct result hides the wrong-answer
	 * row; a wrong one hides the correct row and shows both answers. For example, correct_answer
	 * "2" is shown as "Correct Answer: B".
	 */
	private void showSolutionLayout(final boolean isRightAnswer, final int color, final int image, final String msg) {

		submitLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.VISIBLE);

		detailsLayout.setAlpha(0.0f);
		detailsLayout.animate()
				.translationY(detailsLayout.getHeight())
				.alpha(1.0f)
				.setDuration(600)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (isRightAnswer) {
							startTreasureBoxActivity(getScore(), 0, prevscore, true);
						}
					}
				});

		anslayout.setBackgroundColor(color);
		tick_icon.setBackgroundResource(image);
		commentmsg.setText(Html.fromHtml(msg));

		Common.putDebugLog("showComments - showSolutionLayout");
		showComments(false);
		if (isRightAnswer) {
			anslinlayout3.setVisibility(View.GONE);
			if (questionType == 1) {
				answeredcmt.setText("Your answer " + oplist.get(selectedAnswer - 1) + " is correct");
			} else if (questionType == 3) {
				answeredcmt.setText("Your answer " + fillupEdittext.getText().toString() + " is correct");
			}

		} else {
			anslinlayout2.setVisibility(View.GONE);

			if (questionType == 1) {
				answered.setText("Your Answer: " + oplist.get(selectedAnswer - 1));
				comment.setText("Correct Answer: " + oplist.get(Integer.parseInt(correct_answer) - 1));
			} else if (questionType == 3) {
				answered.setText("Your Answer: " + fillupEdittext.getText().toString());
				comment.setText("Correct Answer: " + correct_answer);
			}
		}

	}

	/**
	 * Slides show neither the submit bar nor the result panel, only the comments.
	 */
	private void hideSolutionLayout() {

		submitLayout.setVisibility(View.GONE);
		detailsLayout.setVisibility(View.GONE);
		showComments(false);
	}

	/**
	 * Inflates one text row and appends it to the container. Its TextView is returned for filling.
	 */
	private TextView addTextView(LinearLayout linearLayout){
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dynamic_textview, null);
		TextView textView = (TextView) view.findViewById(R.id.dynamic_text);
		linearLayout.addView(view);
		return textView;
	}

	/**
	 * Same as addTextView for an image row. The caller sets the URL and loads the picture.
	 */
	private AhaImageView addImageView(LinearLayout linearLayout){
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dynamic_imageview, null);
		AhaImageView imageView = (AhaImageView) view.findViewById(R.id.dynamic_image);
		linearLayout.addView(view);
		return imageView;
	}

	/**
	 * Placeholder row for content types this screen does not render.
	 */
	private ImageView addBrokenView(LinearLayout linearLayout){
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dynamic_broken_imageview, null);
		ImageView brokenImage = (ImageView) view.findViewById(R.id.dynamic_broken_image);
		linearLayout.addView(view);
		return brokenImage;
	}

	/**
	 * Appends a thumbnail whose click opens that element's own video id, independent of the
	 * solution video fields.
	 */
	private ImageView addVideoThumbnailView(LinearLayout linearLayout, final String videoId){
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dynamic_video_thumbnail_view, null);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.dynamic_thumbnail_image);
		linearLayout.addView(view);

		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startYouTubeActivity(videoId);
			}
		});
		return thumbnail;
	}

	/**
	 * Inflates through the activity's base context. The other row helpers use mContext.
	 */
	private KatexView addKatexView(LinearLayout linearLayout){
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.dynamic_katexview, null);
		KatexView  katexView = (KatexView) view.findViewById(R.id.dynamic_mathview);
		linearLayout.addView(view);
		return katexView;
	}

	/**
	 * Saves the comment locally first. It raises the stored count and relabels, stores the comment
	 * in the database with the current time, and queues a "post_comment" sync row. It then clears
	 * the box, adds the comment to the list, and flushes pending sync rows only when online.
	 */
	private void onSubmitComment(String commentMessage){
		sharedpreference.set_AFTD_COMMENTCOUNT(question.getAftd_id(), sharedpreference
				.get_AFTD_COMMENTCOUNT(question.getAftd_id()) + 1);
		if (sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) == 0) {
			questionComment.setText("No Comments");
		} else if (sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) == 1) {
			questionComment.setText(sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) + " Comment");
		} else {
			questionComment.setText(sharedpreference.get_AFTD_COMMENTCOUNT(question.getAftd_id()) + " Comments");
		}
		CommentClass commentClass = new CommentClass();
		commentClass.setAftd_id(question.getAftd_id());
		commentClass.setQuestion_id(Integer.parseInt(question.getId()));
		commentClass.setIs_my_comment(true);
		commentClass.setComment_text(commentMessage);
		commentClass.setComment_user_name(sharedpreference.get_USER_NAME());
		commentClass.setApp_timestamp(System.currentTimeMillis());
		commentClass.setUser_id(sharedpreference.get_USER_ID());
		Common.putDebugLog("app timestamp: " + commentClass.getApp_timestamp() + ":" + Common.longToDateString(commentClass.getApp_timestamp(), "MMM dd yyyy: hh:mm:ss"));
		commentClass.setComment_row_id(dbh.add_Comment_to_db(commentClass));

		dbh.add_AG_Sync("post_comment", commentClass.toJson(), "");

		commentText.setText("");
		Common.hideKeyBoardFromEditText(commentText, mContext);
		commentsAdapter.addTop(commentClass);

		PostUnsyncdData postUnsyncdData = new PostUnsyncdData(mContext);
		Common.putDebugLog("checkForUnsyncdAnswers10");
		// IS_FROM_HOME is set to true before the flush. The token-mismatch branch in
		// getCommentOrLikeFromServer reads this flag.
		sharedpreference.set_IS_FROM_HOME(true);
		if (Common.isConnected(mContext)) {
			Common.putDebugLog("checkForUnsyncdAnswers9");
			postUnsyncdData.checkForUnsyncdAnswers();
		}
	}

	/**
	 * With -1, the only value passed here, the question is marked as liked locally and a
	 * "post_question_like" row is queued. Either way, pending rows are flushed when online.
	 */
	private void addQuestionLike(int aftd_id, int submitted_comment_serverid, int question_id){
		PostLike cc = new PostLike();
		cc.setAftd_id(aftd_id);
		cc.setUser_id(sharedpreference.get_USER_ID());
		cc.setServer_comment_id(submitted_comment_serverid);
		cc.setQuestion_id(question_id);
		if(submitted_comment_serverid == -1){
			sharedpreference.set_AFTD_IS_LIKED_BY_ME(aftd_id);
			dbh.add_AG_Sync("post_question_like", cc.toJson(), "");
		}

		PostUnsyncdData postUnsyncdData = new PostUnsyncdData(mContext);
		sharedpreference.set_IS_FROM_HOME(true);
		if (Common.isConnected(mContext)) {
			Common.putDebugLog("checkForUnsyncdAnswers11");
			postUnsyncdData.checkForUnsyncdAnswers();
		}
	}

	/**
	 * Spins the refresh icon half a turn about its centre every 500 ms, up to 21 runs or about
	 * 10.5 s, until a callback clears it. The comments request sends the newest locally stored
	 * comment id. A success with like elements updates the counts, reloads the comments from the
	 * database and redraws them. Every caller shown passes false.
	 */
	private void getCommentOrLikeFromServer(int aftd_id, final boolean isLikeCount) {
		Call<GetMoreCommentsResponse> call = null;
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(500);
		rotateAnimation.setRepeatCount(20);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		refreshButton.startAnimation(rotateAnimation);
		if(isLikeCount){
			Common.putDebugLog("getLikeCount being called");
			call = AhaguruApp.getRestClient().getRestService().getLikeCount(sharedpreference.get_USER_TOKEN(), aftd_id);
		} else {
			Common.putDebugLog("getMoreComments being called");
			call = AhaguruApp.getRestClient().getRestService().getMoreComments(sharedpreference.get_USER_TOKEN(), aftd_id, dbh.getLatestCommentId(aftd_id));
		}
		call.enqueue(new Callback<GetMoreCommentsResponse>() {
			@Override
			public void onResponse(Call<GetMoreCommentsResponse> call, Response<GetMoreCommentsResponse> response) {
				refreshButton.clearAnimation();
				if (response != null && response.body() != null) {

					Common.putDebugLog(String.valueOf(response.body().getStatus()));

					if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
						Common.putDebugLog("response.body().getAftd_like_elements():"+response.body().getAftd_like_elements());
						if (response.body().getAftd_like_elements() != null) {
							Common.updateLikeCounts(response.body().getAftd_like_elements(), mContext, -1);
							commentsList.clear();
							commentsList = dbh.get_comments_for_aftd(question.getAftd_id());
							Common.putDebugLog("showComments - getCommentOrLikeFromServer");
							showComments(true);
						}
					} else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH ==  Integer.parseInt(response.body().getStatus())) {
						DatabaseHelper dbh = DatabaseHelper.getInstance(mContext);
						// The flag is read before clearLocalData runs. Login opens only if it was
						// true and the context is an activity.
						boolean is_from_home = sharedpreference.get_IS_FROM_HOME();
						Common.clearLocalData(dbh, sharedpreference);

						if(is_from_home && (mContext) instanceof Activity) {
							Common.loadLogin(mContext);
						}
					} else {
						Common.putDebugLog("error"+response.body().getStatus()+":"+response.body().getMessage());
					}
					Common.putDebugLog("Success");
				} else {
					Common.putDebugLog("null response - getMoreComments");
				}
			}

			@Override
			public void onFailure(Call<GetMoreCommentsResponse> call, Throwable t) {
				// Failures only stop the spin and log. Local comments stay as they were.
				refreshButton.clearAnimation();
				Common.putDebugLog("failure" + t.getMessage());
				t.printStackTrace();
				Common.putDebugLog("Postunsync failure" + t.getMessage());
			}
		});
	}

}
