package push.upstream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.SdkState;
import app.notification.NotifRecorder;
import app.notify.JsonMap;
import app.push.handler.NotificationHandler;
import lib.messaging.client.task.TaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionTaskTest {
    Application app;
    NotifRecorder rec;
    NotificationManager nm;

    @Before
    public void setUp() {
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        rec = new NotifRecorder(app);
        nm = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void clickOnThePostedNotificationRunsTheTaskThroughTheService() throws Exception {
        new NotificationHandler(app).handle(NotifRecorder.request("m1"));
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        // Cleared after posting, so the checks below count only what the click adds.
        rec.calls.clear();
        rec.packs.clear();

        // This is the intent saved in the posted notification's content PendingIntent, so the
        // service gets what a tap on it would send.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(TaskService.class, click).create().startCommand(0, 1);
        SdkState.drain();

        assertEquals("[clicked Title]", rec.calls.toString());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getAction());
        assertEquals(1, rec.packs.size()); // click stat
    }

    @Test
    public void cancelsTheNotificationItNamesAndReportsAnUnknownResponse() {
        // Posted under id 5, which the task below names as a string, so there is a notification
        // for it to cancel.
        nm.notify(5, new Notification.Builder(app, "c").setSmallIcon(1).build());
        JsonMap task = new JsonMap();
        task.put("", "5");

        new NotificationActionTask().run(app, task);

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(rec.calls.isEmpty());
        // One pack is expected here even though no call was recorded.
        assertEquals(1, rec.packs.size());
    }
}
