package app.messaging2;

import app.log.LogExtras;
import app.log.LogManager;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message2.RefactoredUpstreamMessage;
import app.storage.CollectionDb;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.util.InvalidJsonException;

import java.util.HashMap;
import java.util.Map;

public class SendManager {

    public static volatile SendManager instance;
    public Context context;

    public SendManager(Context context) {
        this.context = context;
    }

    public static SendManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (SendManager.class) {
                if (instance == null) {
                    instance = new SendManager(context);
                }
            }
        }
        instance.context = context;
        return instance;
    }

    // ****************************************
    // Enqueue Functions
    // ****************************************
    public void enqueueString(final String type, final String data) {
        if (isImmediate(type)) {
            JsonMap event = new JsonMap();
            event.put(type, data);
            enqueueSinglePack(type, event);
        } else persistString(type, data);
    }

    public void enqueuePack(final String type, final JsonMap data) {
        if (isImmediate(type)) {
            JsonList pack = new JsonList();
            pack.add(data);
            enqueueList(type, pack);
        } else persistPack(type, data);
    }

    public final void enqueueSinglePack(final String key, final JsonMap message) {
        JsonList pack = new JsonList();
        pack.add(message);
        enqueueList(key, pack);
    }

    public final void enqueueList(final String key, final JsonList pack) {
        JsonMap message = new JsonMap();
        message = new RefactoredUpstreamMessage.RefactoredUpstreamParser().writeTo(message);
        message.put(key, pack);
        new UpstreamSender(context).sendMessage(message);
    }

    // ****************************************
    // Persistence Helper Functions
    // ****************************************

    public final synchronized void persistString(final String type, final String content) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        long _id = -1;
        if (content != null && !content.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("col_json", content);
            values.put("col_type", type);
            _id = db.insert("_collection_data", null, values);
            int data_size = content.getBytes().length;
            int present_size = KeyValueStore.getInstance(context).preferences.getInt("_$_sch_total_size", 0);
            KeyValueStore.getInstance(context).preferences.edit().putInt("_$_sch_total_size", (data_size + present_size)).apply();
        }
        if (_id > 0) {
            LogExtras extras = new LogExtras("Type", type, "data", content, "size", String.valueOf(content.getBytes().length));
            LogManager.getInstance().info("SendManager saved string to DB", extras);
        }
        flushIfOverLimit();
    }

    public final synchronized void persistPack(final String type, final JsonMap pack) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
        long _id = -1;
        if (pack != null) {
            String content = pack.toJson().toString();
            ContentValues values = new ContentValues();
            values.put("col_json", content);
            values.put("col_type", type);
            _id = db.insert("_collection_data", null, values);
            if (_id == -1) {
                LogExtras extras = new LogExtras("collection-type", type, "Data", content);
                LogManager.getInstance().warn("Inserting data to CollectionDB failed.", extras);
            } else {
                int data_size = content.getBytes().length;
                int present_size = KeyValueStore.getInstance(context).preferences.getInt("_$_sch_total_size", 0);
                KeyValueStore.getInstance(context).preferences.edit().putInt("_$_sch_total_size", (data_size + present_size)).apply();
            }
        }
        if (_id > 0) {
            LogExtras extras = new LogExtras("Type", type, "data", pack.toJson().toString(), "size", String.valueOf(pack.toJson().toString().getBytes().length));
            LogManager.getInstance().info("SendManager saved pack to DB", extras);
        }
        flushIfOverLimit();
    }

    public final synchronized void persistList(final String type, final JsonList pack) {
        new CollectionDb(context).insertCollection(pack, type);
        LogExtras eventExtras = new LogExtras(
                "Type", type, "listPack", pack.toJsonArray().toString(), "size", String.valueOf(pack.toJsonArray().toString().getBytes().length));
        LogManager.getInstance().info("SendManager saved ListPack to DB", eventExtras);
        flushIfOverLimit();
    }

    public final synchronized void flushIfOverLimit() {
        int present_size = KeyValueStore.getInstance(context).preferences.getInt("_$_sch_total_size", 0);
        if (present_size >= 3000) {
            flushAll(false);
        }
    }

    synchronized public void flushAll(boolean upstreamAll) {
        //fetch all stored collection
        CollectionDb db = new CollectionDb(context);
        Cursor cursor = db.database.rawQuery("select * from _collection_data", null);
        JsonMap messagesMap = new JsonMap();
        Map<String, JsonList> collectionsMap = new HashMap<>();
        String json, type;
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    json = cursor.getString(cursor.getColumnIndex("col_json"));
                    type = cursor.getString(cursor.getColumnIndex("col_type"));
                    if (!collectionsMap.containsKey(type)) {
                        //create a list if not exist
                        collectionsMap.put(type, new JsonList());
                    }
                    try {
                        JsonMap pack = JsonMap.fromJsonString(json);
                        collectionsMap.get(type).add(pack);
                    } catch (InvalidJsonException e) {
                        //not a JSON object, keep the stored value as a plain string.
                        collectionsMap.get(type).add(json);
                    }
                    //move to next json.
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        UpstreamSender sender = new UpstreamSender(context);
        long dataSize = 0;
        JsonMap messageMap = new JsonMap();
        String jsonString;
        for (final String eventType : collectionsMap.keySet()) {
            for (int i = 0; i < collectionsMap.get(eventType).size(); i++) {
                if (!messageMap.containsKey(eventType)) messageMap.put(eventType, new JsonList());
                try {
                    JsonMap pack = (JsonMap) collectionsMap.get(eventType).get(i);
                    messageMap.getList(eventType, null).add(pack);
                    dataSize += pack.toJson().toString().getBytes().length;
                } catch (ClassCastException e) {
                    jsonString = String.valueOf(collectionsMap.get(eventType).get(i));
                    messageMap.getList(eventType, null).add(jsonString);
                    dataSize += jsonString.getBytes().length;
                }
                if (dataSize >= 3000) {
                    sender.sendMessage(new RefactoredUpstreamMessage.RefactoredUpstreamParser().writeTo(messageMap));
                    messageMap = new JsonMap();
                    dataSize = 0;
                }
            }
        }

        // Delete all the stored events.
        db.database.delete("_collection_data", null, null);
        db.database.execSQL("VACUUM");

        KeyValueStore.getInstance(context).preferences.edit().putInt("_$_sch_total_size", 0).apply();

        if (upstreamAll && dataSize > 0)
            sender.sendMessage(new RefactoredUpstreamMessage.RefactoredUpstreamParser().writeTo(messageMap));

        if (!upstreamAll) {
            for (final String eventType : messageMap.keySet()) {
                db.insertCollection(messageMap.getList(eventType, null), eventType);
            }
        }
    }

    public void setImmediate(String key, boolean enable) {
        KeyValueStore.getInstance(context).putBoolean("$send_immediate_" + key, enable);
    }

    public boolean isImmediate(String key) {
        if (key.equals(Constants.a(""))) {
            return KeyValueStore.getInstance(context).preferences.getBoolean("$send_immediate_" + key, true);
        } else if (key.equals(Constants.a(""))) {
            return KeyValueStore.getInstance(context).preferences.getBoolean("$send_immediate_" + key, true);
        } else if (key.equals(Constants.a(""))) {
            return KeyValueStore.getInstance(context).preferences.getBoolean("$send_immediate_" + key, true);
        }
        return KeyValueStore.getInstance(context).preferences.getBoolean("$send_immediate_" + key, false);
    }
}
