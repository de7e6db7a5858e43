package com.seldanix.sdk;

import android.content.Context;

import org.json.JSONObject;

import app.log.LogManager;
import app.push.OpenAppTask;
import app.push.RegisterTask;
import lib.messaging.client.task.TaskScheduler;

import com.google.firebase.FirebaseApp;

/**
 * The SDK's entry point: the app calls {@link #initialize(Context)} at its start.
 */
public class SeldaNix {

    /** The app's listener for notification clicks, button clicks and dismissals. */
    public static NotificationListener notificationListener;
    /** The app's listener for received notifications and their custom content. */
    public static NotificationListener receivedListener;

    public static volatile SeldaNix instance;

    public final Context context;

    public SeldaNix(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Starts logging and crash handling, then queues the app-open event and the registration.
     */
    public static synchronized void initialize(Context context) {
        LogManager.init(context);
        if (instance == null) {
            instance = new SeldaNix(context);
            TaskScheduler scheduler = TaskScheduler.getInstance(context);
            scheduler.schedule(new OpenAppTask(instance));
            scheduler.schedule(new RegisterTask(instance));
        }
    }

    public static FirebaseApp getFirebaseApp(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    public interface NotificationListener {
        void onNotificationReceived(NotificationData notification);

        void onCustomContentReceived(JSONObject customContent);

        void onNotificationClicked(NotificationData notification);

        void onNotificationButtonClicked(NotificationData notification, NotificationButtonData button);

        void onNotificationDismissed(NotificationData notification);
    }
}
