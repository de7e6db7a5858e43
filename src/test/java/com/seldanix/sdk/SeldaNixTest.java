package com.seldanix.sdk;

import static app.messaging.MessagingServiceTest.answer;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import app.SdkState;
import app.log.LogManager;
import app.messaging.MessagingServiceTest;
import app.storage.KeyValueStore;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SeldaNixTest {
    final Context context = RuntimeEnvironment.getApplication();
    final String registerJob = "task:push.upstream.RegisterFcmTask";
    MockWebServer server;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        // The upstream server answers the open event once with 200.
        server = MessagingServiceTest.upstreamServer();
        server.enqueue(answer(200));
        prefs = KeyValueStore.getInstance(context).preferences;
        // an id kept from before: only RegisterTask asks for registration
        prefs.edit().putString("$instance_id", "i1").apply();
    }

    @After
    public void tearDown() throws Exception {
        MessagingServiceTest.stop(server);
    }

    @Test
    public void startSendsTheOpenEventAndAsksForRegistration() throws Exception {
        SeldaNix.initialize(context);
        // Waits for the start-up work queued in the background, so the checks see its result.
        SdkState.drain();
        assertTrue(LogManager.getInstance().enabled);
        // If no request arrives, takeRequest returns null after 5 seconds and the test fails here.
        assertEquals("/upstream", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertNotNull(prefs.getString(registerJob, null));
    }

    @Test
    public void startOfARegisteredDeviceDoesNotRegisterAgain() throws Exception {
        // State 2 marks the token registered, so initialize stores no register job.
        prefs.edit().putInt("$token_state", 2).apply();
        SeldaNix.initialize(context);
        SdkState.drain();
        assertNull(prefs.getString(registerJob, null));
    }
}
