// Stand-in for Firebase Cloud Messaging (not served here): the service that the push service hands a new
// token and each push message to. The push service's part is played by whoever calls these methods (the
// README's start example and the tests).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
