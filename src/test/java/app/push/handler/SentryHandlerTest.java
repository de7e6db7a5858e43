package app.push.handler;

import static org.junit.Assert.*;

import android.app.Application;

import app.SdkState;
import app.log.CrashHandler;
import app.log.LogManager;
import app.log.SentryClient;
import app.push.message.request.ConfigUserSentry;
import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentryHandlerTest {

    @Test
    public void storesDsnAndRateAndPointsTheClientAtTheDsn() {
        // The handler installs a CrashHandler as the default uncaught-exception handler; the
        // finally puts this one back for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        try {
            SdkState.reset();
            Application app = RuntimeEnvironment.getApplication();
            KeyValueStore store = KeyValueStore.getInstance(app);
            // commit() writes at once, so an older DSN is in place before LogManager.init runs.
            store.preferences.edit().putString("user_sentry_report_dsn", "http://old@127.0.0.1/1").commit();
            LogManager.init(app);
            // Kept to check that the handler replaces the client instead of only changing its DSN.
            SentryClient old = SentryClient.instance;
            ConfigUserSentry request = new ConfigUserSentry();
            request.dsn = "http://key@127.0.0.1:9/42";
            request.sampleRate = 30;
            new SentryHandler(app).handle(request);
            assertEquals(request.dsn, store.preferences.getString("user_sentry_report_dsn", null));
            assertEquals(30, store.preferences.getInt("", 100));
            assertEquals(request.dsn, SentryClient.instance.dsnUrl.toString());
            assertTrue(LogManager.getInstance().handlers.containsKey(SentryClient.instance));
            assertFalse(LogManager.getInstance().handlers.containsKey(old));
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
