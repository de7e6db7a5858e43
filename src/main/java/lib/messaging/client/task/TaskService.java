package lib.messaging.client.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.log.LogManager;
import app.notify.JsonMap;

import com.seldanix.sdk.util.InvalidJsonException;

/**
 * Runs the task named in an intent from {@link TaskScheduler#createIntent}, with its data.
 */
public class TaskService extends Service {

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || intent.getStringExtra(TaskScheduler.EXTRA_TASK) == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final TaskScheduler scheduler = TaskScheduler.getInstance(this);
        scheduler.executor.execute(new Runnable() {
            @Override
            public void run() {
                String data = intent.getStringExtra(TaskScheduler.EXTRA_DATA);
                try {
                    scheduler.run(intent.getStringExtra(TaskScheduler.EXTRA_TASK),
                            data == null ? null : JsonMap.fromJsonString(data));
                } catch (InvalidJsonException e) {
                    LogManager.getInstance().error("Bad task data " + data, e);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
