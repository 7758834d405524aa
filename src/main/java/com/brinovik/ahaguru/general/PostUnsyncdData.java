/*
 * Replays calls that were queued offline as rows of the sync table: answer submissions, issue
 * reports with a screenshot upload, comments, and comment or question likes.
 * checkForUnsyncdAnswers loads the pending rows, sets the IS_OFFLINE_SYNC_IN_PROGRESS preference
 * flag and starts at index 0. postUnsyncAnswer picks a handler from the row's server_api string.
 * Each handler writes sync status 2 before its request and 1, 3 or 0 from the callback. The
 * handlers are chained: the next row is started only from inside the previous row's Retrofit
 * callback or upload poll, through moveToNextUnsyncRow, which clears the flag after the last row.
 */
package com.brinovik.ahaguru.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.model.AnswerSubmit;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.model.PostCommentResponse;
import com.brinovik.ahaguru.model.PostCommentResponseData;
import com.brinovik.ahaguru.model.PostLike;
import com.brinovik.ahaguru.model.PostLikeResponse;
import com.brinovik.ahaguru.model.ReportAnIssue;
import com.brinovik.ahaguru.model.Server_Sync_table;
import com.brinovik.ahaguru.model.SubmitAnswerResponse;
import com.brinovik.ahaguru.services.UploadService;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import retrofit2.Call;

public class PostUnsyncdData {

    /**
     * Created on the main looper only in the report_issue branch; updateProgress uses it to
     * reschedule itself, so it stays null until an issue report is handled.
     */
    private Handler m_Handler = null;
    private Context m_context = null;
    /**
     * The intent, position, list and report are stored by startUpload and postUnsyncAnswer because
     * the updateProgress Runnable takes no arguments and must read them later to stop the service
     * and continue the chain.
     */
    private Intent m_intent;
    private int m_position;
    private List<Server_Sync_table> m_unsyncdList;
    private ReportAnIssue m_reportAnIssue;
    private SharedPreferenceHelper sharedPreferenceHelper = null;

    public PostUnsyncdData(Context context) {
        this.m_context = context;
        sharedPreferenceHelper = new SharedPreferenceHelper(context);
    }

