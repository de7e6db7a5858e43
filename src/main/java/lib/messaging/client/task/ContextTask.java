package lib.messaging.client.task;

import android.content.Context;

/**
 * A task object that the {@link TaskScheduler} runs at once, off the caller's thread.
 */
public abstract class ContextTask {
    public abstract void execute(Context context);
}
