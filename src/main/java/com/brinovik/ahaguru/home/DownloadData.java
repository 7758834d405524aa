/*
 * Keeps the daily question set (AFTD) and the user's statistics in step with the server on app
 * launch. handleFirstLaunchForDay uses the stored last-launch date and the offline flag to decide
 * whether to push unsynced answers only, or also fetch fresh home data.
 * downloadQuestionsFromServer makes the asynchronous call, and on success updateLocalDB replaces
 * the stored question set, resets the per-question counters in shared preferences, then
 * update_picasso caches the question images. The offline flag carries state between launches: the
 * caller sets it true before a fetch, and it is cleared only once questions are saved or the
 * server reports the day completed.
 */
package com.brinovik.ahaguru.home;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.general.PostUnsyncdData;
import com.brinovik.ahaguru.model.AFTD_Question_table;
import com.brinovik.ahaguru.model.ForTheDay;
import com.brinovik.ahaguru.model.HomeData;
import com.brinovik.ahaguru.model.Question;
import com.brinovik.ahaguru.model.UserData;
import com.brinovik.ahaguru.model.UserStatistics;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadData {
    PostUnsyncdData mPostUnsyncdData;
    Context mContext;
    SharedPreferenceHelper mSharedPreferenceHelper;
    private DatabaseHelper db;


    /**
     * The context and preference helper kept here are the ones the async callback later uses for
     * toasts, the login redirect and preference writes.
     */
    public DownloadData(Context Context, SharedPreferenceHelper sharedPreferenceHelper) {
        mSharedPreferenceHelper = sharedPreferenceHelper;
        mContext = Context;
        mPostUnsyncdData = new PostUnsyncdData(Context);
        db = DatabaseHelper.getInstance(Context);

    }

    /**
     * Handles three cases: the first launch today, a later launch while the offline flag is still
     * set, or a normal later launch. Only the first two refetch questions, and each case does
     * network work only when connected.
     */
    public void handleFirstLaunchForDay() {
        //true if user couldn't access network during device first launch to reset like and comment count buffer areas for questions, call server to fetch questions, update db with questions.

        boolean bool = mSharedPreferenceHelper.get_IS_OFFLINE_SINCE_DAY_START();
        // The offline flag is read above, before this call, because this call stores today's date.
        // A second call on the same day would return false.
        if (isFirstLaunchForTheDay()) {
            mSharedPreferenceHelper.set_IS_OFFLINE_SINCE_DAY_START(true);//asumme as offline, overwritten once questions are saved
            mSharedPreferenceHelper.set_IS_COMPLETED_FOR_THE_DAY(false);
            // If not connected, the offline flag stays true, so the next launch today takes the
            // retry branch below. Example: offline at the first launch and online at the second,
            // isFirstLaunchForTheDay is false but bool is true, so the download is retried.
            if (Common.isConnected(mContext)) {
                // With IS_FROM_HOME false, a token-mismatch response during this sync clears local
                // data but does not open the login screen.
                mSharedPreferenceHelper.set_IS_FROM_HOME(false);
                Common.putDebugLog("checkForUnsyncdAnswers2");
                mPostUnsyncdData.checkForUnsyncdAnswers();
                downloadQuestionsFromServer();
            }

        } else if (bool) {
            if (Common.isConnected(mContext)) {
                mSharedPreferenceHelper.set_IS_FROM_HOME(false);
                Common.putDebugLog("checkForUnsyncdAnswers3");
                mPostUnsyncdData.checkForUnsyncdAnswers();
                downloadQuestionsFromServer();
            }

        } else {
            // Today's questions are already saved, so only pending answers are pushed.
            if (Common.isConnected(mContext)) {
                Common.putDebugLog("calling checkForUnsyncdAnswers");
                mSharedPreferenceHelper.set_IS_FROM_HOME(false);
                Common.putDebugLog("checkForUnsyncdAnswers4");
                mPostUnsyncdData.checkForUnsyncdAnswers();

            }
        }
    }


    /**
     * Compares the stored last-launch date with today's date formatted as yyyy-MM-dd in the US
     * locale. When they differ it stores today before returning true, so the result is false for
     * the rest of the day.
     */
    public boolean isFirstLaunchForTheDay() {

        Common.putDebugLog(":" + mSharedPreferenceHelper.get_LAST_LAUNCH_DATE() + "vs" + new SimpleDateFormat("yyyy-MM-dd",
                Locale.US).format(new Date()));

        if (mSharedPreferenceHelper.get_LAST_LAUNCH_DATE() != "NO_PREF") {
            //Updated local db with current date (if required) and return if this is first launch for the day
            if (mSharedPreferenceHelper.get_LAST_LAUNCH_DATE().equals(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date()))) {
                // The two dates are equal.
                Common.putDebugLog("Already launched for the day!!");
                return false;
            } else {
                Common.putDebugLog("First launch for the day!!");
                mSharedPreferenceHelper.set_LAST_LAUNCH_DATE(new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .format(new Date()));
                return true;
            }
        } else {
            Common.putDebugLog("First launch for the day!!!");
            mSharedPreferenceHelper.set_LAST_LAUNCH_DATE(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            return true;
        }
    }

    public void downloadQuestionsFromServer() {
        Common.putDebugLog("in downloadQuestionsFromServer");
        if (6 > mSharedPreferenceHelper.get_USER_STANDARD()) { //std 5 or smaller
            return; // aftd is only for 6th standard or above
        }

        final String token = mSharedPreferenceHelper.get_USER_TOKEN();

        // With no stored token no request is made, and the offline flag set by the caller stays
        // true.
        if (token != null) {
            Call<HomeData> call = AhaguruApp.getRestClient().getRestService().loadHomeData(token);

            // enqueue returns at once and Retrofit delivers onResponse or onFailure later, so the
            // local updates below happen after this method has returned.
            call.enqueue(new Callback<HomeData>() {
                @Override
                public void onResponse(Call<HomeData> call, Response<HomeData> response) {


                    if (response != null && response.body() != null) {

                        Common.putDebugLog("ans_attempt_stat" + Integer.
                                parseInt(response.body().getStatus()));

                        if (Constants.SERVER_RESPONSE_SUCCESS == Integer.
                                parseInt(response.body().getStatus())) {

                            // Rows already marked synced are dropped from the sync table once the
                            // server has returned fresh data.
                            db.delete_AG_Sync_syncd_rows();

                            // updateLocalDB runs before the analytics block, and analytics errors
                            // are caught and only logged, so a tracking failure does not undo the
                            // saved questions.
                            updateLocalDB(response.body());
                            try {
                                JSONObject properties = new JSONObject();

                                properties.put("user_email", mSharedPreferenceHelper.get_USER_HANDLE());
                                properties.put("user_name",mSharedPreferenceHelper.get_USER_NAME());
                                properties.put("current_coin_count",mSharedPreferenceHelper.get_USER_STAT_TOTAL_COINS());
                                properties.put("new_statistics",response.body().getUser().getStatistics().toJson());

                                MixpanelAPI mMixpanel = MixpanelAPI.getInstance(mContext, "YOUR_MIXPANEL_TOKEN");
                                mMixpanel.track("Download AFTD Success",properties);
                            } catch (JSONException e) {
                                Log.d("MYAPP", "Unable to add properties to JSONObject", e);
                            }
                            catch (Exception e){
                                Common.putDebugLog(e.getMessage());
                            }

                        } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == Integer.parseInt(response.body().
                                getStatus())) {
                            Common.putDebugLog("home call error:redirect to login" + response.body().getStatus());
                            DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(mContext);
                            // The flag is read before clearLocalData wipes local data. Only a call
                            // started from the home screen, with an Activity context, sends the
                            // user to login.
                            boolean isFromHomeScreenCall = mSharedPreferenceHelper.get_IS_FROM_HOME();
                            Common.clearLocalData(mDatabaseHelper, mSharedPreferenceHelper);
                            if (isFromHomeScreenCall) {
                                if (mContext instanceof Activity) {
                                    //redirect to login
                                    Common.loadLogin(mContext);
                                }
                            }
                        } else if (Constants.SERVER_RESPONSE_AFTD_COMPLETED == Integer.parseInt(response.body().getStatus())) {
                            // The server reports today's questions as done, so the offline flag is
                            // cleared to stop retries today and only the statistics are refreshed.
                            mSharedPreferenceHelper.set_IS_OFFLINE_SINCE_DAY_START(false);
                            mSharedPreferenceHelper.set_IS_COMPLETED_FOR_THE_DAY(true);
                            Common.updateStatistics(response.body().getUser().getStatistics(), mSharedPreferenceHelper, false);
                        } else {
                            Common.putDebugLog("home call error:" + response.body().getStatus());
                        }
                    }
                }

                @Override
                public void onFailure(Call<HomeData> call, Throwable t) {
                    Common.putDebugLog("HomeData response failure" + t.getMessage());
                    Common.showToast(mContext, "The network seems to be disconnected or slow. Check the connection or try again later.");
                }
            });
        }
    }

    /**
     * Writes the statistics first. Only when the response includes a question set does it replace
     * the stored set and rebuild the per-question preference entries.
     */
    private void updateLocalDB(HomeData data) {
        UserData userData = data.getUser();
        //update total question attempted
        mSharedPreferenceHelper.set_OPENING_ATTEMPT_COUNT(userData.getStatistics().getTotal_question_attempted());
        UserStatistics statistics = userData.getStatistics();
        Common.updateStatistics(statistics, mSharedPreferenceHelper, false);

        //update aftd table
        ForTheDay forTheDay = userData.getForTheDay();
        if (forTheDay != null) {
            // Old like counts are cleared before the new question ids are added, so counts from
            // the previous set do not remain.
            mSharedPreferenceHelper.clearAftdLikeCounts();

            //clear existing AFTD examples from db
            db.deleteAllAFTDQuestions();

            //save into db
            long long_aftdIdSaved = db.addAFTDQuestion(data.getUser().getLastUpdated(), forTheDay.toJson());
            // A return of -1 is treated as a failed insert. In that case the offline flag stays
            // true and no counters or images are set up, so the next launch retries.
            if (-1L != long_aftdIdSaved) {
                //successfully inserted into db
                mSharedPreferenceHelper.set_IS_OFFLINE_SINCE_DAY_START(false);

                int no_of_questions = forTheDay.getQuestions().size();
                Common.putDebugLog("no_of_questions:" + no_of_questions);
                // Both status arrays are sized from the question count before the loop below fills
                // the per-id entries.
                Common.initialise_attempt_status_array(no_of_questions, mSharedPreferenceHelper);
                Common.initialise_view_status_array(no_of_questions, mSharedPreferenceHelper, mContext);

                // Each question's id is appended to the stored id list, and its like and comment
                // counts are stored under that id.
                for (int i = 0; i < no_of_questions; i++) {
                    int qid = forTheDay.getQuestions().get(i).getAftd_id();
                    mSharedPreferenceHelper.add_AFTD_ID_TO_ARRAY(qid);
                    mSharedPreferenceHelper.set_AFTD_LIKECOUNT(qid, forTheDay.getQuestions().get(i).getQuestion_like_count());
                    mSharedPreferenceHelper.set_AFTD_COMMENTCOUNT(qid, forTheDay.getQuestions().get(i).getComments_count());
                    Common.putDebugLog("question like count: "+forTheDay.getQuestions().get(i).getQuestion_like_count());
                }
                // Images are cached from the saved row rather than from the response, so only a
                // successfully stored set is cached.
                update_picasso();

            }

        }

    }

    /**
     * Reads the stored question set back from the database and caches each question's images
     * through Common.call_cacheimage. Nothing happens when no row is stored.
     */
    public void update_picasso(){
        AFTD_Question_table singleElement = db.getAFTDQuestion();
        if(singleElement != null) {
            ForTheDay forTheDay = ForTheDay.fromJson(singleElement.getAftd_questions());
            ArrayList<Question> questions = forTheDay.getQuestions();
            for (int i = 0; i < questions.size(); i++) {
                Question question;
                try {
                    // Each question is round-tripped through JSON. If parsing throws IOException,
                    // that question is skipped and the loop continues.
                    question = Question.fromJson(questions.get(i).toJson());

                    // Questions without the new-format body use the old fields: question text,
                    // answer image and solution, each passed as an image and xhpi pair.
                    if (question.getQuestionMainNewFormat() == null) {
                        Common.call_cacheimage(mContext, question.getQuestionMain().getQuestionText().getImage(), question.getQuestionMain().getQuestionText().getXhpi());
                        Common.call_cacheimage(mContext, question.getQuestionMain().getAnswerImage().getImage(), question.getQuestionMain().getAnswerImage().getXhpi());
                        Common.call_cacheimage(mContext, question.getQuestionMain().getSolution().getImage(), question.getQuestionMain().getSolution().getXhpi());
                    }
                    else {
                        ArrayList<String> array = Common.getImageURLsToCache(question.getQuestionMainNewFormat());
                        for(int j = 0; j < array.size(); j++)
                        {
                            // New-format questions yield a flat URL list, and each URL is passed
                            // as both arguments.
                            Common.call_cacheimage(mContext,  array.get(j), array.get(j));
                        }
                    }
                } catch (IOException e) {
                    // question could not be parsed; skip caching its images
                }
            }


        }
    }
}
