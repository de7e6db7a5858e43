package app.log;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Reports the log entries that carry an exception, crash reports among them, to the Sentry
 * server that the DSN names. Each event waits in the {@link #outbox} until it is sent or failed.
 */
public class SentryClient implements LogListener {
    public static volatile SentryClient instance;
    public static final Outbox outbox = new Outbox();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public URL dsnUrl;
    public String baseUrl;
    public boolean skipSslCheck;

    public SentryClient(String dsn) throws MalformedURLException {
        dsnUrl = new URL(dsn);
        String path = dsnUrl.getPath();
        baseUrl = dsnUrl.getProtocol() + "://" + dsnUrl.getHost()
                + (dsnUrl.getPort() == -1 ? "" : ":" + dsnUrl.getPort())
                + path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        skipSslCheck = dsnUrl.getQuery() != null && dsnUrl.getQuery().contains("verify_ssl=0");
    }

    /**
     * Starts the client with the DSN and registers it with the {@link LogManager}.
     */
    public static synchronized void initClient(Context context, String dsn) {
        try {
            instance = new SentryClient(dsn);
            LogManager.getInstance().setHandlerLevel(instance, LogLevel.INFO);
        } catch (MalformedURLException e) {
            LogManager.getInstance().warn("Invalid Sentry DSN: " + dsn);
        }
    }

    /**
     * Points the client at a new DSN, starting it if it was not running.
     */
    public static synchronized void setDsn(Context context, String dsn) {
        if (instance != null) {
            LogManager.getInstance().handlers.remove(instance);
        }
        initClient(context, dsn);
    }

    /**
     * Waits until the events handed to the executor so far are sent or failed, at most 30 s.
     */
    public static void awaitSent() {
        try {
            executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogManager.getInstance().debug("CrashReporting: report not sent in time", e);
        }
    }

    public static void applyHostnameVerifier(HttpURLConnection connection) {
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(new StrictHostnameVerifier());
        }
    }

    /**
     * The X-Sentry-Auth header, with the key and secret from the DSN's user info.
     */
    public static String buildAuthHeader(URL dsnUrl) {
        String[] userInfo = String.valueOf(dsnUrl.getUserInfo()).split(":", 2);
        StringBuilder header = new StringBuilder("Sentry sentry_version=7, sentry_client=sentry-android/, sentry_timestamp=")
                .append(System.currentTimeMillis() / 1000)
                .append(", sentry_key=").append(userInfo[0]);
        if (userInfo.length > 1) {
            header.append(", sentry_secret=").append(userInfo[1]);
        }
        return header.toString();
    }

    @Override
    public void onLog(LogEntry logEntry) {
        if (logEntry.throwable == null) {
            return;
        }
        SentryEvent event = new SentryEvent(logEntry);
        outbox.pending.store.add(event);
        executor.execute(new EventSender(this, event));
    }

    public static class Outbox {
        public final Pending pending = new Pending();
    }

    public static class Pending {
        public final EventStore store = new EventStore();
    }

    /**
     * The events waiting to be sent, and those sent and failed.
     */
    public static class EventStore {
        public final List<SentryEvent> waiting = new ArrayList<>();
        public final List<SentryEvent> sent = new ArrayList<>();
        public final List<SentryEvent> failed = new ArrayList<>();

        public synchronized void add(SentryEvent event) {
            waiting.add(event);
        }

        public synchronized void markSent(SentryEvent event) {
            waiting.remove(event);
            sent.add(event);
        }

        public synchronized void markFailed(SentryEvent event) {
            waiting.remove(event);
            failed.add(event);
        }
    }
}
