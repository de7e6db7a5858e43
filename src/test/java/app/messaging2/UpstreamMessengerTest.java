package app.messaging2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import app.SdkState;
import app.messaging.MessageHandler;
import app.notify.JsonMap;
import app.push.PushConfig;
import app.push.message.request.Request.RequestType;
import app.push.message2.PushMessage;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;

import com.google.firebase.messaging.RemoteMessage;
import com.seldanix.sdk.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpstreamMessengerTest {
    final Context context = RuntimeEnvironment.getApplication();
    UpstreamMessenger messenger;
    KeyValueStore store;

    @Before
    public void setUp() {
        SdkState.reset();
        messenger = new UpstreamMessenger(context);
        store = KeyValueStore.getInstance(context);
    }

    @Test
    public void onlyTheCouriersMessagesAreReceived() {
        // a send-schedule command with a period: onMessageReceived schedules the flush job
        JsonMap schedule = new JsonMap();
        // 3600000 ms is one hour.
        schedule.put(Constants.a(""), 3600000L);
        Map<String, String> data = new HashMap<>();
        data.put(Constants.a(""), schedule.toJsonObject().toString());
        data.put("courier", "other");
        MessageHandler handler = new MessageHandler(context);
        // A courier other than pushe or seldanix is not handled, and nothing is scheduled.
        assertFalse(handler.handleMessage(new RemoteMessage("fcm", data)));
        assertFalse(store.preferences.contains("task:push.upstream.FlushDbTask"));
        data.put("courier", "pushe");
        assertTrue(handler.handleMessage(new RemoteMessage("fcm", data)));
        data.put("courier", "seldanix");
        assertTrue(handler.handleMessage(new RemoteMessage("fcm", data)));
        // The flush job appears only after an accepted courier.
        assertTrue(store.preferences.contains("task:push.upstream.FlushDbTask"));
    }

    @Test
    public void aRequestReachesItsHandler() throws Exception {
        // Two keys for the remove list to delete.
        store.putString("old", "x");
        store.putString("old2", "x");
        JsonMap data = JsonMap.fromJsonString(
                "{\"update\":{\"new\":\"v\",\"number\":1},\"remove\":[\"old\",\"old2\"]}");
        messenger.dispatchMessage("m1", data, String.valueOf(RequestType.UPDATE_CONFIG.code));
        SdkState.drain();
        assertEquals("v", store.preferences.getString("new", null));
        // The numeric value in update is not stored.
        assertFalse(store.preferences.contains("number"));
        assertFalse(store.preferences.contains("old"));
        assertFalse(store.preferences.contains("old2"));
        // Only a handled request adds to the received count.
        assertEquals(1, store.preferences.getInt("$stats_recv_messages", 0));
    }

    @Test
    public void anUnknownRequestTypeIsCountedAsBad() {
        // 99 is no known type and x is not a number. Both count as bad, and neither counts as
        // received.
        messenger.dispatchMessage("m1", new JsonMap(), "99");
        messenger.dispatchMessage("m2", new JsonMap(), "x");
        assertEquals(2, store.preferences.getInt("$stats_bad_recv_messages", 0));
        assertEquals(0, store.preferences.getInt("$stats_recv_messages", 0));
    }

    @Test
    public void aSilentRequestIsReportedDelivered() {
        // Not immediate, so the delivery report stays in _collection_data where it can be read.
        SendManager.getInstance(context).setImmediate(Constants.a(""), false);
        JsonMap data = new JsonMap();
        data.put(Constants.a(""), "true");
        messenger.dispatchMessage("m1", data, String.valueOf(RequestType.WEBVIEW_NOT_SHOW_NOTIFICATION.code));
        // The report carries the id of the message it answers.
        assertEquals("{\"\":\"m1\"}", DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(context)
                .getReadableDatabase(), "select col_json from _collection_data", null));
    }

    @Test
    public void aRegisterResponseReachesTheRegistrationHandler() throws Exception {
        // every hidden key is "", so the status read back is the type's code: 1 asks to register again
        assertTrue(messenger.handleResponse(new JsonMap(), "m1", PushMessage.MessageType.REGISTER.code));
        SdkState.drain();
        assertEquals(1, PushConfig.getInstance(context).getTokenState());
        // Asking to register again schedules ServerRegisterTask.
        assertTrue(store.preferences.contains("task:push.upstream.ServerRegisterTask"));
    }
}
