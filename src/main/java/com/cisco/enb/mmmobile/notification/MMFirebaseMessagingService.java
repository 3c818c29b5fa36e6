/*
 * Handles Firebase Cloud Messaging callbacks. Non-empty data payloads go to the React Native side
 * through the PushNotificationModule singleton. A refreshed device token is first stored with
 * PushTokenUtils, and JS is then told that a token is ready. Both paths call
 * PushNotificationModule.sharedInstance(), which throws until getInstance has created the
 * singleton.
 */
package com.cisco.enb.mmmobile.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.push.PushTokenUtils;

import java.util.Map;

public class MMFirebaseMessagingService extends FirebaseMessagingService {
    public static final String logTag = MMFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        new StringBuilder("From: ")
                .append(remoteMessage.getFrom())
                .toString();

        Map<String, String> data = remoteMessage.getData();

        // Only a non-empty data payload is forwarded, and every key and value reaches JS as a
        // string event parameter.
        if (data.size() > 0) {
            PushNotificationModule.sharedInstance().markUnreadNotification(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            new StringBuilder("Message Notification Body: ")
                    .append(remoteMessage.getNotification().getBody())
                    .toString();
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved before the thread starts because notifyDeviceTokenReady reads it back
        // from storage instead of taking it as an argument.
        PushTokenUtils.saveDeviceToken(token, getApplicationContext());
        Log.e(logTag, "onNewToken:" + token);

        // The one-second sleep runs on its own thread, so this callback returns at once.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        /* Wait a moment before telling the JS side that a new token is ready. */
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        PushNotificationModule.sharedInstance().notifyDeviceTokenReady();
                    }
                }
        ).start();
    }
}
