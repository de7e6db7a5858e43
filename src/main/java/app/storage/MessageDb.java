/*
 * Singleton access to the _upstream_n_notif_table table of upstream messages, keyed by gcm_msg_id.
 * It looks messages up and deletes them by id. It also purges entries older than one day, first
 * handing some of them back to UpstreamMessenger for another send attempt with an incremented
 * counter.
 */
package app.storage;

import app.log.LogExtras;
import app.log.LogManager;
import app.messaging2.UpstreamMessenger;
import app.notify.JsonMap;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.util.InvalidJsonException;

import java.util.Date;

public class MessageDb {

    public static volatile MessageDb instance;
    public Context context;

    public MessageDb(Context context) {
        helper = DatabaseHelper.getInstance(context);
        openDatabase();
    }

    public SQLiteDatabase database;

    public DatabaseHelper helper;

    public final String getDateString() {
        return DateFormat.format("yyyy-MM-dd", new Date()).toString();
    }

    /**
     * Double-checked lazy creation. The context field is set to the application context right
     * after construction, so the constructor itself never reads it.
     */
    public static MessageDb getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageDb.class) {
                if (instance == null) {
                    instance = new MessageDb(context);
                    instance.context = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    public void openDatabase() throws SQLException {
        // Reopens only when no database is held or the held one has been closed.
        if (database == null || (database != null && !database.isOpen()))
            database =
                    helper.getWritableDatabase();
    }

    public boolean hasMessage(String msg_id) {
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE t.gcm_msg_id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(msg_id)});
        // True when at least one row matches.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    public JsonMap findMessage(String msg_id) {
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE t.gcm_msg_id = ?";
        JsonMap result = null;
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(msg_id)});
        // Only the first matching row is read; no matching row and unparsable JSON both give null.
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("msg_data");
            final String json = cursor.getString(index);
            try {
                result = JsonMap.fromJsonString(json);
            } catch (Exception e) {
            }
        }
        cursor.close();
        return result;
    }

    public int deleteMessage(String msgId) {
        final int deleteCount = database.delete("_upstream_n_notif_table",
                "gcm_msg_id = ? ", new String[]{msgId});

        // Logs when the id matched no row or more than one row.
        if (deleteCount != 1) {
            LogManager.getInstance().debug(RemovingMessageFromDbAndroid + msgId + " from android sqlite DB affected " + deleteCount + " rows");
        }
        return deleteCount;
    }

    public int deleteExpired() {
        // The cutoff is now minus 86,400,000 ms, one day. With now at 100,000,000 ms, rows created
        // before 13,600,000 ms are expired. The select and the final delete use this same cutoff.
        final long validPeriod = 86400000L;
        final long expDate = new Date().getTime() - validPeriod;
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE t.msg_create_time < " + expDate;
        Cursor cursor = database.rawQuery(query, null);
        int i = 0;
        LogExtras logExtras = new LogExtras();
        while (cursor.moveToNext()) {
            int dataIndex = cursor.getColumnIndex("msg_data");
            String content = cursor.getString(dataIndex);
            JsonMap jsonMap = null;
            // Only content containing the marker from Constants.a is retried. Its counter field, 0
            // when absent, is incremented before rescheduling, and content that fails to parse is
            // skipped silently.
            if (content != null && content.contains(Constants.a(""))) {
                try {
                    jsonMap = JsonMap.fromJsonString(content);
                    if (jsonMap != null && !jsonMap.isEmpty()) {
                        int retry = jsonMap.getInt(Constants.a(""), 0);
                        jsonMap.put(Constants.a(""), ++retry);
                        UpstreamMessenger.rescheduleMessage(jsonMap, context);
                        LogExtras extras = new LogExtras("message", content);
                        LogManager.getInstance().debug(RetrySendingUpstreamMessage, extras);
                    }
                } catch (InvalidJsonException invalid) {
                }
            }
            // Every expired row's content is collected under the keys msg #0, msg #1 and so on,
            // whether or not it was retried.
            logExtras.put("msg #" + i, content);
            i++;
        }
        if (i > 0) {
            LogManager.getInstance().warn(OutdatedUpstreamMessagesListAndContent, logExtras);
        }
        cursor.close();
        // Rows are deleted after the loop, including ones just rescheduled or unparsable; the
        // method returns the number of rows removed.
        return database.delete("_upstream_n_notif_table",
                "msg_create_time < ? ", new String[]{String.valueOf(expDate)});
    }

    public static final String RemovingMessageFromDbAndroid = "Removing MessageId=";
    public static final String OutdatedUpstreamMessagesListAndContent = "List and Content of outdated upstream messages: ";
    public static final String RetrySendingUpstreamMessage = "Retry sending upstream message";
}
