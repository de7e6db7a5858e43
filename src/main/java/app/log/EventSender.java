/*
 * Uploads one crash event, and is meant to run on a worker thread. It builds the store endpoint
 * from the client's DSN and POSTs the event's JSON payload. It then records the outcome in the
 * shared outbox store: only HTTP 200 marks the event sent, and any other status marks it failed.
 * An exception thrown before the status is read skips both marks and is only logged at debug
 * level.
 */
package app.log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class EventSender implements Runnable {
    public final SentryClient client;
    public final SentryEvent event;

    public EventSender(SentryClient client, SentryEvent event) {
        this.client = client;
        this.event = event;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // the project id is the last segment of the DSN path
            String path = client.dsnUrl.getPath();
            // For example, a DSN path of /42 gives projectId 42. A non-numeric last segment throws
            // NumberFormatException, which the catch below handles.
            int projectId = Integer.parseInt(path.substring(path.lastIndexOf("/") + 1));
            // For project 42 the endpoint becomes baseUrl followed by /api/42/store/.
            URL url = new URL(client.baseUrl + "/api/" + projectId + "/store/");
            connection = (HttpURLConnection) url.openConnection();
            int status = -1;
            if (!client.skipSslCheck) {
                SentryClient.applyHostnameVerifier(connection);
            }
            // Ten seconds is 10000 ms, and this one value bounds both connecting and reading.
            int timeout = (int) TimeUnit.SECONDS.toMillis(10);

            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            // No response body is read; only the status code matters. doInput stays true, as the
            // JDK's getResponseCode reads the response through getInputStream.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-Sentry-Auth", SentryClient.buildAuthHeader(client.dsnUrl));
            connection.setRequestProperty("User-Agent", "sentry-android/");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(event.payload.getBytes("UTF-8"));
            // Closing the stream ends the request body, and it must happen before getResponseCode
            // sends the request and waits for the reply.
            os.close();
            boolean result = false;
            status = connection.getResponseCode();
            if (status == 200) {
                result = true;
            }
            if (result) {
                SentryClient.outbox.pending.store.markSent(event);
            } else {
                SentryClient.outbox.pending.store.markFailed(event);
            }
        } catch (Exception e) {
            LogManager.getInstance().debug("CrashReporting: Error sending event", e);
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on success, on a non-200 status
                // and on an exception alike.
                connection.disconnect();
            }
        }
    }

}
