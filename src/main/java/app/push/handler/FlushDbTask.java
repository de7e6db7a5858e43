/*
 * Task that stops the background task of each TaskType and then flushes everything queued in
 * SendManager.
 */
package app.push.handler;

import android.content.Context;

import app.log.LogManager;
import app.messaging2.SendManager;
import app.task.TaskManager;
import app.task.TaskType;
import lib.messaging.client.task.ContextTask;

public class FlushDbTask extends ContextTask
{
    public final RegistrationHandler registrar;

    public FlushDbTask(RegistrationHandler registrar)
    {
        this.registrar = registrar;
    }

    @Override
    public void execute(Context context)
    {

        for(TaskType t : TaskType.values())
        {
            TaskManager.getInstance().stop(context, t);
        }
        LogManager.getInstance().debug("FlushDB task is running...");
        // flushAll(true) runs with the registrar's context, not the context passed to execute.
        SendManager.getInstance(registrar.context).flushAll(true);
    }

}
