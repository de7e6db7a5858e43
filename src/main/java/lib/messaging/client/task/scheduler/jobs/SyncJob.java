/*
 * Runs inside android-job for one tag. It sets up logging and crash handling, passes the tag to
 * TaskScheduler.execute, and converts that TaskResult into android-job's Result. Any unmapped
 * value becomes FAILURE.
 */
package lib.messaging.client.task.scheduler.jobs;

import app.log.CrashHandler;
import app.log.LogManager;
import lib.messaging.client.task.TaskScheduler;

import com.evernote.android.job.Job;

public class SyncJob extends Job {

	public String tag;

	public SyncJob(String tag) {
		this.tag = tag;
	}

	@Override
	public Result onRunJob(Params params) {
		LogManager.init(getContext());
		CrashHandler.install(getContext());
		TaskScheduler scheduler = TaskScheduler.getInstance(getContext());
		switch (scheduler.execute(tag)) {
			case SUCCESS:
				return Result.SUCCESS;
			case FAIL:
				return Result.FAILURE;
			case RESCHEDULE:
				return Result.RESCHEDULE;
			default:
				return Result.FAILURE;
		}
	}
}