    /**
     * Loads every pending row and starts the chain only when at least one row exists and no pass
     * is already marked as running. For example, with 3 rows and the flag false, the flag becomes
     * true and row 0 is posted. With the flag true, nothing is posted and the flag is set back to
     * false, so a later call can start a pass. With no rows and the flag false, neither branch
     * runs.
     */
    public void checkForUnsyncdAnswers() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(m_context);
        Common.putDebugLog("in checkForUnsyncdAnswers in background: "+ sharedPreferenceHelper.get_IS_OFFLINE_SYNC_IN_PROGRESS());
        // This local list shadows the m_unsyncdList field. The field is only assigned in
        // startUpload.
        List<Server_Sync_table> m_unsyncdList = databaseHelper.get_AG_Sync_all_unsyncd(null);
        Common.putDebugLog("rows pending"+m_unsyncdList.size());
        if(m_unsyncdList.size() > 0 && !sharedPreferenceHelper.get_IS_OFFLINE_SYNC_IN_PROGRESS()) {
            sharedPreferenceHelper.set_IS_OFFLINE_SYNC_IN_PROGRESS(true);
            postUnsyncAnswer(m_context, sharedPreferenceHelper.get_USER_TOKEN(), m_unsyncdList, 0);
        }else if(sharedPreferenceHelper.get_IS_OFFLINE_SYNC_IN_PROGRESS()) {
            sharedPreferenceHelper.set_IS_OFFLINE_SYNC_IN_PROGRESS(false);
            Common.putDebugLog("postSync rejected as sync is in progress");
        }

    }


    /**
     * Advances the chain by one row or ends it. With a list of size 3 and position 2, 3 < 3 is
     * false, so the flag is cleared instead of posting index 3.
     */
    private void moveToNextUnsyncRow(List<Server_Sync_table> m_unsyncdList, int position) {
        if(position+1 < m_unsyncdList.size()){
            postUnsyncAnswer(m_context,sharedPreferenceHelper.get_USER_TOKEN(),m_unsyncdList,position+1);
        }else{
            sharedPreferenceHelper.set_IS_OFFLINE_SYNC_IN_PROGRESS(false);
        }
    }

    /**
     * Dispatches the row at position by comparing server_api with fixed names. position must be a
     * valid index, because List.get throws otherwise. In each recognised branch, the sync table
     * row id is copied onto the payload. The response handlers later read that id back from the
     * server body to update the same sync row.
     */
    public void postUnsyncAnswer(Context context, String user_token, List<Server_Sync_table> m_unsyncdList, int position){
        new SharedPreferenceHelper(context);
        Common.putDebugLog("position:"+position);
        Server_Sync_table unsync = m_unsyncdList.get(position);
        Common.putDebugLog("unsync obtained");
        // The row id is carried as approwid on the answer's user object.
        if(unsync.getServer_api().equals("user_submit")) {
            Common.putDebugLog("user_submit sync");
            AnswerSubmit answerSubmit = AnswerSubmit.fromJson(unsync.getData_string());
            answerSubmit.getUser().setApprowid(unsync.getServer_sync_table_id());
            postUserAnswer(m_unsyncdList, position, answerSubmit);
        }else if(unsync.getServer_api().equals("report_issue")){
            Common.putDebugLog("report_issue"+unsync.getData_string()+":"+unsync.getImage_path());
                 // Issue reports are only sent when IS_FROM_HOME is true. Otherwise the row is
                 // skipped without touching its sync status.
                 if(!sharedPreferenceHelper.get_IS_FROM_HOME()){
                    moveToNextUnsyncRow(m_unsyncdList,position);
                }else {
                     m_Handler = new Handler(Looper.getMainLooper());
                     m_reportAnIssue = ReportAnIssue.fromJson(unsync.getData_string());
                     m_reportAnIssue.setApprowid(unsync.getServer_sync_table_id());
                     // Without a connection, no upload starts and no later row is visited in this
                     // pass. The report and handler stay in the fields.
                     if (Common.isConnected(context)) {
                         startUpload(unsync.getImage_path(), context, m_unsyncdList, position);
                     }
                 }
        }else if(unsync.getServer_api().equals("post_comment")){
            CommentClass commentClass = CommentClass.fromJson(unsync.getData_string());
            commentClass.setSync_row_id(unsync.getServer_sync_table_id());
            // The local highest comment id for the same aftd id is attached to the outgoing
            // comment.
            commentClass.setMax_comment_id(DatabaseHelper.getInstance(m_context).getLatestCommentId(commentClass.getAftd_id()));
            Common.putDebugLog("post_comment"+unsync.getData_string()+":"+unsync.getImage_path());
            postUserComment(m_unsyncdList, position, commentClass);
        }else if(unsync.getServer_api().equals("post_comment_like")){
            PostLike postLike = PostLike.fromJson(unsync.getData_string());
            postLike.setSync_row_id(unsync.getServer_sync_table_id());
            Common.putDebugLog("post_comment_like"+postLike.getServer_comment_id()+":"+postLike.getSync_row_id());
            // true selects the comment-like endpoint, and false the question-like endpoint.
            postUserLike(m_unsyncdList,position,postLike,true);
        }else if(unsync.getServer_api().equals("post_question_like")){
            Common.putDebugLog("post_question_like"+unsync.getData_string()+":"+unsync.getImage_path());
            PostLike postLike = PostLike.fromJson(unsync.getData_string());
            postLike.setSync_row_id(unsync.getServer_sync_table_id());
            postUserLike(m_unsyncdList,position,postLike,false);
        }else{
            Common.putDebugLog("unsync.getServer_api():"+unsync.getServer_api());
            moveToNextUnsyncRow(m_unsyncdList, position);
        }
    }

    /**
     * Marks the row 2 before the request. The callback then sets 1 and continues on success, or
     * sets 3 and continues on any other non-mismatch status. Success uses the approwid echoed in
     * the response, while the error path uses the local answerSubmit's id. A null response or body
     * writes nothing and does not call moveToNextUnsyncRow, so the pass stops at this row.
     */
    private void postUserAnswer(List<Server_Sync_table> m_unsyncdList, int position, AnswerSubmit answerSubmit) {
            DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(answerSubmit.getUser().getApprowid(), 2);
            AhaguruApp.getRestClient().getRestService().submitAnswer(sharedPreferenceHelper.get_USER_TOKEN(), answerSubmit).enqueue(new retrofit2.Callback<SubmitAnswerResponse>() {
                @Override
                public void onResponse(Call<SubmitAnswerResponse> call, retrofit2.Response<SubmitAnswerResponse> response) {

                    if (response != null && response.body() != null) {
                        Common.putDebugLog(String.valueOf(response.body().getStatus()));
                        // getStatus returns a string, and Integer.parseInt throws on non-numeric
                        // text inside the callback.
                        if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
                            DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(response.body().getUser().getApprowid(),1);
                            moveToNextUnsyncRow(m_unsyncdList,position);
                        } else  if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                            boolean isFromHome = sharedPreferenceHelper.get_IS_FROM_HOME();
                            Common.clearLocalData(DatabaseHelper.getInstance(m_context),sharedPreferenceHelper);
                            if(isFromHome && m_context instanceof Activity) {
                                Common.loadLogin(m_context);
                            }
                        } else{
                            Common.putDebugLog("error" + response.body().getStatus() + ":" + response.body().getMessage());
                            DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(answerSubmit.getUser().getApprowid(),3);
                            moveToNextUnsyncRow(m_unsyncdList,position);
                        }
                        Common.putDebugLog("Success");
                    }
                }

                @Override
                public void onFailure(Call<SubmitAnswerResponse> call, Throwable t) {
                    Common.putDebugLog("failure" + t.getMessage());
                    t.printStackTrace();
                    Common.putDebugLog("submitAnswer failure" + t.getMessage());
                    DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(answerSubmit.getUser().getApprowid(), 0);
                    moveToNextUnsyncRow(m_unsyncdList,position);
                }
            });
    }

    private void startUpload(String imgPath,Context context,List<Server_Sync_table> m_unsyncdList,int position) {

        Common.putDebugLog("imgsync Upload started: " + imgPath);
        try {
            UploadService.imgURL = "";
            File file = new File(new URI(Uri.encode("file://" + imgPath, "@#&=*+-_.,:!?()/~'%")));
            Intent intent = new Intent(context, UploadService.class);
            intent.putExtra("file_path", file.getPath());
            // The upload destination includes the current user id from preferences.
            intent.putExtra("aws_path", "ag-mobileapp-android/ag/report_issue images/"+sharedPreferenceHelper.get_USER_ID());
            intent.putExtra("try_reupload_on_failure", false);
            m_intent = intent;
            context.startService(intent);
            this.m_position = position;
            this.m_unsyncdList = m_unsyncdList;
            m_Handler.postDelayed(updateProgress, 500);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper every 500 ms while the upload is active. It posts the next run at
     * the top whenever isUploading is true. The removeCallbacks calls in the finishing branches
     * cancel that queued run. Progress 100 with a non-empty URL means success: the URL becomes the
     * report's screenshot and postIssue continues the chain. Progress -1 sets the row to status 0
     * and moves on. If neither state is reached, polling continues only while the device is
     * connected and not uploading. Otherwise the loop simply stops.
     */
    private Runnable updateProgress = new Runnable() {
        public void run() {
            if (UploadService.isUploading) {
                m_Handler.postDelayed(this, 500);
            }
            if (UploadService.uploadProgress == 100 && Common.isNonEmpty(UploadService.imgURL)) {
                m_Handler.removeCallbacks(updateProgress);
                m_reportAnIssue.setScreenshotUrl(UploadService.imgURL);
                Common.putDebugLog("UploadService.imgURL1:" + UploadService.imgURL + ":" + UploadService.uploadProgress);
                postIssue(m_unsyncdList,m_position,m_reportAnIssue);
                // The URL is cleared after use so the next upload starts from an empty value.
                UploadService.imgURL = "";
                m_context.stopService(m_intent);
            }else if(UploadService.uploadProgress == -1){
                m_Handler.removeCallbacks(updateProgress);
                m_context.stopService(m_intent);
                // The sync row id comes from the list entry saved at startUpload, not from the
                // report object.
                DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(m_unsyncdList.get(m_position).getServer_sync_table_id(),0);
                moveToNextUnsyncRow(m_unsyncdList,m_position);
            }else if(Common.isConnected(m_context) && !UploadService.isUploading){
                m_Handler.postDelayed(this, 500);
            }

        }
    };

    /**
     * Marks the report row 2 and submits it with the screenshot URL. On success, the local image
     * path for the echoed row id is looked up and the file removed before the row is set to 1. On
     * other error statuses, the row is set to 3 only when the response carries a user object, the
     * error is logged to Crashlytics, and the chain continues. Token mismatch behaves as in
     * postUserAnswer and does not advance.
     */
    private void postIssue(List<Server_Sync_table> m_unsyncdList,int position, ReportAnIssue reportAnIssue) {
        Common.putDebugLog("imgsync errorReport:" + reportAnIssue.getUserReport() + ":" + reportAnIssue.getScreenshotUrl() + ":" + reportAnIssue.getApprowid());
        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(reportAnIssue.getApprowid(),2);

        AhaguruApp.getRestClient().getRestService().submitErrorReport(sharedPreferenceHelper.get_USER_TOKEN(), reportAnIssue).enqueue(new retrofit2.Callback<SubmitAnswerResponse>() {
            @Override
            public void onResponse(Call<SubmitAnswerResponse> call, retrofit2.Response<SubmitAnswerResponse> response) {
                Common.putDebugLog("response:" + response);
                if (response != null && null != response.body()) {
                    Common.putDebugLog("response:" + String.valueOf(response.body()));
                    if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
                        String imgPath = dbHelper.get_AG_image_for_rowid(response.body().getUser().getApprowid());
                        Common.removeFile(imgPath);
                        dbHelper.update_AG_Sync_For_syncd_Rows(response.body().getUser().getApprowid(), 1);
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(m_context);
                        boolean isFromHome = sharedPreferenceHelper.get_IS_FROM_HOME();
                        Common.clearLocalData(databaseHelper, sharedPreferenceHelper);
                        Common.putDebugLog("is from home: "+sharedPreferenceHelper.get_IS_FROM_HOME());
                        if (isFromHome && m_context instanceof Activity) {
                            Common.loadLogin(m_context);
                        }
                    }else {
                        Common.putDebugLog("error report_issue:" + response.body().getStatus() + ":" + response.body().getMessage());
                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(m_context);
                        if(Common.isNotNullOrEmpty(response.body().getUser())) {
                            dbHelper.update_AG_Sync_For_syncd_Rows(response.body().getUser().getApprowid(), 3);
                        }
                        FirebaseCrashlytics.getInstance().log("Error in report_issue API:- status:" + response.body().getStatus() + "::Message:" + response.body().getMessage());
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    }
                    Common.putDebugLog("Success");
                }
            }

            // A network failure sets status 0 using the id held locally in the report, then
            // continues.
            @Override
            public void onFailure(Call<SubmitAnswerResponse> call, Throwable t) {
                Common.putDebugLog("failure" + t.getMessage());
                t.printStackTrace();
                Common.putDebugLog("submitErrorReport failure" + t.getMessage());
                DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(reportAnIssue.getApprowid(), 0);
                moveToNextUnsyncRow(m_unsyncdList,position);
            }
        });

    }



    /**
     * Sends one queued comment after marking its sync row 2. On success, the server's comment id
     * and timestamp are written onto the local comment row, the sync row echoed back is set to 1,
     * and like counts are updated when the server sent them. ID mismatch sets 3 and continues. Any
     * other status continues without a new status, so the row keeps 2. A null body logs and stops
     * the pass.
     */
    private void postUserComment(List<Server_Sync_table> m_unsyncdList, int position, CommentClass commentClass) {
        Common.putDebugLog("Calling postComment: " + commentClass.getComment_row_id() + ":" + commentClass.getAftd_id()
                + ":" + commentClass.getComment_text() + ":" + commentClass.getUser_id() + ":" + commentClass.getSync_row_id());
        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(commentClass.getSync_row_id(), 2);

        AhaguruApp.getRestClient().getRestService().postComment(sharedPreferenceHelper.get_USER_TOKEN(), commentClass).enqueue(new retrofit2.Callback<PostCommentResponse>() {
            @Override
            public void onResponse(Call<PostCommentResponse> call, retrofit2.Response<PostCommentResponse> response) {

                if (response != null && response.body() != null) {
                    Common.putDebugLog(String.valueOf(response.body().getStatus()));
                    if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(m_context);
                        PostCommentResponseData postCommentResponseData = response.body().getData();
                        // The local comment is matched by the comment_row_id returned in the
                        // response body, not by the request object.
                        databaseHelper.update_AG_SERVER_ID_AND_TIMESTAMP(postCommentResponseData.getComment_row_id(), postCommentResponseData.getServer_comment_id(), postCommentResponseData.getServer_timestamp());
                        databaseHelper.update_AG_Sync_For_syncd_Rows(postCommentResponseData.getSync_row_id(), 1);
                        if(postCommentResponseData.getAftd_like_elements() != null) {
                            Common.updateLikeCounts(postCommentResponseData.getAftd_like_elements(), m_context, postCommentResponseData.getServer_comment_id());
                        }
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    } else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(m_context);
                        boolean isFromFecures = sharedPreferenceHelper.get_IS_FROM_HOME();
                        Common.clearLocalData(databaseHelper, sharedPreferenceHelper);
                        Common.putDebugLog("sharedPreferenceHelper.get_IS_FROM_HOME():"+isFromFecures);
                        if (isFromFecures && m_context instanceof Activity) {
                            Common.loadLogin(m_context);
                        }
                    } else if (Constants.SERVER_RESPONSE_ID_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(response.body().getData().getSync_row_id(),3);
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    } else {
                        Common.putDebugLog("error" + response.body().getStatus() + ":" + response.body().getMessage());
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    }
                    Common.putDebugLog("Success");
                } else {
                    Common.putDebugLog("postUserComment - null response");
                }
            }

            @Override
            public void onFailure(Call<PostCommentResponse> call, Throwable t) {
                Common.putDebugLog("failure" + t.getMessage());
                DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(commentClass.getSync_row_id(), 0);
                t.printStackTrace();
                Common.putDebugLog("postComment failure" + t.getMessage());
                moveToNextUnsyncRow(m_unsyncdList,position);
            }
        });
    }

    /**
     * Shares one callback for both like endpoints. Only the Call creation differs by isComment.
     * Status handling mirrors postUserComment: 1 on success, 3 on ID mismatch, 2 left in place on
     * other statuses, 0 on failure, and a stopped pass on a null body or token mismatch.
     */
    private void postUserLike(List<Server_Sync_table> m_unsyncdList, int position, PostLike postLike, boolean isComment) {
        Common.putDebugLog("postLike.getSync_row_id:" + postLike.getSync_row_id());

        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(postLike.getSync_row_id(), 2);
        Call<PostLikeResponse> likeResponseCall;
        if(isComment){
            likeResponseCall = AhaguruApp.getRestClient().getRestService().postCommentLike(sharedPreferenceHelper.get_USER_TOKEN(), postLike);
        }else{
            likeResponseCall = AhaguruApp.getRestClient().getRestService().postQuestionLike(sharedPreferenceHelper.get_USER_TOKEN(), postLike);
        }
        likeResponseCall.enqueue(new retrofit2.Callback<PostLikeResponse>() {
            @Override
            public void onResponse(Call<PostLikeResponse> call, retrofit2.Response<PostLikeResponse> response) {

                if (response != null && response.body() != null) {
                    Common.putDebugLog(response.body().getStatus() + ":" + "sync row id:" + response.body().getPostLikeResponseData());
                    if (Constants.SERVER_RESPONSE_SUCCESS == Integer.parseInt(response.body().getStatus())) {
                        Common.putDebugLog("like array:" + response.body().getPostLikeResponseData().getAftd_like_elements());
                        Common.putDebugLog("sync row id:" + response.body().getPostLikeResponseData().getSync_row_id());
                        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(response.body().getPostLikeResponseData().getSync_row_id(),1);
                        if(response.body().getPostLikeResponseData().getAftd_like_elements() != null) {
                            // -1L is passed as the comment id to updateLikeCounts, whereas the
                            // comment path passes the new server comment id.
                            Common.updateLikeCounts(response.body().getPostLikeResponseData().getAftd_like_elements(), m_context, -1L);
                        }
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    }else if (Constants.SERVER_RESPONSE_TOKEN_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(m_context);
                        boolean isFromFecures = sharedPreferenceHelper.get_IS_FROM_HOME();
                        Common.clearLocalData(databaseHelper, sharedPreferenceHelper);
                        if (isFromFecures && m_context instanceof Activity) {
                            Common.loadLogin(m_context);
                        }
                    } else if (Constants.SERVER_RESPONSE_ID_MISMATCH == Integer.parseInt(response.body().getStatus())) {
                        DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(response.body().getPostLikeResponseData().getSync_row_id(), 3);
                        moveToNextUnsyncRow(m_unsyncdList,position);
                    } else {
                        Common.putDebugLog("error" + response.body().getStatus() + ":" + response.body().getMessage());
                        moveToNextUnsyncRow(m_unsyncdList, position);
                    }
                    Common.putDebugLog("Success");
                } else {
                    Common.putDebugLog("postUserComment - null response");
                }
            }

            @Override
            public void onFailure(Call<PostLikeResponse> call, Throwable t) {
                Common.putDebugLog("failure" + t.getMessage());
                DatabaseHelper.getInstance(m_context).update_AG_Sync_For_syncd_Rows(postLike.getSync_row_id(), 0);
                t.printStackTrace();
                Common.putDebugLog("postUserLike failure" + t.getMessage());
                moveToNextUnsyncRow(m_unsyncdList,position);
            }
        });
    }

}
