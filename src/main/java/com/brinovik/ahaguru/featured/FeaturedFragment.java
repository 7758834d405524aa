/*
 * Builds a scrollable home page out of server-defined "featured blocks" and keeps it in step with
 * a cached copy in the local database. When the view is created, the cached response is rendered
 * at once, and then a network request is sent; a successful reply is saved and the whole page is
 * rebuilt. Each block's level number selects a builder that inflates a layout, fills it from the
 * block's items and appends it to one shared container. The block with level 6 also keeps a row of
 * per-question status dots in the answerStatus array. dynamicView, setAnswerStatus and
 * clearAnswerStat all work on that array, and onResume shows or hides the block by the user's
 * stored standard.
 */
package com.brinovik.ahaguru.featured;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.customviews.AutoScrollViewPager;
import com.brinovik.ahaguru.customviews.CirclePageIndicator;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.FeaturedBlock;
import com.brinovik.ahaguru.model.FeaturedItem;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.model.GetFeaturedListResponse;
import com.brinovik.ahaguru.questions.QuestionDetailActivity;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.schoollesson.home.SchoolLessonList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeaturedFragment extends Fragment{

    /**
     * Set to the host activity in onCreateView and used by every builder and callback. The AFTD
     * refresh path also casts it to FeaturedHomeActivity.
     */
    private Context mContext;
    private FeaturedPageSupportManager featuredSupportManager;
    private DatabaseHelper dbHelper;
    private SharedPreferenceHelper sharedPreferences;

    /**
     * Replaced by each carousel block that is built, so after a rebuild it refers only to the
     * adapter of the last carousel on the page.
     */
    private FeaturedListAdapter courseAdapter;
    TextView emptyText = null;
    /**
     * Parent of every block view. parseData empties it first, so a rebuild never stacks new blocks
     * on top of old ones.
     */
    private LinearLayout featuredContentContainer = null;

    /**
     * One slot per status dot, up to MAX_QUESTIONS_LIMIT. A null slot means no dot has been
     * inflated at that index, and slot i is painted from entry i of the stored answer-status
     * array.
     */
    private ImageView[] answerStatus = new ImageView[Constants.MAX_QUESTIONS_LIMIT];

    /**
     * Set to true by setAFTDLink only when question data was found. The AFTD click handler uses it
     * to choose between opening the question screen and offering a refresh.
     */
    private boolean isQuestionsAvailable = false;
    private LinearLayout questionsStatusLayout;
    /**
     * Index of the next free slot in answerStatus. setAFTDLink resets it to 0 before adding dots,
     * and dynamicView advances it.
     */
    private int currentQuestion =0;
    /**
     * Root of the AFTD block. It stays null until addAFTD runs, which is why onResume and
     * setAFTDLink check it before use.
     */
    private RelativeLayout ahaLayout = null;
    private RelativeLayout schoolLayout = null;
    private ProgressDialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery attaches the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_featured, container, false);

        mContext = getActivity();
        sharedPreferences = new SharedPreferenceHelper(mContext);
        dbHelper = DatabaseHelper.getInstance(mContext);
        featuredSupportManager = new FeaturedPageSupportManager(mContext);

        emptyText = rootView.findViewById(R.id.emptyText);

        // The container must be looked up here, before parseData runs, because parseData clears it
        // and adds every block into it.
        initializeVariables(rootView);

        // The cached copy is drawn first, so the page has content before the network reply
        // arrives, or with no network at all. It is used only when it has at least one block.
        GetFeaturedListResponse featuredContentFromDB = dbHelper.getFeaturedContentFromDB();
        if(Common.isNotNullOrEmpty(featuredContentFromDB)
                && Common.isNotNullOrEmpty(featuredContentFromDB.getFeaturedBlocks())
                && featuredContentFromDB.getFeaturedBlocks().size()>0){
            parseData(featuredContentFromDB);
        }


        // Runs on every view creation. A successful reply calls parseData again, which replaces
        // whatever the cached copy drew.
        getFeaturedContent();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AFTD block is shown only when the stored standard is above 5: standard 6 shows it,
        // standard 5 hides it. Checking again on each resume lets a changed standard, or answers
        // recorded on another screen, show up when the fragment returns.
        if(5 < sharedPreferences.get_USER_STANDARD()) {
            if(ahaLayout != null) {
                ahaLayout.setVisibility(View.VISIBLE);
                // Repaints the existing dots from the stored answer codes. No dots are added or
                // removed here.
                setAnswerStatus();
            }
        }else{
            if(ahaLayout != null) {
                ahaLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the page from a response, adding blocks in list order so the page follows the order
     * the server sends. Callers must pass a response whose block list is non-null; both callers
     * check that first.
     */
    public void parseData(GetFeaturedListResponse response){

        featuredContentContainer.removeAllViews();
        // A fresh array is needed because the old dots belong to views that were just removed.
        // With stale non-null slots, dynamicView would skip inflating dots into the new AFTD
        // layout.
        answerStatus = new ImageView[Constants.MAX_QUESTIONS_LIMIT];

        for (int i = 0; i < response.getFeaturedBlocks().size(); i++) {
            addFeaturedBlocks(response.getFeaturedBlocks().get(i));
        }

    }

    /**
     * Maps the block level to a builder. Levels 1 and 2 build one- and two-item cards, level 3
     * builds the four-image grid of addLevel4, and levels 4 and 5 build the same carousel with
     * different row layouts. Level 6 is AFTD, 7 the ad banner, 8 the highlighted block and 9 the
     * school-lesson entry. Any other level adds nothing. Each case catches its own exception, so
     * one malformed block is logged and the following blocks are still built.
     */
    private void addFeaturedBlocks(FeaturedBlock scl_block) {
        switch (scl_block.getBlockLevel()) {
            case 1:
                try {
                    addLevel1(featuredContentContainer, scl_block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    addLevel2(featuredContentContainer, scl_block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    addLevel4(featuredContentContainer, scl_block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    addCarousel(featuredContentContainer, scl_block,R.layout.row_featured_list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    addCarousel(featuredContentContainer, scl_block,R.layout.row_featured_list_carousel_type2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    addAFTD(featuredContentContainer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    addAdBanner(featuredContentContainer,scl_block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 8:
                try {
                    addBlockHighlightedL1(featuredContentContainer,scl_block);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 9:
                try {
                    addSchoolLessonBlock(featuredContentContainer, scl_block.getBlockTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void initializeVariables(View rootView) {
        featuredContentContainer = rootView.findViewById(R.id.featured_content_container);
    }

    /**
     * Builds a paging image banner from all items of the block. Because addView comes last, an
     * exception before it leaves the banner off the page.
     */
    private View addAdBanner(LinearLayout parent, FeaturedBlock featuredBlock){
        Common.putDebugLog("Adding adbanner..");
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent drops the root layout params from the XML. addView then
        // gives the view LinearLayout's default params.
        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_ad_banner, null);
        AutoScrollViewPager viewPager = levelView.findViewById(R.id.ad_pager);
        CirclePageIndicator indicator = levelView.findViewById(R.id.ad_pager_indicator);

        viewPager.startAutoScroll();

        viewPager.setAdapter(new SlidingImageAdapter(mContext, featuredBlock.getFeaturedItems()));
        // The page indicator is attached only when there are at least two items, so a single-image
        // banner shows no dots.
        if(featuredBlock.getFeaturedItems().size()>1){
            indicator.setViewPager(viewPager);
        }

        parent.addView(levelView);

        return levelView;
    }

    /**
     * Builds a titled, horizontally scrolling list of the block's items with an optional class
     * filter. itemLayout is the row layout passed to the adapter, which is how levels 4 and 5
     * differ.
     */
    private View addCarousel(LinearLayout parent, FeaturedBlock featuredBlock, int itemLayout){

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_carousel1, null);

        RecyclerView carouselList = levelView.findViewById(R.id.carousel_list);
        TextView labelFilterClass = levelView.findViewById(R.id.label_filter_class);
        Spinner spinnerFilter = levelView.findViewById(R.id.filter_spinner);
        ImageView spinnerArrowIcon = levelView.findViewById(R.id.spinner_arrow_icon);
        TextView carouselTitle = levelView.findViewById(R.id.block_title);

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",mContext.getAssets(),carouselTitle,labelFilterClass);

        // An empty title hides the title view entirely, so no blank gap is left above the list.
        if(Common.isNonEmpty(featuredBlock.getBlockTitle())){
            carouselTitle.setVisibility(View.VISIBLE);
            carouselTitle.setText(featuredBlock.getBlockTitle());
        } else {
            carouselTitle.setVisibility(View.GONE);
        }

        // The same adapter is handed to the spinner setup below and to the RecyclerView, which
        // lets a filter choice act on the list shown.
        courseAdapter = new FeaturedListAdapter(mContext, featuredBlock.getFeaturedItems(),itemLayout);

        ArrayList<Integer> classList = featuredSupportManager.getClassListForThisBlock(featuredBlock.getFeaturedItems());

        // The filter appears only when the items yield at least one class and the block asks for a
        // filter. Otherwise the spinner, its arrow and its label are all hidden.
        if(classList != null && classList.size()>0 && featuredBlock.isShowClassFilter()){

            ArrayList<String> classListInStr = new ArrayList<>();
            int preSelectedClass = 0;

            // Builds the spinner labels and finds the preselected entry. For example, classList
            // [6, 7, 8] with stored standard 7 gives labels "6", "7", "8" and index 1. A standard
            // that is not in the list leaves index 0, and if a class appears twice the last match
            // wins.
            for (int j = 0; j < classList.size(); j++) {
                int classIdInt = classList.get(j);
                classListInStr.add(classIdInt+"");
                if (sharedPreferences.get_USER_STANDARD() == (classIdInt)) {
                    preSelectedClass = j;
                }
            }

            spinnerArrowIcon.setVisibility(View.VISIBLE);
            spinnerFilter.setVisibility(View.VISIBLE);
            labelFilterClass.setVisibility(View.VISIBLE);
            featuredSupportManager.setSpinnerAdapter(spinnerFilter, classListInStr, courseAdapter,preSelectedClass);

        } else {
            spinnerArrowIcon.setVisibility(View.GONE);
            spinnerFilter.setVisibility(View.GONE);
            labelFilterClass.setVisibility(View.GONE);
        }
        carouselList.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));

        carouselList.setAdapter(courseAdapter);
        // Stops this inner list from taking part in nested scrolling with the page that contains
        // it.
        carouselList.setNestedScrollingEnabled(false);

        parent.addView(levelView);

        return levelView;
    }

    /**
     * Builds a single-image block on a coloured card. When the class filter is shown, the spinner
     * is given the image view and the item list, so a choice can change the image.
     */
    private View addBlockHighlightedL1(LinearLayout parent, FeaturedBlock featuredBlock) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_block_highlighted_l1, null);
        ImageView level1_image = levelView.findViewById(R.id.level1_image);

        TextView labelFilterClass = levelView.findViewById(R.id.label_filter_class);
        Spinner spinnerFilter = levelView.findViewById(R.id.filter_spinner);
        ImageView spinnerArrowIcon = levelView.findViewById(R.id.spinner_arrow_icon);
        TextView carouselTitle = levelView.findViewById(R.id.block_title);
        RelativeLayout blockContainer = levelView.findViewById(R.id.block_container);

        // The container background is cast to GradientDrawable, so the layout must give it a shape
        // drawable. Color.parseColor throws on a malformed string, and the caller catches that, so
        // the block is then left out.
        if(Common.isNonEmpty(featuredBlock.getBgColor())){
            GradientDrawable bgShape = (GradientDrawable)blockContainer.getBackground();
            bgShape.setColor(Color.parseColor(featuredBlock.getBgColor()));
        }else{
            GradientDrawable bgShape = (GradientDrawable)blockContainer.getBackground();
            bgShape.setColor(getResources().getColor(R.color.block_highlighted_l1_default_bg));
        }

        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",mContext.getAssets(),carouselTitle,labelFilterClass);


        if(Common.isNonEmpty(featuredBlock.getBlockTitle())){
            carouselTitle.setVisibility(View.VISIBLE);
            carouselTitle.setText(featuredBlock.getBlockTitle());
        } else {
            carouselTitle.setVisibility(View.GONE);
        }

        ArrayList<Integer> classList = featuredSupportManager.getClassListForThisBlock(featuredBlock.getFeaturedItems());

        if(classList != null && classList.size()>0 && featuredBlock.isShowClassFilter()){

            ArrayList<String> classListInStr = new ArrayList<>();
            int preSelectedClass = 0;

            for (int j = 0; j < classList.size(); j++) {
                int classIdInt = classList.get(j);
                classListInStr.add(classIdInt+"");
                if (sharedPreferences.get_USER_STANDARD() == (classIdInt)) {
                    preSelectedClass = j;
                }
            }

            spinnerArrowIcon.setVisibility(View.VISIBLE);
            spinnerFilter.setVisibility(View.VISIBLE);
            labelFilterClass.setVisibility(View.VISIBLE);

            // Picks text and arrow styling for readability. If the contrast helper returns black
            // for the server colour, the code uses black text, a dark arrow and the platform
            // spinner row. Otherwise it uses white text with the app's own selector and row
            // layout. With no server colour, the white branch is always taken.
            if(Common.isNonEmpty(featuredBlock.getBgColor()) && LessonCommon.getContrastColor(Color.parseColor(featuredBlock.getBgColor())) == Color.BLACK) {
                carouselTitle.setTextColor(Color.BLACK);
                labelFilterClass.setTextColor(Color.BLACK);
                spinnerArrowIcon.setImageResource(R.drawable.ccp_ic_arrow_drop_down);
                featuredSupportManager.setSpinnerAdapter(spinnerFilter, classListInStr, preSelectedClass, level1_image, featuredBlock.getFeaturedItems(), android.R.layout.simple_spinner_item);
            }else{
                carouselTitle.setTextColor(Color.WHITE);
                labelFilterClass.setTextColor(Color.WHITE);
                spinnerArrowIcon.setImageResource(R.mipmap.spinner_selector);
                featuredSupportManager.setSpinnerAdapter(spinnerFilter, classListInStr, preSelectedClass, level1_image, featuredBlock.getFeaturedItems(), R.layout.simple_spinner_item);
            }

        } else {
            spinnerArrowIcon.setVisibility(View.GONE);
            spinnerFilter.setVisibility(View.GONE);
            labelFilterClass.setVisibility(View.GONE);
        }


        // The card always shows the first item. An empty item list makes get(0) throw before
        // addView, so the whole block is skipped.
        featuredSupportManager.setImageView(level1_image,featuredBlock.getFeaturedItems().get(0).getItemContent().getThumbnailURL());
        featuredSupportManager.checkItemType(level1_image,featuredBlock.getFeaturedItems().get(0));

        parent.addView(levelView);
        return levelView;
    }

    /**
     * Builds the daily-question block. The view is added to the parent before anything else and
     * stored in ahaLayout, so setValuesFromLocal can find its status row and create dots in it.
     */
    private View addAFTD(LinearLayout parent){
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_aftd, null);
        parent.addView(levelView);
        ahaLayout = (RelativeLayout) levelView;

        setValuesFromLocal();

        // The click handler is attached only when the standard is above 5 at build time. Below
        // that the block is built but hidden.
        if(5 < sharedPreferences.get_USER_STANDARD()){
            ahaLayout.setVisibility(View.VISIBLE);
            ahaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("standard", sharedPreferences.get_USER_STANDARD());
                        data.put("last_updated", sharedPreferences.get_LAST_LAUNCH_DATE());
                    } catch (JSONException e) {
                        Log.d("MYAPP", "Unable to add properties to JSONObject", e);
                    }
                    // There are three outcomes: with question data loaded, the question screen
                    // opens; with the day already completed, only a toast is shown; otherwise a
                    // dialog offers to fetch from the server.
                    if (isQuestionsAvailable == true) {
                        startActivity(new Intent(mContext, QuestionDetailActivity.class));
                    } else {

                        if (sharedPreferences.get_IS_COMPLETED_FOR_THE_DAY()) {
                            Common.showToast(mContext, "The Aha For the day is already completed.");
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("Question not ready yet. Do you want to refresh from server now?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Before asking the host activity to redo its
                                            // first-launch-of-day handling, the flags are set so
                                            // that handling runs again: offline-since-day-start
                                            // becomes true and completed-for-the-day becomes
                                            // false. The cast requires the host to be
                                            // FeaturedHomeActivity.
                                            if(NetworkConnectionDetector.isConnected(mContext)) {
                                                GroupCommon.putDebugLog("Clearing FirstLaunch & Pulling Questions");
                                                sharedPreferences.set_IS_OFFLINE_SINCE_DAY_START(true);
                                                sharedPreferences.set_IS_COMPLETED_FOR_THE_DAY(false);
                                                ((FeaturedHomeActivity)mContext).handleFirstLaunchForDay();
                                            }else{
                                                Common.showToast(mContext, "You are not connected to internet");
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        // "No" only closes the dialog; no state changes.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
            });
        }
        else{
            ahaLayout.setVisibility(View.GONE);
        }

        return levelView;
    }

    /**
     * Builds a tappable entry that opens the school lesson list. The title is replaced only by a
     * non-empty block title; otherwise the layout's own text stays.
     */
    private View addSchoolLessonBlock(LinearLayout parent, String blockTitle){
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_schoollesson, null);

        TextView title = levelView.findViewById(R.id.text_schl_lsn);
        parent.addView(levelView);


        if(Common.isNonEmpty(blockTitle)) {
            title.setText(blockTitle);
        }

        Common.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(),
                title);

        // The root of this layout must be a RelativeLayout, or this cast throws and the caller's
        // catch leaves the view already added but without its click handler.
        schoolLayout = (RelativeLayout) levelView;
        schoolLayout.setVisibility(View.VISIBLE);
        schoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext,SchoolLessonList.class));
            }
        });
        return levelView;
    }

    /**
     * Loads the stored daily question row. When the row is present, its JSON is parsed into a
     * ForTheDay and passed to setAFTDLink to create the dots. When it is absent, existing dots are
     * removed unless the day is already marked completed, so a completed day keeps its coloured
     * dots.
     */
    private void setValuesFromLocal() {

        AFTD_Question_table aftd_question_table = dbHelper.getAFTDQuestion();

        if(dbHelper.getAFTDQuestion()!=null) {
            Common.putDebugLog(aftd_question_table.toString());
            ForTheDay forTheDay = ForTheDay.fromJson(aftd_question_table.getAftd_questions());
            setAFTDLink(forTheDay);
        } else {
            if (!sharedPreferences.get_IS_COMPLETED_FOR_THE_DAY()) {
                clearAnswerStat();
            }
        }
    }

    /**
     * Removes each existing dot ImageView from its direct parent, which the cast requires to be a
     * RelativeLayout. It then nulls the slot so a later dynamicView can fill it again. The
     * inflated row that held the dot stays in the status layout.
     */
    private void clearAnswerStat() {
        for (int i = 0; i < Constants.MAX_QUESTIONS_LIMIT; i++) {
            if (answerStatus[i] != null) {
                RelativeLayout questions_status_layout = (RelativeLayout) answerStatus[i].getParent();
                questions_status_layout.removeView(answerStatus[i]);
                answerStatus[i] = null;
            }
        }
    }

    /**
     * Needs both question data and a built AFTD block. Then it marks questions available, adds one
     * dot per question, and paints them from the stored codes. For 3 questions, currentQuestion
     * goes 0, 1, 2, 3 and slots 0 to 2 are filled.
     */
    public void setAFTDLink(ForTheDay forTheDay) {

        try {
            if (forTheDay != null && ahaLayout != null ) {
                forTheDay.getTopic();
                isQuestionsAvailable = true;
                questionsStatusLayout = (LinearLayout) ahaLayout.findViewById(R.id.questions_status_layout);

                int no_of_qn = forTheDay.getQuestions().size();
                Common.putDebugLog("no of qn:" + no_of_qn);
                // Reset so the dots fill from slot 0. A slot that is already non-null keeps its
                // view, and the counter still moves past it.
                currentQuestion =0;
                for (int i = 0; i < no_of_qn; i++) {
                    Common.putDebugLog(" Calling dynamicView():" + questionsStatusLayout);
                    dynamicView(questionsStatusLayout);
                }
                setAnswerStatus();

            } else {
                // Also reached when data exists but ahaLayout is still null. In every case the
                // block is treated as having no question, and the user sees a toast.
                isQuestionsAvailable = false;
                if(sharedPreferences.get_IS_COMPLETED_FOR_THE_DAY()){
                    Common.showToast(mContext, "The Aha For the day is already completed.");
                }
                else {
                    Common.showToast(mContext, "Aha for the day is not ready yet. Please try after some time.");
                    clearAnswerStat();
                }
            }

        }catch (Exception e){
            // Any exception inside is recorded to Crashlytics rather than thrown, so the caller
            // continues.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * Paints each dot from the stored code at the same index. The loop stops at the end of either
     * array or at the first empty slot, so 3 dots with 5 codes paints only the first 3. A code
     * other than "u", "c" or "w" leaves that dot unchanged. The stored array and its elements must
     * be non-null, since length and equals are used on them.
     */
    public void setAnswerStatus(){
        String[] ans_attempt_stat = sharedPreferences.get_USER_ANS_STATUS();
        Common.putDebugLog("ans_attempt_stat"+ans_attempt_stat.length);
        for(int i= 0;i<ans_attempt_stat.length && i<answerStatus.length && answerStatus[i]!=null;i++) {
            Common.putDebugLog("ans_attempt_stat" + ans_attempt_stat[i]);
            if (ans_attempt_stat[i].equals("u")){// for unattempted questions
                answerStatus[i].setBackgroundResource(R.drawable.circle_bg);
            }else if(ans_attempt_stat[i].equals("c")){// for correct answers
                answerStatus[i].setBackgroundResource(R.drawable.circle_yellow);
            }else if(ans_attempt_stat[i].equals("w")){// for wrong answers
                answerStatus[i].setBackgroundResource(R.drawable.circle_yellow);
            }
        }

    }//setAnswerStatus

    /**
     * Fills the slot at currentQuestion with a newly inflated dot when that slot is empty. Once
     * currentQuestion reaches MAX_QUESTIONS_LIMIT, calls do nothing and the counter stops, so
     * questions past the limit get no dot.
     */
    private void dynamicView(LinearLayout sub_layout) {
        if(currentQuestion < Constants.MAX_QUESTIONS_LIMIT){
            if (answerStatus[currentQuestion] == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = layoutInflater.inflate(R.layout.dynamic_question_status_view, null);
                answerStatus[currentQuestion] = (ImageView) customView.findViewById(R.id.question);
                Common.putDebugLog("Calling addView:" + sub_layout + ":" + customView);
                sub_layout.addView(customView);
            }
            currentQuestion++;
        }
    }

    /**
     * Builds a card for the first item of the block. When the list is empty or its first entry is
     * null, the layout is still added with its inflated defaults.
     */
    private View addLevel1(LinearLayout parent, FeaturedBlock featuredBlock) {

        Common.putDebugLog("addLevel1: "+featuredBlock.toJson());
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_level1, null);

        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 0 && featuredBlock.getFeaturedItems().get(0) != null) {

            TextView itemTitle = levelView.findViewById(R.id.item_title);
            TextView itemInfo1 = levelView.findViewById(R.id.item_info1);
            TextView itemInfo2 = levelView.findViewById(R.id.item_info2);
            TextView actualPrice = levelView.findViewById(R.id.actual_price);
            TextView offerPrice = levelView.findViewById(R.id.offer_price);
            TextView actionButton = levelView.findViewById(R.id.action_button);
            ImageView level1Image = levelView.findViewById(R.id.level1_image);
            RelativeLayout playIcon = levelView.findViewById(R.id.play_icon);

            featuredSupportManager.setTextView(itemTitle,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemTitle());
            featuredSupportManager.setTextView(itemInfo1,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemInfo1());
            featuredSupportManager.setTextView(itemInfo2,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemInfo2());

            // Prices are set only when the item has a price object. Otherwise both price views
            // keep whatever the layout defines.
            if(Common.isNotNullOrEmpty(featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice())){
                featuredSupportManager.setTextView(actualPrice,featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice().getOriginalPrice());
                featuredSupportManager.setTextView(offerPrice,featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice().getOfferPrice());
            }

            featuredSupportManager.setActionButton(actionButton, featuredBlock.getFeaturedItems().get(0));

            featuredSupportManager.setImageView(level1Image,featuredBlock.getFeaturedItems().get(0).getItemContent().getThumbnailURL());
            // Receives the whole card and its play-icon holder, so the item's type can decide the
            // click target and whether the icon shows.
            featuredSupportManager.checkItemType(levelView,featuredBlock.getFeaturedItems().get(0),playIcon);
        }

        parent.addView(levelView);
        return levelView;
    }

    /**
     * Builds a two-item row. Each half is filled only if the item at that index exists, so a
     * one-item block leaves the second half as inflated. The block title is set before the item
     * checks.
     */
    private View addLevel2(LinearLayout parent, FeaturedBlock featuredBlock) {

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_level2, null);
        TextView blockTitle = levelView.findViewById(R.id.block_title);
        featuredSupportManager.setTextView(blockTitle,featuredBlock.getBlockTitle());

        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 0 && featuredBlock.getFeaturedItems().get(0) != null) {

            RelativeLayout item1LL = levelView.findViewById(R.id.item1);
            TextView itemTitle = levelView.findViewById(R.id.item_title);
            TextView itemInfo1 = levelView.findViewById(R.id.item_info1);
            TextView itemInfo2 = levelView.findViewById(R.id.item_info2);
            TextView actualPrice = levelView.findViewById(R.id.actual_price);
            TextView offerPrice = levelView.findViewById(R.id.offer_price);
            TextView actionButton = levelView.findViewById(R.id.action_button);
            ImageView level2Image1 = levelView.findViewById(R.id.level2_image1);
            RelativeLayout playIcon = levelView.findViewById(R.id.play_icon);

            featuredSupportManager.setTextView(itemTitle,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemTitle());
            featuredSupportManager.setTextView(itemInfo1,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemInfo1());
            featuredSupportManager.setTextView(itemInfo2,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemInfo2());

            if(Common.isNotNullOrEmpty(featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice())){
                featuredSupportManager.setTextView(actualPrice,featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice().getOriginalPrice());
                featuredSupportManager.setTextView(offerPrice,featuredBlock.getFeaturedItems().get(0).getItemContent().getPrice().getOfferPrice());
            }

            featuredSupportManager.setActionButton(actionButton, featuredBlock.getFeaturedItems().get(0));
            featuredSupportManager.checkItemType(item1LL,featuredBlock.getFeaturedItems().get(0),playIcon);
            featuredSupportManager.setImageView(level2Image1,featuredBlock.getFeaturedItems().get(0).getItemContent().getThumbnailURL());
        }

        // Filled the same way as the first half, using the views with a "2" suffix and the item at
        // index 1.
        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 1 && featuredBlock.getFeaturedItems().get(1) != null) {

            RelativeLayout item2LL = levelView.findViewById(R.id.item2);
            TextView itemTitle2 = levelView.findViewById(R.id.item_title2);
            TextView itemInfo1_2 = levelView.findViewById(R.id.item_info1_2);
            TextView itemInfo2_2 = levelView.findViewById(R.id.item_info2_2);
            TextView actualPrice2 = levelView.findViewById(R.id.actual_price2);
            TextView offerPrice2 = levelView.findViewById(R.id.offer_price2);
            TextView actionButton2 = levelView.findViewById(R.id.action_button2);
            ImageView level2Image2 = levelView.findViewById(R.id.level2_image2);
            RelativeLayout playIcon2 = levelView.findViewById(R.id.play_icon2);

            featuredSupportManager.setTextView(itemTitle2,featuredBlock.getFeaturedItems().get(1).getItemContent().getItemTitle());
            featuredSupportManager.setTextView(itemInfo1_2,featuredBlock.getFeaturedItems().get(1).getItemContent().getItemInfo1());
            featuredSupportManager.setTextView(itemInfo2_2,featuredBlock.getFeaturedItems().get(1).getItemContent().getItemInfo2());

            if(Common.isNotNullOrEmpty(featuredBlock.getFeaturedItems().get(1).getItemContent().getPrice())){
                featuredSupportManager.setTextView(actualPrice2,featuredBlock.getFeaturedItems().get(1).getItemContent().getPrice().getOriginalPrice());
                featuredSupportManager.setTextView(offerPrice2,featuredBlock.getFeaturedItems().get(1).getItemContent().getPrice().getOfferPrice());
            }
            featuredSupportManager.setActionButton(actionButton2, featuredBlock.getFeaturedItems().get(1));

            featuredSupportManager.checkItemType(item2LL,featuredBlock.getFeaturedItems().get(1),playIcon2);
            featuredSupportManager.setImageView(level2Image2,featuredBlock.getFeaturedItems().get(1).getItemContent().getThumbnailURL());
        }

        parent.addView(levelView);

        return levelView;
    }

    /**
     * Builds a grid of up to four circular images with titles, where slot n takes item n-1. Items
     * after the fourth are ignored, and slots without an item keep their inflated content. Blocks
     * of level 3 come here.
     */
    private View addLevel4 (LinearLayout parent, FeaturedBlock featuredBlock) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View levelView = layoutInflater.inflate(R.layout.dynamic_featured_level4, null);
        TextView blockTitle = levelView.findViewById(R.id.block_title);

        CircleImageView level4Image1 = levelView.findViewById(R.id.level4_image1);
        CircleImageView level4Image2 = levelView.findViewById(R.id.level4_image2);
        CircleImageView level4Image3 = levelView.findViewById(R.id.level4_image3);
        CircleImageView level4Image4 = levelView.findViewById(R.id.level4_image4);
        TextView itemTitle1 = levelView.findViewById(R.id.item_title1);
        TextView itemTitle2 = levelView.findViewById(R.id.item_title2);
        TextView itemTitle3 = levelView.findViewById(R.id.item_title3);
        TextView itemTitle4 = levelView.findViewById(R.id.item_title4);

        featuredSupportManager.setTextView(blockTitle,featuredBlock.getBlockTitle());


        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 0 && featuredBlock.getFeaturedItems().get(0) != null) {
            featuredSupportManager.setTextView(itemTitle1,featuredBlock.getFeaturedItems().get(0).getItemContent().getItemTitle());
            featuredSupportManager.setImageView(level4Image1,featuredBlock.getFeaturedItems().get(0).getItemContent().getThumbnailURL());
            featuredSupportManager.setClickListener(level4Image1,featuredBlock.getFeaturedItems().get(0));
        }

        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 1 && featuredBlock.getFeaturedItems().get(1) != null) {
            featuredSupportManager.setTextView(itemTitle2,featuredBlock.getFeaturedItems().get(1).getItemContent().getItemTitle());
            featuredSupportManager.setImageView(level4Image2,featuredBlock.getFeaturedItems().get(1).getItemContent().getThumbnailURL());
            featuredSupportManager.setClickListener(level4Image2,featuredBlock.getFeaturedItems().get(1));
        }

        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 2 && featuredBlock.getFeaturedItems().get(2) != null) {
            featuredSupportManager.setTextView(itemTitle3,featuredBlock.getFeaturedItems().get(2).getItemContent().getItemTitle());
            featuredSupportManager.setImageView(level4Image3,featuredBlock.getFeaturedItems().get(2).getItemContent().getThumbnailURL());
            featuredSupportManager.setClickListener(level4Image3,featuredBlock.getFeaturedItems().get(2));
        }

        if (featuredBlock != null && featuredBlock.getFeaturedItems().size() > 3 && featuredBlock.getFeaturedItems().get(3) != null) {
            featuredSupportManager.setTextView(itemTitle4,featuredBlock.getFeaturedItems().get(3).getItemContent().getItemTitle());
            featuredSupportManager.setImageView(level4Image4,featuredBlock.getFeaturedItems().get(3).getItemContent().getThumbnailURL());
            featuredSupportManager.setClickListener(level4Image4,featuredBlock.getFeaturedItems().get(3));
        }

        parent.addView(levelView);
        return levelView;
    }


    /**
     * Asks the server for the featured list, but only when a network connection is found;
     * otherwise a toast asks the user to check it. The request carries the user token and the
     * last-updated value stored with the cached content. Retrofit delivers the callbacks on the
     * main thread, so they can touch views directly.
     */
    private void getFeaturedContent(){

        if(NetworkConnectionDetector.isConnected(mContext)) {

            int lastUpdated = dbHelper.getFeaturedLastUpdatedFromDB();

            AhaguruApp.getRestClient().getRestService().
                    getFeaturedList(sharedPreferences.get_USER_TOKEN(),lastUpdated).
                    enqueue(new Callback<GetFeaturedListResponse>() {

                        @Override
                        public void onResponse(Call<GetFeaturedListResponse> call, Response<GetFeaturedListResponse> response) {
                            if (null != response && null != response.body()) {

                                // The status decides the outcome. Success saves and rebuilds, a
                                // token mismatch logs the user out, and any other status shows the
                                // server's message when there is one.
                                if (Constants.SERVER_RESPONSE_SUCCESS == response.body().getStatus()) {
                                    try {
                                        GroupCommon.putDebugLog("data: "+response.body().toJson());

                                        if(Common.isNotNullOrEmpty(response.body())
                                                && Common.isNotNullOrEmpty(response.body().getFeaturedBlocks())
                                                && response.body().getFeaturedBlocks().size()>0){

                                            // The reply is saved before it is drawn. If parseData
                                            // then fails, the next view creation still renders
                                            // this copy from the database. A reply with no blocks
                                            // changes nothing, so the cached page stays.
                                            dbHelper.addFeaturedContentToDB(response.body());
                                            parseData(response.body());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == response.body().getStatus()) {
                                    // Local data is cleared before the login screen opens. The
                                    // login is opened only when the context is an Activity.
                                    Common.clearLocalData(dbHelper, sharedPreferences);
                                    if(mContext instanceof Activity){
                                        Common.loadLogin(mContext);
                                    }

                                } else {
                                    if (null != response.body().getMessage()) {
                                        Common.showToast(mContext, response.body().getMessage());
                                    }
                                }
                            } else {
                                Common.putDebugLog("response.body().getStatus(): no response body");
                            }
                        }

                        @Override
                        public void onFailure(Call<GetFeaturedListResponse> call, Throwable t) {
                            // A network failure is only logged, so the cached page stays as it is.
                            GroupCommon.putDebugLog("failure: "+t.getMessage());
                        }
                    });
        }else{
            GroupCommon.showToast(mContext, "Check the network connection.");
        }
    }
}
