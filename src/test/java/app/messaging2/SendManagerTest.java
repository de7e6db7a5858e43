package app.messaging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.DatabaseUtils;

import app.SdkState;
import app.notify.JsonMap;
import app.push.DeviceInfo;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;

import com.seldanix.sdk.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class SendManagerTest {

    // the type the callers pass: every hidden key is ""
    static final String TYPE = Constants.a("");
    final MockWebServer server = new MockWebServer();
    Application app;
    SendManager sendManager;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        // One answer is queued before start, because each flush test sends exactly once.
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        // the server's answers are dropped: an ack would race the checks on the message table
        DeviceInfo.retrofit = new Retrofit.Builder().baseUrl(server.url("/")).callbackExecutor(r -> { })
                .addConverterFactory(GsonConverterFactory.create()).build();
        app = RuntimeEnvironment.getApplication();
        sendManager = SendManager.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    long rows(String table) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(), table);
    }

    String stored() {
        return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(app).getReadableDatabase(),
                "select group_concat(col_type || ':' || col_json, '|') from _collection_data", null);
    }

    int storedSize() {
        return KeyValueStore.getInstance(app).preferences.getInt("_$_sch_total_size", 0);
    }

    JsonMap pack() {
        JsonMap pack = new JsonMap();
        pack.put("k", "v");
        return pack;
    }

    @Test
    public void enqueueStoresANonImmediateTypeAndAddsToTheStoredSize() {
        // A type is immediate until setImmediate(..., false), so this string is not stored.
        sendManager.enqueueString(TYPE, "sent");
        assertEquals(0, rows("_collection_data"));

        sendManager.setImmediate(TYPE, false);
        sendManager.enqueueString(TYPE, "plain");
        sendManager.enqueuePack(TYPE, pack());
        assertEquals(":plain|:{\"k\":\"v\"}", stored());
        // The stored size is the length of the JSON text: "plain" is 5 and {"k":"v"} is 9.
        assertEquals(5 + 9, storedSize());
    }

    @Test
    public void passingTheSizeLimitFlushes() throws Exception {
        sendManager.setImmediate(TYPE, false);
        // 1500 characters alone stay under the size limit and are stored.
        sendManager.enqueueString(TYPE, "a".repeat(1500));
        assertEquals(1, rows("_collection_data"));
        // The second string brings the total to 3000, past the limit, so everything is flushed at
        // once.
        sendManager.enqueueString(TYPE, "b".repeat(1500));
        assertEquals(0, rows("_collection_data"));
        assertEquals(0, storedSize());
        // All the rows become one upstream message. It stays, because acks are dropped in setUp.
        assertEquals(1, rows("_upstream_n_notif_table"));
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
    }

    @Test
    public void flushAllWithoutUpstreamStoresTheRowsBack() {
        sendManager.setImmediate(TYPE, false);
        sendManager.enqueueString(TYPE, "plain");
        sendManager.enqueuePack(TYPE, pack());
        // With false nothing is sent: the rows are read out and written back with the same order
        // and size.
        sendManager.flushAll(false);
        assertEquals(":plain|:{\"k\":\"v\"}", stored());
        assertEquals(5 + 9, storedSize());
        assertEquals(0, rows("_upstream_n_notif_table"));
    }

    @Test
    public void flushAllUpstreamSendsAndEmptiesTheTable() throws Exception {
        sendManager.setImmediate(TYPE, false);
        sendManager.enqueueString(TYPE, "plain");
        sendManager.enqueuePack(TYPE, pack());
        sendManager.flushAll(true);
        assertEquals(0, rows("_collection_data"));
        assertEquals(0, storedSize());
        assertEquals(1, rows("_upstream_n_notif_table"));
        assertNotNull(server.takeRequest(10, TimeUnit.SECONDS));
    }
}
