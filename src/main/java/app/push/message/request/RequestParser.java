package app.push.message.request;

import app.notify.JsonMap;

import com.seldanix.sdk.Constants;

public abstract class RequestParser {

    /**
     * Builds a request from one message's data; NotificationFactory calls populate before reading
     * its own fields.
     */
    public abstract Request parse(JsonMap map);

    /**
     * Fills the fields every request shares from the message data.
     */
    public static void populate(Request request, JsonMap map) {
        // A missing message id stays null; silent defaults to false.
        request.messageId = map.getString(Constants.a(""), null);
        request.silent = map.getBoolean(Constants.a(""), false);
        // Version fields are filled only for VersionedMessage, with 0 and false when absent.
        if (request instanceof VersionedMessage) {
            ((VersionedMessage) request).minVersion = map.getInt(Constants.a(""), 0);
            ((VersionedMessage) request).silenced = map.getBoolean(Constants.a(""), false);
        }
    }
}
