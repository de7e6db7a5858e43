package app.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Looper;

import app.SdkState;
import app.messaging2.SendManager;
import app.push.DeviceInfo;
import app.push.PushConfig;
import app.push.handler.RegistrationHandler;
import app.push.handler.RegistrationHandlerTest;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;
import lib.messaging.client.task.TaskResult;
import lib.messaging.client.task.TaskScheduler;
import push.upstream.RegisterFcmTask;

import com.google.firebase.messaging.FirebaseMessaging;
import com.seldanix.sdk.SeldaNix;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Robolectric runs these on the JVM. Each test first calls SdkState.reset(), so singletons from an
 * earlier test are not carried over.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    final Context context = RuntimeEnvironment.getApplication();
    MockWebServer server;
    static OkHttpClient client;

    /** A local upstream server; its answers come a little late, as a real server's do. */
    public static MockWebServer upstreamServer() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on loopback, so runs never fight over a fixed
        // port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Static so that stop() can wait on this same client's dispatcher for calls still in
        // flight.
        client = new OkHttpClient();
        // Every upstream call made through DeviceInfo.retrofit now reaches this server.
        DeviceInfo.retrofit = new Retrofit.Builder().baseUrl(server.url("/")).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        return server;
    }

    /** Waits for the answers to be handled: they use singletons the next test drops. */
    public static void stop(MockWebServer server) throws Exception {
        waitUntil(() -> client.dispatcher().runningCallsCount() == 0);
        server.shutdown();
    }

    public static MockResponse answer(int code) {
        // The 300 ms header delay lets the sender return before the answer arrives.
        return new MockResponse().setResponseCode(code).setHeadersDelay(300, TimeUnit.MILLISECONDS);
    }

    public static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Polls every 50 ms for at most 100 rounds, about 5 s, and fails if the condition is still
        // false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        server = upstreamServer();
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    TaskResult runJob(String tag) throws Exception {
        return runJob(tag, 0);
    }

    /** Runs a job off the main thread, as android-job does; the main looper runs after lateMs. */
    TaskResult runJob(String tag, long lateMs) throws Exception {
        // A new thread, so the job never runs on the main looper it may be waiting for.
        var result = Executors.newSingleThreadExecutor()
                .submit(() -> TaskScheduler.getInstance(context).execute(tag));
        Thread.sleep(lateMs);
        // The main looper is idled while waiting so that main-thread callbacks the job blocks on
        // can run. Without this the job would hang.
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void newTokenIsRegisteredAndTheAnswerCompletesIt() throws Exception {
        // Two answers: one for the registration request and one for the flush after it.
        server.enqueue(answer(200));
        server.enqueue(answer(200));
        SeldaNix.getFirebaseApp(context);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Robolectric.buildService(MessagingService.class).create().get().onNewToken(token);
        assertEquals(token, KeyValueStore.getInstance(context).preferences.getString(MessageHandler.PREF_FCM_TOKEN, null));

        assertEquals(TaskResult.SUCCESS, runJob("push.upstream.RegisterFcmTask"));
        // RESCHEDULE is expected here because registration is confirmed only by the answer handled
        // below.
        assertEquals(TaskResult.RESCHEDULE, runJob("push.upstream.ServerRegisterTask"));
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/upstream", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"from_token\":\"" + token + "\""));

        // A collected row gives the flush after registration something to send.
        SendManager.getInstance(context).persistString("collected", "1");
        RegistrationHandlerTest.respond(new RegistrationHandler(context), 0);
        assertTrue(PushConfig.getInstance(context).isTokenRegistered());
        // Runs the queued follow-up work, so the flush request and the PostRegistrationTask job
        // both exist before the checks.
        SdkState.drain();
        assertNotNull("FlushDbTask", server.takeRequest(5, TimeUnit.SECONDS));
        assertNotNull("ReconnectTask", KeyValueStore.getInstance(context).preferences.getString("task:app.push.upstream.PostRegistrationTask", null));
    }

    @Test
    public void registrationWaitsForATokenThatComesLate() throws Exception {
        SeldaNix.getFirebaseApp(context);
        // The job is scheduled first so that runJob finds it under its tag.
        TaskScheduler.getInstance(context).schedule(RegisterFcmTask.class, null, null);
        // the token's listener runs on the main looper, here 3.5 s after the job starts
        assertEquals(TaskResult.SUCCESS, runJob("push.upstream.RegisterFcmTask", 3500));
    }

    @Test
    public void eventIsQueuedForUpstream() {
        // With the type not sent at once, the event is stored in _collection_data as type:json.
        new MessageHandler(context).sendEvent("opened", "1");
        assertEquals("opened:1", DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(context).getReadableDatabase(),
                "select col_type || ':' || col_json from _collection_data", null));
    }
}
