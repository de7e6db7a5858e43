// Stand-in for Firebase Cloud Messaging's client: a token made once per install and kept, and
// topic calls that complete at once (there is no FCM server here), or fail as FCM's do when the
// device has no network.
package com.google.firebase.messaging;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;

public class FirebaseMessaging {
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken() {
        // The Task completes at once here, unlike Firebase's, which may complete later after
        // contacting its server.
        return Tasks.forResult(app.getPersisted("fcm_token"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        return topicCall();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return topicCall();
    }

    private Task<Void> topicCall() {
        NetworkInfo network = ((ConnectivityManager) app.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(null);
    }
}
