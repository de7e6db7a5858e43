package app.push.upstream;

import android.content.Context;

import app.job.settings.BackgroundTask;
import app.notify.JsonMap;
import app.storage.MessageDb;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;

/**
 * Runs once the device is registered: upstream messages stored for over a day are sent again
 * and dropped from the table.
 */
@BackgroundTask
public class PostRegistrationTask implements ScheduledTask {

    @Override
    public TaskResult run(Context context, JsonMap task) {
        MessageDb.getInstance(context).deleteExpired();
        return TaskResult.SUCCESS;
    }
}
