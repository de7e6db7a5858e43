package push.topic;

import android.content.Context;

import app.log.LogManager;
import app.push.PushException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seldanix.sdk.SeldaNix;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Subscribes the device to FCM topics.
 */
public class FcmTopicManager {
    public final Context context;

    public FcmTopicManager(Context context) {
        this.context = context;
        SeldaNix.getFirebaseApp(context);
    }

    public void subscribe(String topic) throws IOException, PushException {
        await(FirebaseMessaging.getInstance().subscribeToTopic(topic));
    }

    public void unsubscribe(String topic) throws IOException, PushException {
        await(FirebaseMessaging.getInstance().unsubscribeFromTopic(topic));
    }

    /**
     * Subscribes again, as after a new token; a failure is only logged.
     */
    public void resubscribe(String topic) {
        try {
            subscribe(topic);
        } catch (IOException | PushException e) {
            LogManager.getInstance().warn("Resubscribing to topic " + topic + " failed", e);
        }
    }

    public void await(Task<Void> task) throws IOException, PushException {
        try {
            Tasks.await(task);
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (InterruptedException e) {
            throw new PushException("Interrupted while waiting for FCM", e);
        }
    }
}
