package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.SdkState;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.PushMessageStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    Application app;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Reset before the database is opened, so the helper and stores used below start empty for
        // this test.
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(app).getWritableDatabase();
    }

    static JsonMap map(String key, Object value) {
        JsonMap map = new JsonMap();
        map.put(key, value);
        return map;
    }

    @Test
    public void insertCollectionStoresEachItemAndAddsItsSize() {
        JsonList list = new JsonList();
        list.add(map("k", "v"));
        list.add("plain");
        new CollectionDb(app).insertCollection(list, "t");
        // Each item becomes its own row; a map is stored as JSON text and any other value as its
        // string form.
        assertEquals("t:{\"k\":\"v\"}|t:plain", DatabaseUtils.stringForQuery(db,
                "select group_concat(col_type || ':' || col_json, '|') from _collection_data", null));
        // The total grows by each stored text length: {"k":"v"} is 9 characters and plain is 5, so
        // 14.
        assertEquals(9 + 5, KeyValueStore.getInstance(app).preferences.getInt("_$_sch_total_size", 0));
    }

    @Test
    public void insertCollectionEndsItsTransactionWhenAnItemFails() {
        JsonList list = new JsonList();
        list.add(map("k", java.util.List.of(Double.NaN))); // no JSON text: toString gives null
        try {
            new CollectionDb(app).insertCollection(list, "t");
        } catch (RuntimeException e) {
            // the item's failure
        }
        // The transaction must end even when an item throws; otherwise later writes on this
        // database would join an unfinished transaction.
        assertFalse(db.inTransaction());
    }

    @Test
    public void findsAndDeletesAMessage() {
        PushMessageStore.getInstance().storeUpstream(app, map("k", "v"), "id1");
        MessageDb messages = MessageDb.getInstance(app);
        assertEquals(map("k", "v"), messages.findMessage("id1"));
        // deleteMessage returns the number of rows removed.
        assertEquals(1, messages.deleteMessage("id1"));
        assertNull(messages.findMessage("id1"));
    }

    @Test
    public void deleteExpiredDropsDayOldMessagesAndSendsThemAgain() throws Exception {
        PushMessageStore.getInstance().storeUpstream(app, map("k", "old"), "old");
        PushMessageStore.getInstance().storeUpstream(app, map("k", "new"), "new");
        // Puts the old message one second past a day (86,400,000 ms), so it is expired while the
        // new one is not.
        db.execSQL("update _upstream_n_notif_table set msg_create_time = ? where gcm_msg_id = 'old'",
                new Object[]{System.currentTimeMillis() - 86400000L - 1000});
        MessageDb messages = MessageDb.getInstance(app);
        // deleteExpired returns the number of expired messages dropped, one here.
        assertEquals(1, messages.deleteExpired());
        assertFalse(messages.hasMessage("old"));
        assertEquals(map("k", "new"), messages.findMessage("new"));
        // the old message is stored again under a new id
        String again = DatabaseUtils.stringForQuery(db,
                "select msg_data from _upstream_n_notif_table where gcm_msg_id != 'new'", null);
        assertEquals("old", JsonMap.fromJsonString(again).getString("k", null));
    }

    @Test
    public void keepsJsonObjects() {
        KeyValueStore store = KeyValueStore.getInstance(app);
        JsonList list = new JsonList();
        list.add(map("n", 1));
        store.putJsonObject("obj", map("list", list));
        assertEquals(map("list", list), store.getJsonObject("obj", null));
        JsonMap def = new JsonMap();
        // A missing key gives back the very default object passed in.
        assertSame(def, store.getJsonObject("missing", def));
    }
}
