package com.brinovik.ahaguru.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brinovik.ahaguru.AppDriver;
import com.brinovik.ahaguru.AppTestRunner;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

/** Sign-in starts the push registration: the push token goes to the server and the app joins the topic "global". */
@RunWith(AppTestRunner.class)
public class PushRegistrationTest {
    @Test
    public void signInRegistersThePushTokenAndTheGlobalTopic() {
        Activity home = AppDriver.signIn();
        SharedPreferenceHelper prefs = new SharedPreferenceHelper(home);
        AtomicBoolean complete = new AtomicBoolean();
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete.set(true);
            }
        }, new IntentFilter("registrationComplete"));

        Intent started = shadowOf(home.getApplication()).getNextStartedService();
        assertEquals(AhaRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AhaRegistrationIntentService.class, started).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        AppDriver.waitFor(() -> complete.get() && token.equals(prefs.get_GCM_REG_TOKEN()));
        assertTrue(prefs.get_SENT_TOKEN_TO_SERVER());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream().anyMatch(l -> l.msg.contains("/topics/global")));
    }
}
