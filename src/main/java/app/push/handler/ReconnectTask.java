package app.push.handler;

import android.content.Context;

import app.push.job.TaskManager;
import app.push.job.TaskType;
import app.push.task.ContextTask;
import app.push.task.TaskScheduler;
import app.push.upstream.PostRegistrationTask;

public class ReconnectTask extends ContextTask
{
    public ReconnectTask(RegistrationHandler registrationHandler)
    {
    }

    @Override
    public void run(Context context)
    {
        for(TaskType t : TaskType.values())
        {
            TaskManager.getInstance().start(context, t);
        }
        TaskScheduler.getInstance(context).schedule(PostRegistrationTask.class, null, null);
    }
}
