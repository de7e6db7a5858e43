/*
 * Task that sends its stored JsonMap through a new UpstreamSender built from the context passed to
 * execute; the DeviceInfoCollector argument is not stored.
 */
package app.push.handler;

import android.content.Context;

import app.messaging2.UpstreamSender;
import app.notify.JsonMap;
import lib.messaging.client.task.ContextTask;

public class ProcessMessageTask extends ContextTask
{
    public final JsonMap params;

    public ProcessMessageTask(DeviceInfoCollector c, JsonMap params)
    {
        this.params = params;
    }

    @Override
    public void execute(Context context)
    {
        UpstreamSender sender = new UpstreamSender(context);
        sender.sendMessage(params);
    }

}
