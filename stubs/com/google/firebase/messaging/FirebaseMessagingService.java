// Stand-in for Firebase Cloud Messaging's service base class: a plain Service with FCM's callbacks,
// which FCM would call with messages, tokens, deletions, acks and send errors.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This returns null and can be overridden, unlike Firebase's onBind, which is final.
        return null;
    }
}
