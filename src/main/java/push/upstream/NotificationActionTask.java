/*
 * Handles a user's response to a shown notification, read from task data keyed by Constants
 * values. It removes the notification, may close system dialogs, and runs any embedded action
 * through its ActionType handler. A click or dismissal then calls the SDK notification listener
 * when one is set and sends a broadcast scoped to this package. Last, it builds a
 * NotificationMessage describing the response, adds network information, and queues it on
 * SendManager. It returns SUCCESS.
 */
package push.upstream;

import app.push.DeviceInfo;
import app.notification.action.ActionType;
import app.log.LogExtras;
import app.log.LogManager;
import app.push.message2.NotificationMessage;
import app.messaging2.SendManager;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;
import app.notify.DataException;
import app.notify.IdGenerator;
import app.notify.JsonMap;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.NotificationButtonData;
import com.seldanix.sdk.NotificationData;
import com.seldanix.sdk.SeldaNix;

public class NotificationActionTask implements ScheduledTask {

    @Override
    public TaskResult run(Context context, JsonMap task) {

        try {
            // A missing or non-numeric id makes parseInt throw NumberFormatException, which skips
            // both the cancel and the dialog closing below.
            final int notificationId = Integer.parseInt(task.getString(Constants.get(""), null));
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(notificationId);
            }


            String responseAction = task.getString(Constants.get(""), "");
            // System dialogs are closed for every response action except this one Constants value.
            if (!responseAction.equals(Constants.get(""))) {
                // On Android 12 and later, any exception from this broadcast is swallowed so the
                // rest of the task still runs.
                if (DeviceInfo.isAndroid12Plus()) {
                    try {
                        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        it.setPackage(context.getPackageName());
                        context.sendBroadcast(it);
                    } catch (Exception e) {
                    }
                } else {
                    Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    it.setPackage(context.getPackageName());
                    context.sendBroadcast(it);
                }
            }
        } catch (NumberFormatException e) {
            //Do Nothing
        }

		// An optional nested action map. With a recognised type, its handler's result is
		// dispatched at once. An unknown type is only logged, and a missing map or type is
		// skipped.
		JsonMap action = task.getJsonMap(Constants.get(""), null);
		if (action != null) {
			String typeValue = action.getString(Constants.get(""), null);
			if (typeValue != null) {
				ActionType actionType = ActionType.fromValue(typeValue);
				if (actionType == null) {
					LogManager.getInstance().error("Attempted to handle invalid Action Type: %s", typeValue);
				} else {
					actionType.handler.handle(action).dispatch(context);
				}
			}
		}
        // These defaults keep notification and buttonPack non-null, so toJson, fromPack and
        // isEmpty below need no null checks.
        JsonMap notification = task.getJsonMap("data", new JsonMap());
        String messageId = task.getString(Constants.get(""), "");
        String responseAction = task.getString(Constants.get(""), "");
        JsonMap buttonPack = task.getJsonMap(Constants.get(""), new JsonMap());

        NotificationButtonData notificationButtonData = NotificationButtonData.fromPack(buttonPack);
        String notificationId = "";
		try {
			// Any exception while deriving the id is logged as a warning and leaves notificationId
			// empty, so the broadcasts carry no id extra.
			String[] split = messageId.split("");
			if( split.length > 0) {
				notificationId = split[ split.length - 1 ];
			}
		} catch(Exception e) {
			LogExtras logExtras = new LogExtras(
					"Message ID", messageId,
					"Cause", e.getMessage()
			);
			LogManager.getInstance().warn("Could not set notification id", logExtras);
		}
        // Stays null if reading the button id throws NumberFormatException; it becomes the
        // report's priority.
        Integer sequence = null;
        try {
            sequence = notificationButtonData.getId();
        } catch (NumberFormatException e) {
            //do nothing
        }
        // One Constants value means a click and another means a dismissal. Anything else is only
        // logged, yet the report below is queued in every case.
        if (responseAction.equals(Constants.get(""))) {
            LogExtras logExtras = new LogExtras(
                    "Message ID", messageId,
                    "Button Clicked", notificationButtonData.toString(),
                    "NotificationContent", notification.toJson().toString()
            );
            LogManager.getInstance().debug("Notification Clicked", logExtras);
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            if (!notificationId.isEmpty()) {
                intent.putExtra("", notificationId);
            }

            // A button click needs a button id other than -1 and a non-empty buttonPack. A body
            // click with no button data has an empty pack and takes the else branch.
            if (notificationButtonData.getId() != -1 && !buttonPack.isEmpty()) {
                // a notification button was clicked
                SeldaNix.NotificationListener listener = SeldaNix.notificationListener;
                if (listener != null) {
                    listener.onNotificationButtonClicked(NotificationData.fromPack(notification), notificationButtonData);
                }
                intent.setAction(context.getPackageName() + Constants.get(""));
                intent.putExtra(Constants.get(""), notificationButtonData.getId());
            } else {
                //Notification body was clicked
                SeldaNix.NotificationListener listener = SeldaNix.notificationListener;
                if (listener != null) {
                    listener.onNotificationClicked(NotificationData.fromPack(notification));
                }
                intent.setAction(context.getPackageName() + Constants.get(""));
            }
			context.sendBroadcast(intent);
        } else if (responseAction.equals(Constants.get(""))) {
            LogExtras logExtras = new LogExtras(
                    "Message ID", messageId,
                    "NotificationContent", notification.toJson().toString());
            LogManager.getInstance().debug("Notification Dismissed", logExtras);

            SeldaNix.NotificationListener listener = SeldaNix.notificationListener;
            if (listener != null) {
                listener.onNotificationDismissed(NotificationData.fromPack(notification));
            }

            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            if (!notificationId.isEmpty()) {
                intent.putExtra("", notificationId);
            }
            intent.setAction(context.getPackageName() + Constants.get(""));
            // Only the dismissal broadcast carries the notification data itself.
            intent.putExtra("data", notification);
            context.sendBroadcast(intent);
        } else {
            LogExtras logExtras = new LogExtras(
                    "Message ID", messageId,
                    responseAction, responseAction
            );
            LogManager.getInstance().warn("Invalid RESPONSE_ACTION on notification", logExtras);
        }
        // Fields are reused for the report: title holds the message id, content holds the response
        // action and priority holds the button sequence.
        NotificationMessage request = new NotificationMessage();
        request.messageId = IdGenerator.generate(15);
        request.title = messageId;
        request.content = responseAction;
        request.priority = sequence;

        JsonMap createdPack = request.toMap();

        // If getNetworkTypeName throws DataException, this Constants default stays. A match with
        // the first value adds one fixed entry and omits the name. Otherwise the name goes under
        // one of two keys, and the fallback key also adds a fixed entry.
        String networkInfo = Constants.get("");
        try {
            networkInfo = DeviceInfo.getNetworkTypeName(context);
        } catch (DataException e) {
            //do nothing
        }
        if (Constants.get("").equals(networkInfo)) {
            createdPack.put(Constants.get(""), Constants.get(""));
        } else {
            String networkKey;
            if (Constants.get("").equals(networkInfo)) {
                networkKey = Constants.get("");
            } else {
                networkKey = Constants.get("");
                createdPack.put(Constants.get(""), Constants.get(""));
            }
            createdPack.put(networkKey, networkInfo);
        }

        SendManager.getInstance(context).enqueuePack(Constants.get(""), createdPack);
        return TaskResult.SUCCESS;
    }

}
