// Stand-in for the base class of an app's Firebase Cloud Messaging service, which can't run here:
// the served firebase-messaging needs Google Play services. Firebase, the host, hands each push
// message to the service that the manifest declares for com.google.firebase.MESSAGING_EVENT by
// calling onMessageReceived; here a test plays the host's part.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
