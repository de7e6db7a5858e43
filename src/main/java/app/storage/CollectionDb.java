/*
 * Stores each element of a JsonList as one row of the _collection_data table, tagged with a type
 * string. It also keeps a running byte total of the stored data in a preference.
 */
package app.storage;

import app.log.LogExtras;
import app.log.LogManager;
import app.notify.JsonList;
import app.notify.JsonMap;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class CollectionDb {

    public SQLiteDatabase database;

    public DatabaseHelper helper;
    public Context context;

    public CollectionDb(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
        this.context = context;

        // On a freshly constructed object this field is always null, so this step always opens the
        // writable database.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Read-modify-write on the _$_sch_total_size preference, starting from 0 when the key is
     * unset.
     */
    public final void addToTotalSize(int size) {
        final SharedPreferences preferences = KeyValueStore.getInstance(context).preferences;
        final int lastTotalSize = preferences.getInt("_$_sch_total_size", 0);
        KeyValueStore.getInstance(context).preferences.edit().putInt("_$_sch_total_size", lastTotalSize + size).apply();
    }


    /**
     * Returns 0 for a null list and 1 otherwise, even when some inserts failed. Failed inserts are
     * logged and add nothing to the total. The transaction commits only if the loop finishes
     * without throwing.
     */
    public long insertCollection(JsonList col, String type) {
        if (col == null) return 0;
        database.beginTransaction();
        try {
            for (int i = 0; i < col.size(); i++) {
                String data;
                try {
                    // Elements that are not a JsonMap are stored as their String.valueOf text.
                    data = ((JsonMap) col.get(i)).toJsonObject().toString();
                } catch (ClassCastException e) {
                    data = String.valueOf(col.get(i));
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("col_json", data);
                contentValues.put("col_type", type);

                long result = database.insert("_collection_data", null, contentValues);
                if (result == -1) {
                    LogExtras extras = new LogExtras("collection-type", type, "Data", data);
                    LogManager.getInstance().warn(InsertTransactionInsertingDataToCollectiondbFailed, extras);
                } else {
                    // The size counts bytes in the platform default charset, so non-ASCII text
                    // adds more than its character length.
                    addToTotalSize(data.getBytes().length);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return 1;
    }

    public static final String InsertTransactionInsertingDataToCollectiondbFailed = "Insert Transaction: Inserting data to CollectionDB failed.";
}
