package app.log;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import app.SdkState;
import app.storage.KeyValueStore;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    final Application app = RuntimeEnvironment.getApplication();
    final MockWebServer server = new MockWebServer();
    final SentryClient.EventStore store = SentryClient.outbox.pending.store;
    String dsn;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        store.sent.clear();
        store.failed.clear();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        dsn = "http://key:secret@127.0.0.1:" + server.getPort() + "/42";
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.shutdown();
    }

    void restart(String userDsn) {
        KeyValueStore.getInstance(app).preferences.edit().putString("user_sentry_report_dsn", userDsn).commit();
        SdkState.reset();
        LogManager.init(app);
    }

    String body() throws Exception {
        return server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    }

    void crash(Throwable e) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    @Test
    public void listenersGetEntriesAtOrAboveTheirLevel() {
        restart(null);
        LogManager log = LogManager.getInstance();
        List<String> warn = new ArrayList<>(), error = new ArrayList<>();
        log.setHandlerLevel(e -> warn.add(e.getMessageText()), LogLevel.WARN);
        log.setHandlerLevel(e -> error.add(e.getMessageText()), LogLevel.ERROR);
        log.info("i");
        log.warn("w%d", 1);
        log.error("e");
        assertEquals(List.of("w1", "e"), warn);
        assertEquals(List.of("e"), error);
    }

    @Test
    public void levelNamesAndMinLevelOnlyGoingDown() {
        LogManager log = new LogManager();
        LogListener a = e -> { }, b = e -> { };
        log.setHandlerLevelByName(a, " Warning");
        log.setHandlerLevelByName(b, "fatal");
        assertEquals(LogLevel.WARN, log.handlers.get(a));
        assertEquals(LogLevel.WARN, log.minLevel);
        log.setHandlerLevel(a, null);
        assertEquals(LogLevel.ERROR, log.handlers.get(a));
        assertEquals(LogLevel.WARN, log.minLevel);
        log.setHandlerLevelByName(b, "warn");
        assertEquals(LogLevel.DEBUG, log.minLevel);
    }

    @Test
    public void dsnComesFromUserPrefThenManifestPrefThenManifestAndMustBeHttp() {
        Bundle meta = new Bundle();
        meta.putString("com.seldanix.sdk.cr", Base64.encodeToString(dsn.getBytes(), Base64.DEFAULT));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        restart(null);
        assertEquals(dsn, SentryClient.instance.dsnUrl.toString());
        assertEquals(LogLevel.INFO, LogManager.getInstance().handlers.get(SentryClient.instance));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        meta.putString("com.seldanix.sdk.cr", Base64.encodeToString("http://a@b/1".getBytes(), Base64.DEFAULT));
        restart(null);
        assertEquals(dsn, SentryClient.instance.dsnUrl.toString());
        restart("http://u@127.0.0.1/sub/7");
        assertEquals("http://127.0.0.1/sub", SentryClient.instance.baseUrl);

        restart("ftp://key@127.0.0.1/42");
        assertNull(SentryClient.instance);
        assertTrue(LogManager.getInstance().handlers.isEmpty());
    }

    @Test
    public void eventsReachTheStoreEndpointAndAreMarkedSentOn200AndFailedOtherwise() throws Exception {
        restart(dsn);
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setResponseCode(500));
        LogManager.getInstance().error("first", new IllegalStateException("one"));
        LogManager.getInstance().error("second", new IllegalStateException("two"));
        LogManager.getInstance().warn("no throwable");
        SentryClient.awaitSent();
        assertEquals(2, server.getRequestCount());
        assertEquals(1, store.sent.size());
        assertTrue(store.failed.get(0).payload.contains("two"));
        assertTrue(store.waiting.isEmpty());
        okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
        assertEquals("POST /api/42/store/ HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("X-Sentry-Auth").contains("sentry_key=key, sentry_secret=secret"));
        assertTrue(request.getBody().readUtf8().contains("\"type\":\"java.lang.IllegalStateException\""));
    }

    @Test
    public void crashesAreReportedBySampleRateAndAllHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        restart(dsn);
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        RuntimeException app = new RuntimeException("100%!");
        crash(app);
        assertEquals(1, store.sent.size());
        assertTrue(body().contains("100%!"));

        KeyValueStore.getInstance(this.app).putInt("", 0);
        RuntimeException unsent = new RuntimeException();
        crash(unsent);
        KeyValueStore.getInstance(this.app).putInt("", 100);
        RuntimeException sdk = new RuntimeException();
        sdk.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.seldanix.sdk.SeldaNix", "a", "S", 1) });
        crash(sdk);
        SentryClient.awaitSent();
        assertEquals(List.of(app, unsent, sdk), handedOn);
        assertEquals(2, server.getRequestCount());
        assertTrue(body().contains("\"related\":\"true\""));
    }
}
