/*
 * Connects the task layer to the android-job library. The constructor sets up the JobManager and
 * registers this object as the job creator, so every job the library runs becomes a SyncJob for
 * its tag. scheduleJob turns JobOptions into a one-off or periodic JobRequest and saves the
 * returned job id in KeyValueStore preferences under the tag, where cancelJob looks it up.
 */
package lib.messaging.client.task.scheduler.jobs;

import app.log.LogManager;
import app.storage.KeyValueStore;
import lib.messaging.client.task.scheduler.JobMarker;
import app.job.settings.JobOptions;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class JobScheduler implements JobCreator, JobMarker {

	/**
	 * Construction changes the shared JobManager: library logcat output is switched off, API 14
	 * support is forced on, the GCM API is disabled, and this object is added as a creator.
	 */
	public JobScheduler(Context context) {
		JobManager.create(context);
		JobConfig.setLogcatEnabled(false);
		JobConfig.setForceAllowApi14(true);
		JobConfig.setApiEnabled(JobApi.GCM, false);
		JobManager.instance().addJobCreator(this);
	}

	@Override
	public Job create(String tag) {
		return new SyncJob(tag);
	}

	/**
	 * android-job calls this (declared in the manifest) when it starts in a process where no
	 * JobScheduler exists yet, as when the system runs a job after the app has gone.
	 */
	public static class CreatorReceiver extends JobCreator.AddJobCreatorReceiver {
		@Override
		protected void addJobCreator(Context context, JobManager manager) {
			new JobScheduler(context); // adds itself to the manager
		}
	}

	/**
	 * Only an id saved by scheduleJob is cancelled; a tag with no stored id, or a stored id of
	 * zero or less, does nothing.
	 */
	public void cancelJob(Context context, String tag) {
		KeyValueStore store = KeyValueStore.getInstance(context);
		if (store.preferences.contains(tag)) {
			int id = store.preferences.getInt(tag, 0);
			if (id > 0) {
				JobManager manager = JobManager.create(context);

				manager.cancel(id);
				LogManager.getInstance().debug("Cancel job :" + id);
			}
		}
	}

	/**
	 * flexMs, backoffSeconds, updateCurrent and requiresNetwork are unboxed, so they must be
	 * non-null; JobOptions.Builder.applyDefaults fills them all.
	 */
	public void scheduleJob(Context context, String tag, final JobOptions options) {
		assert options.periodMs != null;

		JobRequest request;
		if (options.periodMs <= 0) {
			JobRequest.Builder builder = new JobRequest.Builder(tag);
			applyOptions(builder, options);
			// The window opens flexMs + 1 ms from now and lasts backoffSeconds: with flexMs 0 and
			// backoffSeconds 30 it runs from 1 to 30001 ms.
			builder.setExecutionWindow(options.flexMs + 1, options.flexMs + 1 + TimeUnit.SECONDS.toMillis(options.backoffSeconds));
			request = builder.build();
		} else {
			Long period = options.periodMs;
			// For a 3,600,000 ms period the quarter is 900,000, so the interval set below falls
			// between 3,600,000 and 4,499,999 ms.
			Long durationMs = period / 4;
			// random delay of up to a quarter of the period
			Long jitter = (long) (int) (Math.random() * durationMs);
			JobRequest.Builder builder = new JobRequest.Builder(tag);
			applyOptions(builder, options);
			builder.setPeriodic(jitter + period);
			request = builder.build();
		}
		// The new id overwrites any earlier id under the same tag, so cancelJob only reaches the
		// latest request for that tag.
		Integer jobId = request.schedule();
		KeyValueStore store = KeyValueStore.getInstance(context);
		store.preferences.edit().putInt(tag, jobId).apply();
	}

	public final void applyOptions(JobRequest.Builder builder, JobOptions options) {
		// With updateCurrent true, a new request replaces a pending one with the same tag;
		// requiresNetwork maps to CONNECTED, otherwise to ANY.
		builder.setUpdateCurrent(options.updateCurrent);
		JobRequest.NetworkType condition;
		if (options.requiresNetwork) {
			condition = JobRequest.NetworkType.CONNECTED;
		} else {
			condition = JobRequest.NetworkType.ANY;
		}
		builder.setRequiredNetworkType(condition);
	}

}
