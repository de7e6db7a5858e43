package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: collected data waiting to be sent, and upstream and notification messages.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static volatile DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, "seldanix.db", null, 1);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _collection_data (col_json TEXT, col_type TEXT)");
        db.execSQL("CREATE TABLE _upstream_n_notif_table (gcm_msg_id TEXT, msg_type INTEGER, "
                + "msg_create_date TEXT, msg_create_time INTEGER, msg_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
