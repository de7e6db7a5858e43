package app.push.message;

import android.content.ContentValues;
import android.content.Context;

import app.notify.JsonMap;
import app.push.message.request.NotificationRequest;
import app.storage.MessageDb;

import java.util.Date;

/**
 * Keeps messages in the message table until they are sent or shown: upstream messages to send
 * again, notifications to show again.
 */
public class PushMessageStore {

    /**
     * One shared store, reached through getInstance.
     */
    public static final PushMessageStore instance = new PushMessageStore();

    public static PushMessageStore getInstance() {
        return instance;
    }

    /**
     * Upstream messages are stored with type -1, which no request type code uses (those are 1 to
     * 11), so they stay apart from notifications.
     */
    public void storeUpstream(Context context, JsonMap message, String messageId) {
        store(context, messageId, -1, message);
    }

    public void storeMessage(Context context, NotificationRequest notification) {
        store(context, notification.messageId, notification.getType().code, notification.toMap());
    }

    /**
     * Deletes any row with the same message id first, so storing twice keeps one row with the
     * latest data. Both a date string and epoch milliseconds are recorded.
     */
    public void store(Context context, String messageId, int type, JsonMap data) {
        MessageDb db = MessageDb.getInstance(context);
        db.openDatabase();
        db.deleteMessage(messageId);
        ContentValues row = new ContentValues();
        row.put("gcm_msg_id", messageId);
        row.put("msg_type", type);
        row.put("msg_create_date", db.getDateString());
        row.put("msg_create_time", new Date().getTime());
        // Stored as JSON text; null values are written as JSON null.
        row.put("msg_data", data.toJsonObject().toString());
        db.database.insert("_upstream_n_notif_table", null, row);
    }
}
