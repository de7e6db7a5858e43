package app.notification;

import android.content.Context;

import app.messaging2.SendManager;
import app.notify.JsonMap;

import com.seldanix.sdk.NotificationButtonData;
import com.seldanix.sdk.NotificationData;
import com.seldanix.sdk.SeldaNix;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Records the SDK listener's calls and the packs queued upstream (nothing leaves the test). */
public class NotifRecorder extends SendManager implements SeldaNix.NotificationListener {
    public final List<String> calls = new ArrayList<>();
    public final List<JsonMap> packs = new ArrayList<>();

    public NotifRecorder(Context context) {
        super(context);
        // Replaces the shared SendManager and both SDK listeners, so the last recorder built
        // receives everything.
        SendManager.instance = this;
        SeldaNix.receivedListener = this;
        SeldaNix.notificationListener = this;
    }

    /**
     * Only queuing is overridden: packs are kept in memory and never reach the table.
     */
    @Override public void enqueuePack(String type, JsonMap data) { packs.add(data); }
    public void onNotificationReceived(NotificationData n) { calls.add("received " + n.title + "/" + n.bigContent); }
    public void onCustomContentReceived(JSONObject c) { calls.add("custom " + c); }
    public void onNotificationClicked(NotificationData n) { calls.add("clicked " + n.title); }
    public void onNotificationButtonClicked(NotificationData n, NotificationButtonData b) { calls.add("button " + b.id); }
    public void onNotificationDismissed(NotificationData n) { calls.add("dismissed " + n.title); }

    /** A notification request as the parser makes it, with its texts. */
    public static app.push.message.request.NotificationRequest request(String messageId) {
        app.push.message.request.NotificationRequest n = (app.push.message.request.NotificationRequest)
                app.push.message.request.Request.RequestType.NOTIFICATION.parser.parse(new JsonMap());
        n.messageId = messageId;
        n.title = "Title";
        n.content = "Content";
        n.bigTitle = "Big title";
        n.bigContent = "Big content";
        return n;
    }
}
