package com.torvotro.glodeveloper.transportincharge;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torvotro.glodeveloper.transportincharge.Database.databaseutil;

import java.util.Map;

/**
 * Receives push alerts. The token is kept under "token", which Checklogin sends with the login
 * request; each alert's title and message are stored in the notifications table and shown as a
 * system notification.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        util.println(null, "New push token received");
        util.addpreferences(this, "token", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String message = data.get("message");
            util.println("DEBUG", "Push alert received " + title + " " + message);
            databaseutil.insertnotification(this, title, message);
            util.triggernotification(this, title, message);
        } catch (Exception e) {
            e.printStackTrace();
            util.println("ERROR", "MyFirebaseMessagingService " + e.getMessage());
        }
    }
}
