package app.push.handler;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.SdkState;
import app.push.PushConfig;
import app.push.message.DownstreamMessage;
import app.push.message2.PushMessage;
import app.storage.KeyValueStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RegistrationHandlerTest {
    final Context context = RuntimeEnvironment.getApplication();
    final String registerJob = "task:push.upstream.ServerRegisterTask";
    final RegistrationHandler handler = new RegistrationHandler(context);
    PushConfig config;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before the singletons are fetched, so the config and store below come after the
        // reset.
        SdkState.reset();
        config = PushConfig.getInstance(context);
        prefs = KeyValueStore.getInstance(context).preferences;
    }

    /** The server's REGISTER response, as ResponseTask hands it over. */
    public static void respond(RegistrationHandler handler, int status) {
        DownstreamMessage response = new DownstreamMessage();
        response.upstreamType = PushMessage.MessageType.REGISTER;
        response.status = status;
        handler.handle(response);
    }

    @Test
    public void failedRegistrationIsTriedAgainUnlessAlreadyRegistered() {
        // State 2 counts as already registered: a failed REGISTER response keeps it and schedules
        // no retry.
        config.setTokenState(context, 2);
        respond(handler, 1);
        assertEquals(2, config.getTokenState());
        assertFalse(prefs.contains(registerJob));

        // From state 0 the same failure moves the state to 1 and stores a pending register job.
        config.setTokenState(context, 0);
        respond(handler, 1);
        assertEquals(1, config.getTokenState());
        assertTrue(prefs.contains(registerJob));
    }

    @Test
    public void onlyANewOrUnregisteredTokenIsRegistered() throws Exception {
        config.setToken("t");
        config.setTokenState(context, 2);
        handler.onTokenReceived("t");
        assertFalse(prefs.contains(registerJob));
        config.setTokenState(context, 0);
        handler.onTokenReceived("t");
        assertTrue(prefs.contains(registerJob));

        // Drops the job stored above and marks the token registered, so only the new token can
        // store a job again.
        prefs.edit().remove(registerJob).putInt("$token_state", 2).apply();
        // a new token resubscribes to topics (Tasks.await): off the main thread
        Executors.newSingleThreadExecutor().submit(() -> handler.onTokenReceived("u")).get();
        assertEquals("u", config.getToken());
        assertTrue(prefs.contains(registerJob));
    }
}
