package app.push;

import app.log.LogManager;
import lib.messaging.client.task.ContextTask;
import lib.messaging.client.task.TaskScheduler;
import push.upstream.RegisterFcmTask;

import android.content.Context;

import com.seldanix.sdk.SeldaNix;

public class RegisterTask extends ContextTask {

    public RegisterTask(final SeldaNix seldaNix) {
    }

    /**
     * Schedules the register task if the token isn't registered yet
     *
     * @param context a context
     */
    @Override
    public void execute(final Context context) {
        final boolean isSent = PushConfig.getInstance(context).isTokenRegistered();
        if (!isSent) {
            LogManager.getInstance().info("Scheduling register task");
            TaskScheduler.getInstance(context).schedule(RegisterFcmTask.class, null, null);
        }
    }
}
