package app.push.handler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Looper;

import app.SdkState;
import app.messaging.MessagingServiceTest;
import app.notification.NotifRecorder;
import app.notify.CompatNotificationBuilder;
import app.notify.JsonMap;
import app.push.message.request.NotificationRequest;
import app.push.task.SyncJob;
import app.storage.KeyValueStore;
import app.storage.MessageDb;
import lib.messaging.client.task.TaskResult;
import lib.messaging.client.task.TaskScheduler;

import com.evernote.android.job.JobManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    Application app;
    NotifRecorder rec;
    ShadowNotificationManager nm;

    @Before
    public void setUp() {
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        // Built before each handle call so that its packs and listener calls are recorded.
        rec = new NotifRecorder(app);
        nm = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void showsNotificationRecordsItAndTellsTheListener() {
        NotificationRequest n = NotifRecorder.request("m1");
        // One button and some extras, so the notification's actions and the custom-content call
        // can be checked.
        NotificationRequest.Action button = new NotificationRequest.Action();
        button.label = "OK";
        button.identifier = "ok";
        n.actions = new ArrayList<>();
        n.actions.add(button);
        n.extras = new JsonMap();
        n.extras.put("k", "v");

        new NotificationHandler(app).handle(n);

        Notification shown = nm.getAllNotifications().get(0);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Content", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Big title", shown.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Big content", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("OK", shown.actions[0].title);
        String buttonTask = shadowOf(shown.actions[0].actionIntent).getSavedIntent().getStringExtra(TaskScheduler.EXTRA_DATA);
        assertTrue(buttonTask, buttonTask.contains("\"\":{\"\":\"ok\"}")); // the button's own data
        // The channel named by the notification must already have been created.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        // A shown notification is recorded in MessageDb by its message id.
        assertTrue(MessageDb.getInstance(app).hasMessage("m1"));
        assertEquals(1, rec.packs.size()); // shown status
        // The received call comes before custom content, and the extras reach the listener as
        // JSON.
        assertEquals("[received Title/Big content, custom {\"k\":\"v\"}]", rec.calls.toString());
    }

    @Test
    public void failedImageDownloadStoresTheNotificationAndSchedulesItsRetry() throws Exception {
        MockWebServer server = new MockWebServer();
        // The 404 for the icon makes the image download fail.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        NotificationRequest n = NotifRecorder.request("m2");
        n.iconUrl = server.url("/icon.png").toString();

        new NotificationHandler(app).handle(n);
        // The server is gone before the retry, and the retry below still shows the notification.
        server.shutdown();

        // Nothing is shown yet. The notification waits in MessageDb for its retry.
        assertTrue(nm.getAllNotifications().isEmpty());
        assertNotNull(MessageDb.getInstance(app).findMessage("m2"));
        // The first job request is the retry, and its tag names the stored task.
        String tag = JobManager.instance().getAllJobRequests().iterator().next().getTag();
        JsonMap task = KeyValueStore.getInstance(app).getJsonObject("task:" + tag, null);
        assertEquals(SyncJob.class.getName(), task.getString("task", null));

        // the job's data names the message under a hidden key, which the "true" flag shares
        JsonMap data = new JsonMap();
        data.put("", "m2");
        assertEquals(TaskResult.SUCCESS, new SyncJob().run(app, data));
        assertEquals(1, nm.getAllNotifications().size());
        // Once the retry shows the notification, the stored message is removed.
        assertNull(MessageDb.getInstance(app).findMessage("m2"));
    }

    @Test
    public void iconNameNotInTheAppFallsBackToTheAppIcon() throws Exception {
        NotificationRequest n = NotifRecorder.request("m3");
        // This name matches no drawable, so both the handler and the builder fall back to the app
        // icon.
        n.iconName = "no such icon";
        n.actions = new ArrayList<>();
        n.actions.add(new NotificationRequest.Action());
        new NotificationHandler(app).handle(n);
        int appIcon = app.getApplicationInfo().icon;
        assertEquals(appIcon, nm.getAllNotifications().get(0).getSmallIcon().getResId());
        assertEquals(appIcon, new CompatNotificationBuilder(app, n, 1).buildNotification().getSmallIcon().getResId());
    }

    NotificationRequest withSound(String messageId) {
        NotificationRequest n = NotifRecorder.request(messageId);
        // Port 9 on loopback refuses connections, so only media registered with ShadowMediaPlayer
        // can be prepared.
        n.soundUrl = "http://127.0.0.1:9/" + messageId + ".mp3";
        return n;
    }

    void waitForNotification() throws Exception {
        // The main looper is idled on every poll so that any main-thread work that posts the
        // notification can run.
        MessagingServiceTest.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !nm.getAllNotifications().isEmpty();
        });
    }

    @Test
    public void customSoundIsNotPlayedInSilentModeAndASoundThatFailsStillShows() throws Exception {
        NotificationRequest n = withSound("m4");
        // Registers 1000 ms of media at this URL so the player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(n.soundUrl), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Silent ringer: the custom sound must not play, although the notification still shows.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        NotificationHandler handler = new NotificationHandler(app);
        handler.handle(n);
        waitForNotification();
        assertFalse(handler.mediaPlayer.isPlaying());

        app.getSystemService(NotificationManager.class).cancelAll();
        // m5's URL has no registered media, so the sound fails, and the notification must still
        // appear.
        new NotificationHandler(app).handle(withSound("m5")); // no media at this address
        waitForNotification();
    }
}
