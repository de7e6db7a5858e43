package lib.messaging.client.task;

import android.content.Context;
import android.content.Intent;

import app.job.settings.DefaultJobSettings;
import app.job.settings.JobOptions;
import app.log.LogManager;
import app.notify.JsonMap;
import app.storage.KeyValueStore;
import lib.messaging.client.task.scheduler.jobs.JobScheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link ContextTask}s off the caller's thread and schedules {@link ScheduledTask} classes as jobs:
 * the class and its data are kept under the job's tag until {@link #execute(String)} runs them.
 */
public class TaskScheduler {
    public static final String EXTRA_TASK = "task";
    public static final String EXTRA_DATA = "data";

    public static volatile TaskScheduler instance;

    public final Context context;
    public final JobScheduler jobScheduler;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TaskScheduler(Context context) {
        this.context = context.getApplicationContext();
        jobScheduler = new JobScheduler(this.context);
    }

    public static TaskScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler(context);
                }
            }
        }
        return instance;
    }

    public void schedule(final ContextTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.execute(context);
                } catch (Exception e) {
                    LogManager.getInstance().error("Task " + task.getClass().getSimpleName() + " failed", e);
                }
            }
        });
    }

    /**
     * Schedules a job that runs the task class with the data; options left null take the defaults.
     */
    public void schedule(Class<? extends ScheduledTask> task, JsonMap data, JobOptions options) {
        String tag = data == null ? task.getName() : task.getName() + "#" + data.toJsonObject().toString().hashCode();
        JobOptions.Builder builder = new JobOptions.Builder();
        if (options != null) {
            builder.options = options;
        }
        builder.applyDefaults(new DefaultJobSettings());
        JsonMap stored = new JsonMap();
        stored.put(EXTRA_TASK, task.getName());
        stored.put(EXTRA_DATA, data);
        KeyValueStore.getInstance(context).putJsonObject(EXTRA_TASK + ":" + tag, stored);
        jobScheduler.scheduleJob(context, tag, builder.options);
    }

    /**
     * Runs the task kept under the job's tag with its data.
     */
    public TaskResult execute(String tag) {
        JsonMap stored = KeyValueStore.getInstance(context).getJsonObject(EXTRA_TASK + ":" + tag, null);
        if (stored == null) {
            LogManager.getInstance().warn("No task stored for job " + tag);
            return TaskResult.FAIL;
        }
        return run(stored.getString(EXTRA_TASK, null), stored.getJsonMap(EXTRA_DATA, null));
    }

    public TaskResult run(String taskClass, JsonMap data) {
        try {
            ScheduledTask task = (ScheduledTask) Class.forName(taskClass).getDeclaredConstructor().newInstance();
            return task.run(context, data);
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogManager.getInstance().error("Cannot run task " + taskClass, e);
            return TaskResult.FAIL;
        }
    }

    /**
     * An intent for the {@link TaskService}, which runs the task class with the data. The data
     * goes as JSON text: a parcelled map extra comes back as a plain HashMap.
     */
    public Intent createIntent(Class<? extends ScheduledTask> task, JsonMap data) {
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra(EXTRA_TASK, task.getName());
        intent.putExtra(EXTRA_DATA, data == null ? null : data.toJsonObject().toString());
        return intent;
    }
}
