package app.task;

import android.content.Context;

import app.job.settings.DefaultJobSettings;
import app.job.settings.JobOptions;
import app.storage.KeyValueStore;
import lib.messaging.client.task.TaskScheduler;

/**
 * Starts and stops the periodic collection jobs of the {@link TaskType}s, each under its key.
 */
public class TaskManager {
    public static final TaskManager instance = new TaskManager();

    public static TaskManager getInstance() {
        return instance;
    }

    public void schedule(Context context, TaskType type, long intervalMs) {
        JobOptions.Builder builder = new JobOptions.Builder().setPeriodMs(intervalMs);
        builder.applyDefaults(new DefaultJobSettings());
        TaskScheduler.getInstance(context).jobScheduler.scheduleJob(context, type.key, builder.options);
    }

    public void cancel(Context context, TaskType type) {
        TaskScheduler.getInstance(context).jobScheduler.cancelJob(context, type.key);
    }

    /**
     * Schedules the type again with the period stored for it, if it has one.
     */
    public void start(Context context, TaskType type) {
        long interval = KeyValueStore.getInstance(context).getLong("collection_period_" + type, -1);
        if (interval >= 60 * 1000) {
            schedule(context, type, interval);
        }
    }

    public void stop(Context context, TaskType type) {
        cancel(context, type);
    }
}
