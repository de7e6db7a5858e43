/*
 * Scheduled task that calls SendManager.flushAll(true) and returns SUCCESS once that call returns.
 */
package push.upstream;

import app.log.LogManager;
import app.messaging2.SendManager;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;
import app.job.settings.BackgroundTask;
import app.notify.JsonMap;

import android.content.Context;

@BackgroundTask
public class FlushDbTask implements ScheduledTask {

	@Override
	public TaskResult run(final Context context, JsonMap task) {
		LogManager.getInstance().debug("FlushDB task is running...");
		SendManager.getInstance(context).flushAll(true);
		return TaskResult.SUCCESS;
	}
}
