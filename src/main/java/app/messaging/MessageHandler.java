/*
 * Entry points for push-messaging callbacks. Each public method calls LogManager.init and
 * CrashHandler.install, then delegates. Acknowledgements, deletions and send errors go to
 * UpstreamMessenger, events go to SendManager's queue, and new tokens go to preferences plus a
 * scheduled registration task. Each method catches and prints any Exception, so callers never
 * receive one.
 */
package app.messaging;

import app.log.CrashHandler;
import app.log.LogExtras;
import app.log.LogManager;
import app.messaging2.SendManager;
import app.messaging2.UpstreamMessenger;
import app.storage.KeyValueStore;
import lib.messaging.client.task.TaskScheduler;
import push.upstream.RegisterFcmTask;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessageHandler {
    public Context context;
    public UpstreamMessenger sender;

    public MessageHandler(Context context) {
        this.context = context;
        sender = new UpstreamMessenger(context);
    }

    public void flush() {
        try {
            LogManager.init(context);
            CrashHandler.install(context);
            sender.onMessageDeleted();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendAck(String msgId) {
        try {
            LogManager.init(context);
            CrashHandler.install(context);
            sender.onMessageAcked(msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendError(String msgId, Exception e) {
        try {
            LogManager.init(context);
            CrashHandler.install(context);
            // Only the exception's message string is passed on, not the exception itself.
            sender.onSendError(msgId, e.getMessage());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void sendEvent(String name, String attr) {
        try {
            LogManager.init(context);
            CrashHandler.install(context);
            SendManager.getInstance(context).enqueueString(name, attr);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Claims a message only when its data has a courier value of "seldanix" or "pushe", and only
     * claimed messages are forwarded. If forwarding throws after the message is claimed, the
     * method still returns true.
     */
    public boolean handleMessage(RemoteMessage remoteMessage) {
        boolean result = false;
        try {
            CrashHandler.install(context);
            LogManager.init(context);
            Map<String, String> data = remoteMessage.getData();
            if (data != null && ("seldanix".equals(data.get("courier")) || "pushe".equals(data.get("courier")))) {
                result = true;
            }

            if (result) {
                sender.onMessageReceived(remoteMessage.getFrom(), remoteMessage.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Logs the token, stores it under the fcm_token preference with an asynchronous apply, and
     * schedules RegisterFcmTask. A failure at any step skips the steps after it.
     */
    public void onNewToken(String token) {
        try {
            CrashHandler.install(context);
            LogManager.init(context);
            LogExtras extras = new LogExtras("Token", token);
            LogManager.getInstance().info(FireBaseTokenReceived, extras);
            KeyValueStore.getInstance(context)
                    .preferences
                    .edit()
                    .putString(PREF_FCM_TOKEN, token)
                    .apply();
            LogManager.getInstance().info(SchedulingRegisterTask);
            TaskScheduler.getInstance(context).schedule(RegisterFcmTask.class, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String FireBaseTokenReceived = "FireBase token received";
    public static final String SchedulingRegisterTask = "Scheduling register task";
    public static final String PREF_FCM_TOKEN = "fcm_token";
}
