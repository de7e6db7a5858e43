package app;

import app.log.CrashHandler;
import app.log.LogManager;
import app.log.SentryClient;
import app.messaging2.SendManager;
import app.push.DeviceInfo;
import app.push.PushConfig;
import app.storage.DatabaseHelper;
import app.storage.KeyValueStore;
import app.storage.MessageDb;
import lib.messaging.client.task.TaskScheduler;
import push.upstream.RegisterFcmTask;

import com.evernote.android.job.JobManager;
import com.seldanix.sdk.SeldaNix;

import org.robolectric.util.ReflectionHelpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.CompletableFuture;

/**
 * Robolectric gives each test a new application: the SDK's singletons, which hold the old one,
 * are dropped before each test.
 */
public final class SdkState {

    public static void reset() {
        // the last test's queued tasks run first: late, they would post to the next test's server
        if (TaskScheduler.instance != null) drain();
        LogManager.instance = null;
        SentryClient.instance = null;
        CrashHandler.instance = null;
        MessageDb.instance = null;
        if (DatabaseHelper.instance != null) DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
        KeyValueStore.instance = null;
        PushConfig.instance = null;
        SendManager.instance = null;
        TaskScheduler.instance = null;
        SeldaNix.instance = null;
        SeldaNix.notificationListener = null;
        SeldaNix.receivedListener = null;
        // no test posts to the real upstream host: a test that needs the server points this at its own
        DeviceInfo.retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        RegisterFcmTask.registered = false;
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.google.firebase.FirebaseApp.class, "instance", null);
    }

    /**
     * Waits until the tasks handed to the scheduler so far have run.
     */
    public static void drain() {
        CompletableFuture.runAsync(() -> { }, TaskScheduler.instance.executor).join();
    }
}
