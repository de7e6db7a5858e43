package app.messaging2;

import static app.messaging.MessagingServiceTest.answer;
import static app.messaging.MessagingServiceTest.waitUntil;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import app.SdkState;
import app.messaging.MessagingServiceTest;
import app.notify.JsonMap;
import app.push.DeviceInfo;
import app.push.message.PushMessageStore;
import app.storage.KeyValueStore;
import app.storage.MessageDb;
import lib.messaging.client.task.TaskResult;
import lib.messaging.client.task.TaskScheduler;

import com.google.common.util.concurrent.MoreExecutors;
import com.seldanix.sdk.Constants;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpstreamSenderSendTest {
    final Context context = RuntimeEnvironment.getApplication();
    final String sentId = context.getPackageName(); // last device field under the hidden key
    final JsonMap message = new JsonMap();
    MockWebServer server;
    MessageDb db;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        server = MessagingServiceTest.upstreamServer();
        db = MessageDb.getInstance(context);
        prefs = KeyValueStore.getInstance(context).preferences;
        message.put(Constants.a(""), "m1");
    }

    @After
    public void tearDown() throws Exception {
        MessagingServiceTest.stop(server);
    }

    String retryJob() {
        // Retry jobs are stored under "task:" followed by a tag that starts with the task class
        // name.
        return prefs.getAll().keySet().stream().filter(k -> k.startsWith("task:push.upstream.UpstreamSendTask"))
                .findFirst().orElse(null);
    }

    long rows() {
        return DatabaseUtils.queryNumEntries(db.database, "_upstream_n_notif_table");
    }

    @Test
    public void sentMessageIsKeptUntilTheServerAcksIt() throws Exception {
        server.enqueue(answer(200));
        new UpstreamSender(context).sendMessage(message);
        // The answer is delayed, so this shows the message is stored before the reply, under the
        // id sent upstream.
        assertTrue(db.hasMessage(sentId));
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body, body.contains("\"message_id\":\"" + sentId + "\""));
        // The 200 ack deletes the stored row.
        waitUntil(() -> rows() == 0);
    }

    @Test
    public void rejectedMessageIsRescheduledUnderANewId() throws Exception {
        server.enqueue(answer(500));
        new UpstreamSender(context).sendMessage(message);
        server.takeRequest(5, TimeUnit.SECONDS);
        // After a 500 the sent id is gone and one row remains under a new id, with a retry job
        // scheduled.
        waitUntil(() -> !db.hasMessage(sentId));
        assertEquals(1, rows());
        assertNotNull(retryJob());
    }

    @Test
    public void answerHandledBeforeEnqueueReturnsFindsTheStoredMessage() throws Exception {
        OkHttpClient direct = new OkHttpClient.Builder() // runs the call on the caller's thread
                .dispatcher(new Dispatcher(MoreExecutors.newDirectExecutorService())).build();
        Retrofit.Builder retrofit = new Retrofit.Builder().client(direct).addConverterFactory(GsonConverterFactory.create());
        server.enqueue(new MockResponse());
        DeviceInfo.retrofit = retrofit.baseUrl(server.url("/")).build();
        new UpstreamSender(context).sendMessage(message);
        // The call runs inline, so the answer is handled before sendMessage returns. The row is
        // already stored by then, so the ack removes it.
        assertEquals(0, rows());

        // Port 9 on loopback refuses the connection. The failure also comes inline and must still
        // schedule a retry.
        DeviceInfo.retrofit = retrofit.baseUrl("http://127.0.0.1:9/").build(); // refused
        new UpstreamSender(context).sendMessage(message);
        assertNotNull(retryJob());
    }

    @Test
    public void unsentMessageIsStoredAndSentAgainLater() throws Exception {
        new UpstreamSender(context) {
            @Override
            public void sendPack(JsonMap pack) throws IOException {
                throw new IOException("offline");
            }
        }.sendMessage(message);
        // A send that throws keeps the message under its own id m1.
        assertTrue(db.hasMessage("m1"));
        server.enqueue(answer(200));
        // substring(5) drops the "task:" prefix and leaves the tag that execute() takes.
        assertEquals(TaskResult.SUCCESS, TaskScheduler.getInstance(context).execute(retryJob().substring(5)));
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
    }

    @Test
    public void tooBigMessageOfOneKeyIsDroppedNotRescheduled() {
        PushMessageStore.getInstance().storeUpstream(context, message, "m1");
        new UpstreamMessenger(context).onSendError("m1", "MessageTooBig");
        // A too-big error for a one-key message deletes it and schedules no retry.
        assertEquals(0, rows());
        assertNull(retryJob());
    }
}
