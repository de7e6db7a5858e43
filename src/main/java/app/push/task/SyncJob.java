package app.push.task;

import android.content.Context;

import app.error.SeldanixException;
import app.job.settings.BackgroundTask;
import app.log.LogManager;
import app.messaging2.SendManager;
import app.notify.JsonMap;
import app.push.handler.NotificationHandler;
import app.push.message.PushMessageStore;
import app.push.message.request.NotificationRequest;
import app.push.message.request.Request;
import app.storage.MessageDb;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;

import com.seldanix.sdk.Constants;

/**
 * Tries again to show a notification that was stored when showing it failed, and reports the
 * status of shown notifications upstream.
 */
@BackgroundTask
public class SyncJob implements ScheduledTask {

    @Override
    public TaskResult run(Context context, JsonMap task) {
        String messageId = task == null ? null : task.getString(Constants.a(""), null);
        MessageDb db = MessageDb.getInstance(context);
        JsonMap stored = messageId == null ? null : db.findMessage(messageId);
        if (stored == null) {
            LogManager.getInstance().warn("No stored notification to show", messageId);
            return TaskResult.FAIL;
        }
        NotificationRequest notification = (NotificationRequest) Request.RequestType.NOTIFICATION.parser.parse(stored);
        notification.messageId = messageId;
        db.deleteMessage(messageId);
        try {
            new NotificationHandler(context).showNotification(notification);
            return TaskResult.SUCCESS;
        } catch (SeldanixException e) {
            PushMessageStore.getInstance().storeMessage(context, notification);
            return TaskResult.RESCHEDULE;
        }
    }

    public static void updateStatus(Context context, String messageId, int status) {
        JsonMap pack = new JsonMap();
        pack.put(Constants.a(""), messageId);
        pack.put(Constants.a(""), status);
        SendManager.getInstance(context).enqueuePack(Constants.a(""), pack);
    }
}
