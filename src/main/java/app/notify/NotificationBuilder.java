package app.notify;

import android.app.Notification;

import app.error.SeldanixException;

/**
 * Builds the Android notification to show; failures surface as SeldanixException.
 */
public abstract class NotificationBuilder {
    public abstract Notification buildNotification() throws SeldanixException;
}
