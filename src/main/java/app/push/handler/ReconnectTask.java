/*
 * Task that starts the background task of every TaskType, then schedules PostRegistrationTask with
 * no parameters. The RegistrationHandler argument is not stored, so execute depends only on its
 * context.
 */
package app.push.handler;

import android.content.Context;

import app.task.TaskManager;
import app.task.TaskType;
import lib.messaging.client.task.ContextTask;
import lib.messaging.client.task.TaskScheduler;
import app.push.upstream.PostRegistrationTask;

public class ReconnectTask extends ContextTask
{
    public ReconnectTask(RegistrationHandler registrationHandler)
    {
    }

    @Override
    public void execute(Context context)
    {
        for(TaskType t : TaskType.values())
        {
            TaskManager.getInstance().start(context, t);
        }
        TaskScheduler.getInstance(context).schedule(PostRegistrationTask.class, null, null);
    }
}
