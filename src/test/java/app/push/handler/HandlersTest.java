package app.push.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.SdkState;
import app.messaging2.SendManager;
import app.messaging2.UpstreamMessenger;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.request.Request.RequestType;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;
import lib.messaging.client.task.TaskResult;
import lib.messaging.client.task.TaskScheduler;
import push.topic.TopicManager;
import push.upstream.SubscribeTask;

import com.seldanix.sdk.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    final Context context = RuntimeEnvironment.getApplication();
    UpstreamMessenger messenger;
    NetworkInfo network;

    @Before
    public void setUp() {
        SdkState.reset();
        messenger = new UpstreamMessenger(context);
    }

    void dispatch(RequestType type, JsonMap data) throws Exception {
        messenger.dispatchMessage("m1", data, String.valueOf(type.code));
        // Drains follow-up work so that the handler's effects exist before the checks.
        SdkState.drain();
    }

    JsonMap topics(String... names) {
        JsonMap data = new JsonMap();
        data.put(Constants.a(""), new JsonList(Arrays.asList(names)));
        return data;
    }

    Set<String> subscribed() {
        return TopicManager.getInstance().getTopics(context);
    }

    void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going offline saves the current network so that going online can restore it. Call
        // online(false) before online(true), or null is restored.
        network = on ? network : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void topicsAreSubscribed() throws Exception {
        dispatch(RequestType.UPDATE_SUBSCRIPTIONS, topics("news", "sale"));
        assertEquals(Set.of("news", "sale"), subscribed());
    }

    @Test
    public void failedTopicsAreRetriedBySubscribeTask() throws Exception {
        // Offline, so subscribing fails and the topics are left for SubscribeTask.
        online(false);
        dispatch(RequestType.UPDATE_SUBSCRIPTIONS, topics("news", "sale"));
        assertTrue(subscribed().isEmpty());
        String job = KeyValueStore.getInstance(context).preferences.getAll().entrySet().stream()
                .filter(e -> e.getKey().startsWith("task:" + SubscribeTask.class.getName()))
                .map(e -> String.valueOf(e.getValue())).findFirst().orElse("");
        // The failed topics are saved in the job joined with ';'.
        assertTrue(job, job.contains("\"news;sale\""));

        // action and topic list share the hidden key: only the topic "" comes with the subscribe action
        JsonMap task = new JsonMap();
        task.put(Constants.get(""), "");
        // Still offline, so the task asks to be rescheduled.
        assertEquals(TaskResult.RESCHEDULE, runSubscribeTask(task));
        online(true);
        assertEquals(TaskResult.SUCCESS, runSubscribeTask(task));
        assertEquals(Set.of(""), subscribed());
    }

    TaskResult runSubscribeTask(JsonMap task) throws Exception {
        // off the main thread, which Tasks.await refuses
        return TaskScheduler.getInstance(context).executor.submit(() -> new SubscribeTask().run(context, task)).get();
    }

    @Test
    public void pushReceiversReportGoesUpstreamWithTheAppVersion() throws Exception {
        // Not immediate, so the report stays in _collection_data where it can be read.
        SendManager.getInstance(context).setImmediate(Constants.a(""), false);
        dispatch(RequestType.SEND_PUSH_NOTIF_RECEIVERS, new JsonMap());
        // receivers, version name and version code share the hidden key: the code is written last
        assertEquals("{\"\":1}", DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(context)
                .getReadableDatabase(), "select col_json from _collection_data", null));
    }
}
