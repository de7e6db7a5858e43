package app.log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One report for the Sentry store endpoint; {@link #payload} is the event as JSON.
 */
public class SentryEvent {
    public final String eventId;
    public final String payload;

    public SentryEvent(LogEntry entry) {
        eventId = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject event = new JSONObject();
        try {
            event.put("event_id", eventId);
            event.put("timestamp", format.format(new Date(entry.timestamp)));
            event.put("level", entry.getLevel() == LogLevel.WARN ? "warning" : entry.getLevel().toString().toLowerCase(Locale.US));
            event.put("logger", "seldanix");
            event.put("platform", "java");
            event.put("message", entry.getMessageText());
            event.put("tags", new JSONObject().put("related", String.valueOf(entry.related)));
            if (entry.throwable != null) {
                event.put("exception", new JSONObject().put("values", new org.json.JSONArray().put(new JSONObject()
                        .put("type", entry.throwable.getClass().getName())
                        .put("value", String.valueOf(entry.throwable.getMessage())))));
            }
        } catch (JSONException e) {
            // the values above are all strings
        }
        payload = event.toString();
    }
}
