package push.upstream;

import static lib.messaging.client.task.TaskResult.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.SdkState;
import app.push.DeviceInfo;
import app.push.PushConfig;
import app.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class ServerRegisterTaskTest {

    @Test
    public void tokenStateDecidesWhatTheTaskDoes() {
        SdkState.reset();
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfo.retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").build(); // never called
        PushConfig config = PushConfig.getInstance(context);
        SharedPreferences prefs = KeyValueStore.getInstance(context).preferences;
        // The preference key whose presence shows that the task queued RegisterFcmTask.
        String fcmJob = "task:push.upstream.RegisterFcmTask";
        ServerRegisterTask task = new ServerRegisterTask();

        assertEquals(SUCCESS, task.run(context, null));
        assertTrue(prefs.contains(fcmJob));
        // Removed so the state 2 step can show that no new job is queued.
        prefs.edit().remove(fcmJob).apply();

        config.setTokenState(context, 2);
        assertEquals(SUCCESS, task.run(context, null));
        assertFalse(prefs.contains(fcmJob));

        config.setTokenState(context, 1);
        assertEquals(RESCHEDULE, task.run(context, null));
        assertEquals(0, config.getTokenState());

        config.setTokenState(context, 7);
        // A state of 7 is none of the ones above and gives FAIL.
        assertEquals(FAIL, task.run(context, null));
    }
}
