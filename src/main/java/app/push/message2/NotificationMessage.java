package app.push.message2;

import app.notify.JsonMap;

import com.seldanix.sdk.Constants;

/**
 * Reports upstream what was done with a notification.
 */
public class NotificationMessage extends PushMessage {
    public String title;
    public String content;
    public Integer priority;

    @Override
    public MessageType getType() {
        // No type is given, so the map has no type entry.
        return null;
    }

    @Override
    public JsonMap toMap() {
        JsonMap map = super.toMap();
        map.put(Constants.a(""), title);
        map.put(Constants.a(""), content);
        // priority is an Integer and may be null, which ends up as JSON null.
        map.put(Constants.a(""), priority);
        return map;
    }
}
