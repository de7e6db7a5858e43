package com.seldanix.sdk;

import app.notify.JsonMap;

/**
 * A button of a notification, as the app's listener sees it.
 */
public class NotificationButtonData {
    public final String label;
    public final String id;

    public NotificationButtonData(String label, int requestCode) {
        this(label, String.valueOf(requestCode));
    }

    NotificationButtonData(String label, String id) {
        this.label = label;
        this.id = id;
    }

    /**
     * Reads a button from the map that {@code NotificationRequest.Action.toJson} writes.
     */
    public static NotificationButtonData fromPack(JsonMap pack) {
        return new NotificationButtonData(pack.getString(Constants.a(""), null), pack.getString(Constants.a(""), null));
    }

    /**
     * The button's request code, or -1 when there is no button.
     *
     * @throws NumberFormatException when the stored code is not a number
     */
    public int getId() {
        return id == null ? -1 : Integer.parseInt(id);
    }

    @Override
    public String toString() {
        return "NotificationButtonData{label=" + label + ", id=" + id + "}";
    }
}
