/*
 * Registers this install for push messages: it fetches the current Firebase instance token, posts
 * it to the app's server when it differs from the last stored one, subscribes to each fixed topic,
 * then broadcasts "registrationComplete" locally. The server post runs asynchronously, so
 * onHandleIntent records the sent flag and broadcasts before any reply arrives. Only the reply
 * callback updates the stored token, so a failed post leaves the old token stored and the next run
 * posts again.
 */
package com.brinovik.ahaguru.utility;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovik.ahaguru.AhaguruApp;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.model.GCMToken;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AhaRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    /**
     * Each name is subscribed as "/topics/" + name, so "global" becomes "/topics/global".
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Recreated on every onHandleIntent call, and also read later by the async reply callback.
     */
    private SharedPreferenceHelper msharedPreferenceHelper;

    public AhaRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        msharedPreferenceHelper = new SharedPreferenceHelper(this);
        try {
            String instanceToken = FirebaseInstanceId.getInstance().getToken();
            // If the stored token is null, the equals call below throws and the run falls into the
            // catch block with the flag set false.
            String lastToken = msharedPreferenceHelper.get_GCM_REG_TOKEN();

            // Only post the token to the server when it has changed
            if(!lastToken.equals(instanceToken)){
                sendRegistrationToServer(instanceToken);
            }

            // Subscription and the flag run whether or not the token changed; the flag marks that
            // the post was handed off, not that the server accepted it.
            subscribeTopics();
            msharedPreferenceHelper.set_SENT_TOKEN_TO_SERVER(true);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            msharedPreferenceHelper.set_SENT_TOKEN_TO_SERVER(false);
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent on both the success and failure paths, so listeners must read the sent flag to know
        // which one happened.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Posts the token with the user's token as credential. A success status saves the token so
     * later runs skip the post, and a token-mismatch status clears all local data.
     */
    private void sendRegistrationToServer(final String token) {
        Common.putDebugLog("in debuglog - AhaRegistrationIntentService: sendRegistrationToServer");
        Call<GCMToken> gcmtoken = AhaguruApp.getRestClient().getRestService().postGCMToken(msharedPreferenceHelper.get_USER_TOKEN(),token);
        gcmtoken.enqueue(new Callback<GCMToken>() {
            @Override
            public void onResponse(Call<GCMToken> call, Response<GCMToken> response) {
                Common.putDebugLog("GCMpost-onResponse - AhaRegistrationIntentService: "+response.message()+"::"+(response.body()!=null ? response.body().toJson() : null));
                if(response!=null && response.body()!=null){
                    if(Constants.SERVER_RESPONSE_SUCCESS==response.body().getStatus()) {
                        Common.putDebugLog("Success");
                        msharedPreferenceHelper.set_GCM_REG_TOKEN(token);
                    } else if(Constants.SERVER_RESPONSE_TOKEN_MISMATCH==response.body().getStatus()){
                        Common.putDebugLog("Invalid user token");
                        Common.clearLocalData(DatabaseHelper.getInstance(getApplicationContext()), msharedPreferenceHelper);
                    } else {
                        Common.putDebugLog("Failed to post GCM Registration token - AhaRegistrationIntentService");
                    }
                } else {
                    Common.putDebugLog("null response");
                }
            }

            @Override
            public void onFailure(Call<GCMToken> call, Throwable t) {
                Common.putDebugLog("Reg intent service postGCMToken failure"+t.getMessage());
            }
        });
    }

    private void subscribeTopics() throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

}
