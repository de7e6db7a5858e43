package lib.messaging.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import app.SdkState;
import app.job.settings.JobOptions;
import app.messaging2.UpstreamMessenger;
import app.notify.JsonMap;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    /** A task that records the data of each run and answers {@link #answer}. */
    public static class Recorder implements ScheduledTask {
        /**
         * Static because the scheduler makes the task from its class; cleared before each test.
         */
        static final List<JsonMap> runs = new ArrayList<>();
        static TaskResult answer;

        @Override
        public TaskResult run(Context context, JsonMap task) {
            runs.add(task);
            return answer;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkState.reset();
        Recorder.runs.clear();
        // The answer for tests that do not set their own.
        Recorder.answer = TaskResult.SUCCESS;
    }

    private static JsonMap data() {
        JsonMap inner = new JsonMap();
        inner.put("b", 2);
        JsonMap data = new JsonMap();
        data.put("a", "1");
        data.put("data", inner);
        return data;
    }

    private static JobRequest onlyRequest() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequests();
        assertEquals(1, requests.size());
        // Fails unless exactly one request is pending.
        return requests.iterator().next();
    }

    @Test
    public void contextTaskRunsOffTheCallersThread() throws Exception {
        final Thread[] ran = new Thread[1];
        TaskScheduler.getInstance(context).schedule(new ContextTask() {
            @Override
            public void execute(Context c) {
                ran[0] = Thread.currentThread();
            }
        });
        SdkState.drain();
        assertNotNull(ran[0]);
        // schedule hands the task to another thread and does not run it on the caller's.
        assertNotSame(Thread.currentThread(), ran[0]);
    }

    @Test
    public void scheduledTaskBecomesAJobThatSyncJobRunsWithItsData() {
        // Indexed by TaskResult ordinal, so this order must follow the order of the enum's
        // constants.
        Job.Result[] expected = {Job.Result.SUCCESS, Job.Result.FAILURE, Job.Result.RESCHEDULE};
        for (TaskResult answer : TaskResult.values()) {
            Recorder.answer = answer;
            TaskScheduler.getInstance(context).schedule(Recorder.class, data(), null);
            // the system runs the job in a new process, which starts android-job by itself
            SdkState.reset();
            // After the reset only the persisted request is left, so the job must be found and run
            // from that alone.
            JobManager.create(context);
            JobRequest request = onlyRequest();
            assertFalse(request.isPeriodic());
            // Runs the request as the job service would, without the system scheduler.
            JobProxy.Common common = new JobProxy.Common(context, new JobCat("test"), request.getJobId());
            assertEquals(expected[answer.ordinal()], common.executeJobRequest(request, null));
            // The task receives the data given to schedule, the nested map included.
            assertEquals(data(), Recorder.runs.get(answer.ordinal()));
            // Cancelled so the next round's onlyRequest finds just its own request.
            JobManager.instance().cancelAll();
        }
    }

    @Test
    public void oneOffJobRunsWithinItsWindowInSeconds() {
        TaskScheduler.getInstance(context).schedule(Recorder.class, null, null);
        JobRequest request = onlyRequest();
        // A one-off job may start anywhere in a 30,000 ms window.
        assertEquals(30_000, request.getEndMs() - request.getStartMs());
        JobManager.instance().cancelAll();
        UpstreamMessenger.rescheduleMessage(new JsonMap(), context);
        request = onlyRequest();
        // A rescheduled message waits 16 minutes plus 1 ms, 960,001 ms, and then has a 60,000 ms
        // window.
        assertEquals(16 * 60_000 + 1, request.getStartMs());
        assertEquals(60_000, request.getEndMs() - request.getStartMs());
    }

    @Test
    public void unknownTagOrTaskClassThatCannotBeMadeFails() {
        TaskScheduler scheduler = TaskScheduler.getInstance(context);
        assertEquals(TaskResult.FAIL, scheduler.execute("no such tag"));
        // ScheduledTask is an interface and cannot be made, so running it must answer FAIL instead
        // of throwing.
        scheduler.schedule(ScheduledTask.class, null, null);
        assertEquals(TaskResult.FAIL, scheduler.execute(ScheduledTask.class.getName()));
    }

    @Test
    public void periodicOptionMakesAPeriodicJobThatCancelJobCancels() {
        TaskScheduler scheduler = TaskScheduler.getInstance(context);
        // A 15-minute period, 900,000 ms.
        scheduler.schedule(Recorder.class, null, new JobOptions.Builder().setPeriodMs(15 * 60 * 1000L).options);
        String tag = Recorder.class.getName();
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        assertEquals(1, requests.size());
        assertTrue(requests.iterator().next().isPeriodic());
        // Cancelling by the tag, which is the task class name, removes the periodic request.
        scheduler.jobScheduler.cancelJob(context, tag);
        assertTrue(JobManager.instance().getAllJobRequestsForTag(tag).isEmpty());
    }

    @Test
    public void intentFromCreateIntentRunsItsTaskInTheService() throws Exception {
        Intent intent = TaskScheduler.getInstance(context).createIntent(Recorder.class, data());
        // the system hands the service a parcelled copy of the pending intent's intent
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Robolectric.buildService(TaskService.class, Intent.CREATOR.createFromParcel(parcel)).create().startCommand(0, 1);
        // Waits for the task the service queued, so its run is recorded before the checks.
        SdkState.drain();
        assertEquals(1, Recorder.runs.size());
        assertEquals(data(), Recorder.runs.get(0));
    }
}
