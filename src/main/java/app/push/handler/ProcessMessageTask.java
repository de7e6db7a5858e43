package app.push.handler;

import android.content.Context;

import app.messaging2.UpstreamSender;
import app.notify.JsonMap;
import app.push.task.ContextTask;

public class ProcessMessageTask extends ContextTask
{
    public final JsonMap params;

    public ProcessMessageTask(DeviceInfoCollector c, JsonMap params)
    {
        this.params = params;
    }

    @Override
    public void run(Context context)
    {
        UpstreamSender sender = new UpstreamSender(context);
        sender.sendMessage(params);
    }

}
