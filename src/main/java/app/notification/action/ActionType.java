package app.notification.action;

import app.notify.JsonMap;

/**
 * What a notification or its button does when clicked: open the app, or show a dialog with
 * the notification's values.
 */
public enum ActionType {
    APP("A", false),
    DIALOG("D", true);

    public final String value;
    public final boolean hasParams;
    public final Factory parser;
    public final Factory handler;

    ActionType(String value, boolean hasParams) {
        this.value = value;
        this.hasParams = hasParams;
        this.parser = new Factory(this);
        this.handler = parser;
    }

    public static ActionType fromName(String name) {
        for (ActionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static ActionType fromValue(String value) {
        for (ActionType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Makes the action of its type from a parsed map or from the parameters of a clicked one.
     */
    public static class Factory {
        public final ActionType type;

        Factory(ActionType type) {
            this.type = type;
        }

        public NotificationAction parse(JsonMap params) {
            return new NotificationAction(type, params);
        }

        public NotificationAction handle(JsonMap params) {
            return parse(params);
        }
    }
}
