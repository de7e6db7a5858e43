package lib.messaging.client.task;

import android.content.Context;

import app.notify.JsonMap;

/**
 * A task that the {@link TaskScheduler} schedules by class and runs later with its data.
 */
public interface ScheduledTask {
    TaskResult run(Context context, JsonMap task);
}
