package push.upstream;

import android.content.Context;

import app.job.settings.BackgroundTask;
import app.log.LogManager;
import app.messaging2.UpstreamSender;
import app.notify.JsonMap;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;

/**
 * Sends a stored upstream message again; a failure asks for another try.
 */
@BackgroundTask
public class UpstreamSendTask implements ScheduledTask {

    @Override
    public TaskResult run(Context context, JsonMap task) {
        if (task == null) {
            return TaskResult.FAIL;
        }
        try {
            new UpstreamSender(context).sendPack(task);
            return TaskResult.SUCCESS;
        } catch (Exception e) {
            LogManager.getInstance().warn("Sending stored upstream message failed", e);
            return TaskResult.RESCHEDULE;
        }
    }
}
