package app.messaging2;

import android.content.Context;

import app.event.EventHandler;
import lib.messaging.client.task.TaskScheduler;
import app.job.settings.JobOptions;
import push.upstream.FlushDbTask;
import push.upstream.UpstreamSendTask;
import app.log.LogExtras;
import app.log.LogManager;
import app.log.StatsTracker;
import app.notify.IdGenerator;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.DownstreamMessage;
import app.push.message.PushMessageStore;
import app.push.message.request.Request;
import app.push.message.request.RequestParser;
import app.push.message2.DeliveryMessage;
import app.push.message2.MessageParser;
import app.push.message2.PushMessage;
import app.storage.KeyValueStore;
import app.storage.MessageDb;
import app.task.TaskManager;
import app.task.TaskType;

import com.seldanix.sdk.Constants;
import com.seldanix.sdk.util.InvalidJsonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class UpstreamMessenger {
    public Context context;

    public UpstreamMessenger(Context context) {
        this.context = context;
    }

    public static String messageKeys[] = {Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), Constants.a(""), Constants.a(""),
            Constants.a(""), Constants.a(""), ""};

    public static boolean isNotificationType(String key) {
        if (key == null) {
            return false;
        }
        int type = -1;
        try {
            type = Integer.parseInt(key.replace("", ""));
        } catch (Exception e) { /* Ignore */}
        return (Constants.a("").equals(key) || Constants.a("").equals(key) ||
                (Constants.a("").equals(key)) ||
                        type == Request.RequestType.NOTIFICATION.code);
    }

    public void onMessageReceived(String from, Map<String, String> data) {

        JsonMap payload = new JsonMap();
        for (String key : data.keySet()) {
            String value = String.valueOf(data.get(key));
            try {
                if (value.trim().startsWith("{") && value.trim().endsWith("}")) {
                    payload.put(key, JsonMap.fromJsonString(value));
                } else if (value.trim().startsWith("[") && value.trim().endsWith("]")) {
                    payload.put(key, JsonList.fromJsonString(value));
                } else {
                    payload.put(key, value);
                }
            } catch (InvalidJsonException j) {
                payload.put(key, value);
            }
        }
        LogManager.getInstance().debug("Message Received from GCM.", new LogExtras(
                "Message", payload.toJsonObject().toString()));


        JsonMap sendMeta = payload.getJsonMap(Constants.a(""), null/*default*/);
        if (sendMeta != null) {
            LogManager.getInstance().debug("Send schedule command received dict:" + sendMeta);
            if (sendMeta.getBoolean(Constants.a(""), false)) {
                // Flush requested
                LogManager.getInstance().debug("FlushDB task is running...");
                SendManager flusher = SendManager.getInstance(context);
                flusher.flushAll(true);
            } else {
                // Otherwise schedule the flush task with the given period
                long interval;
                try {
                    // Fall back to an int value when the long lookup fails
                    interval = sendMeta.getLong(Constants.a(""), 0);
                } catch (Exception e) {
                    interval = sendMeta.getInt(Constants.a(""), 0);
                }
                if (interval >= 60 * 1000) { // 60k = 1 min
                    TaskScheduler.getInstance(context).schedule(
                            FlushDbTask.class,
                            null,
                            new JobOptions.Builder()
                                    .setPeriodMs(interval)
                                    .options);
                }
            }
        }

        String msgId = payload.getString(Constants.a(""), null);

        boolean proceed = true;
        for (int keyIdx = 0; keyIdx < messageKeys.length; keyIdx++) {
            JsonMap jsonMap = payload.getJsonMap(messageKeys[keyIdx], null/*default*/);
            int type = Integer.parseInt(messageKeys[keyIdx].substring(1));
            if (jsonMap != null) {
                if (messageKeys[keyIdx].equals(Constants.a("")) && !jsonMap.isEmpty()) {
                    // A non-empty map under this key skips processing of the outer payload
                    proceed = false;
                }
                payload.remove(messageKeys[keyIdx]);
                if (handleResponse(jsonMap, msgId, type)) {
                    StatsTracker.getInstance().increment(context, "$stats_recv_response");
                } else {
                    dispatchMessage(msgId, jsonMap, messageKeys[keyIdx]);
                }
            }
        }

        if (proceed) {
            // Process the outer payload as a message of its own
            String typeKey = payload.getString(Constants.a(""), null);
            if (typeKey == null) {
                StatsTracker.getInstance().increment(context, "$stats_bad_recv_messages");
            } else {
                dispatchMessage(msgId, payload, typeKey);
            }
        }
    }

    /**
     * Tags the map with the message ID and type and, if it is a response,
     * schedules a {@link ResponseTask} for it.
     *
     * @param response
     * @param msgId
     * @return whether the map was a response
     */
    public final boolean handleResponse(JsonMap response, String msgId, int type) {

        response.put(Constants.a(""), msgId);
        response.put(Constants.a(""), String.valueOf(type));

        boolean isResponse = response.getString(Constants.a(""), null) != null;
        if (isResponse) {
            DownstreamMessage downstreamMessage = new DownstreamMessage();
            downstreamMessage.messageId = response.getString(Constants.a(""), null);

            String status = response.getString(Constants.a(""), null);
            if (status == null) {
                status = String.valueOf(-1);
                LogManager.getInstance().error(null, "Missing status in response", new LogExtras("Message ID", downstreamMessage.messageId));
            }

            try {
                int statusNumber = Integer.parseInt(status);
                downstreamMessage.setStatus(statusNumber);
            } catch (NumberFormatException e) {
                LogManager.getInstance().error(null, "Invalid status in response", new LogExtras("Status", status, "Message ID", downstreamMessage.messageId));
                downstreamMessage.setStatus(-2); // invalid code
            }

            PushMessage.MessageType messageType;

            try {
                int pid = Integer.parseInt(response.getString(Constants.a(""), null));
                PushMessage.MessageType tempType = PushMessage.MessageType.fromCode(pid);

                if (tempType != null) {
                    downstreamMessage.upstreamType = tempType;
                    messageType = tempType;
                } else {
                    messageType = null;
                    // unknown type
                    LogManager.getInstance().warn(null, "Response received for invalid message type", new LogExtras("Message Type", response.getString(Constants.a(""), null)));
                }
            } catch (NumberFormatException e) {
                // unknown type
                LogManager.getInstance().warn(null, "Invalid Message Type for Response message: %s", response.getString(Constants.a(""), null));
                messageType = null;
            }

            if (messageType != null) {
                TaskScheduler.getInstance(context).schedule(new ResponseTask(this, downstreamMessage));
                LogManager.getInstance().info("Message Response Received", new LogExtras("Data", response.toString(), "Message Type", downstreamMessage.upstreamType.toString()));
            }
        }
        return isResponse;
    }

    public void onMessageDeleted() {
        LogManager.getInstance().error("message deleted from gcm.send");
        StatsTracker.getInstance().increment(context, "$stats_deleted_messages");
    }

    public void onMessageAcked(String msgId) {
        LogManager.getInstance().info("Upstream Message Sent", new LogExtras("Message ID", msgId));
        int affected = MessageDb.getInstance(context).deleteMessage(msgId);
        if (affected != 1) {
            LogManager.getInstance().warn("Removing sent upstream message with msgId=" + msgId + " from DB affected " + affected + " row instead of expected 1 row.");
        }
        StatsTracker.getInstance().increment(context, "$stats_acked_messages");
    }

    public void onSendError(String msgId, String error) {
        StatsTracker.getInstance().increment(context, "$stats_sent_errors");
        if (error.contains("SERVICE_NOT_AVAILABLE") || error.contains("TooManyMessages")) {
            JsonMap msgData = MessageDb.getInstance(context).findMessage(msgId);
            if (msgData == null) {
                return;
            }

            // Reschedule under a new message ID and drop the old entry
            String newMessageId = rescheduleMessage(msgData, context);
            MessageDb.getInstance(context).deleteMessage(msgId);

            LogManager.getInstance().debug("Failed upstream message dropped from DB and message rescheduled to be sent in 15 mins",
                    new LogExtras("Failed Message ID= ", msgId, "New Message ID= ", newMessageId, "Message Data=", msgData.toJsonObject().toString()));
        }

        if (error.contains("MessageTooBig")) {
            JsonMap msgData = MessageDb.getInstance(context).findMessage(msgId);
            if (msgData == null) {
                return;
            }

            // Drop the stored message
            MessageDb.getInstance(context).deleteMessage(msgId);

            // Split the message: the largest message key goes alone, the rest together
            Object[] msgTypes = msgData.keySet().toArray();
            ArrayList<String> type = new ArrayList<String>();
            ArrayList<String> messageList = new ArrayList<String>(Arrays.asList(messageKeys));
            for (Object obj : msgTypes) {
                String strType = (String) obj;
                if (messageList.contains(strType)) {
                    type.add(strType);
                }
            }
            if (type.size() < 2) {
                //Message contains only one type and it's too big
                LogManager.getInstance().error("MessageTooBig contains only one key and can not split it.", new LogExtras("type", type.size() > 0 ? type.get(0) : "is empty"));
            } else {
                int largestLength = 0;
                String largestKey = "";
                for (String key : type) {
                    int length = msgData.getJsonList(key, null).toJsonArray().toString().length();
                    if (length > largestLength) {
                        largestLength = length;
                        largestKey = key;
                    }
                }

                JsonMap largestPart = new JsonMap();
                largestPart.put(largestKey, msgData.getJsonList(largestKey, null));
                rescheduleMessage(largestPart, context);

                JsonMap restPart = new JsonMap();
                for (String key : type) {
                    if (!key.equals(largestKey) && messageList.contains(key)) {
                        restPart.put(key, msgData.getJsonList(key, null));
                    }
                }
                rescheduleMessage(restPart, context);
            }
        } else {
            JsonMap msgData = MessageDb.getInstance(context).findMessage(msgId);
            if (msgData == null) {
                return;
            }

            // Reschedule under a new message ID and drop the old entry
            String newMessageId = rescheduleMessage(msgData, context);
            MessageDb.getInstance(context).deleteMessage(msgId);

            LogManager.getInstance().error("Failed upstream message dropped from DB and message rescheduled to be sent in 15 mins",
                    new LogExtras("Failed Message ID= ", msgId, "New Message ID= ", newMessageId, "Message Data=", msgData.toJsonObject().toString()));
        }
    }

    public void dispatchMessage(String msgId, JsonMap data, String type) {

        boolean isNotification = isNotificationType(type);

        Request.RequestType requestType = null;

        try {
            requestType = Request.RequestType.fromCode(Integer.parseInt(type.replace("", "")));
        } catch (Exception e) { /* Ignore */}

        if (requestType == null) {
            LogManager.getInstance().warn("Unsupported Message Received from GCM.", new LogExtras("msg", data.toString(), "Message Type", type));
            StatsTracker.getInstance().increment(context, "$stats_bad_recv_messages");
            return;
        }

        RequestParser parser = requestType.parser;

        // A notification carrying the matching marker is stored and counted as a duplicate
        boolean isDuplicateMessage = false;
        if (isNotification) {
            String prev_notificationId = data.getString(Constants.a(""), "");
            if (!prev_notificationId.isEmpty()) {
                if (prev_notificationId.equals(Constants.a(""))) {
                    data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
                    data.put(Constants.a(""), type.replace("", ""));
                    KeyValueStore.getInstance(context).putJsonObject(Constants.a(""), data);
                    isDuplicateMessage = true;
                }
            }
        }

        // remove old key from shared preference
        if (isNotification) {
            String prev_notificationId = data.getString(Constants.a(""), "");
            if (!prev_notificationId.isEmpty()) {
                KeyValueStore.getInstance(context).remove(Constants.a(""));
            } else {
                int prev_type = data.getInt(Constants.a(""), -1);
                if (prev_type > 0) {
                    data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));
                    data.put(Constants.a(""), type.replace("", ""));
                    KeyValueStore.getInstance(context).putJsonObject(Constants.a(""), data);
                }
            }
        }

        // build delivery message
        Request message = parser.parse(data);
        message.messageId = msgId;

        // Notifications default to true, other types to false
        boolean async_msg;
        if (isNotification) {
            async_msg = data.getBoolean(Constants.a(""), true);
        } else {
            async_msg = data.getBoolean(Constants.a(""), false);
        }

        String send = data.getString(Constants.a(""), "");

        if (isNotification) {
            SendManager.getInstance(context).setImmediate(Constants.a(""), async_msg);
        } else {
            SendManager.getInstance(context).setImmediate(type, async_msg);
        }

        if (message.silent) {
            // Build a delivery message for this ID and enqueue it
            MessageParser deliveryParser = new DeliveryMessage.DeliveryParser();
            DeliveryMessage deliveryMessage = new DeliveryMessage();
            deliveryParser.init(deliveryMessage);
            deliveryMessage.messageId = message.messageId;
            SendManager.getInstance(context).enqueuePack(Constants.a(""), deliveryMessage.toMap());
        }

        String collectKey = Constants.a("");
        TaskType taskType = null;
        for (TaskType t : TaskType.values()) {
            if (t.key.equals(type)) {
                taskType = t;
                break;
            }
        }

        if (taskType != null && collectKey.equals(send)) {
            long interval = -1;
            try {
                // Fall back to an int value when the long lookup fails
                interval = data.getLong(collectKey, 0);
            } catch (Exception e) {
                interval = data.getInt(collectKey, 0);
            }

            KeyValueStore.getInstance(context).putLong("collection_period_" + taskType, interval);
            if (interval >= 60 * 1000) { // 60k = 1 min
                TaskManager.getInstance().schedule(context, taskType, interval);
            } else if (interval == -1) {
                TaskManager.getInstance().cancel(context, taskType);
            }
        }

        if(taskType == null || Constants.a("").equals(send)) {
            StatsTracker.getInstance().increment(context, "$stats_recv_messages");

            long lastupdateTime = KeyValueStore.getInstance(context).getLong(Constants.a(""), -1);
            boolean expired = lastupdateTime == -1 || new Date().getTime() - lastupdateTime > 60 * 1000;

            // Within 60 secs of the stored time every message is handled, otherwise only non-duplicates
            if (!expired || !isDuplicateMessage) {
                EventHandler handler = requestType.handlerFactory.createHandler(context);
                TaskScheduler.getInstance(context).schedule(new DeliveryTask(this, handler, message));
            }
        }
    }

    public static String rescheduleMessage(JsonMap msgData, Context context) {
        String newMessageId = IdGenerator.generate(15);
        msgData.put(Constants.a(""), newMessageId);
        PushMessageStore.getInstance().storeUpstream(context, msgData, newMessageId);
        long flex = 16 * 60 * 1000; // 16 mins
        long backoff = 1 * 60; // 1 min, in seconds
        TaskScheduler.getInstance(context).schedule(UpstreamSendTask.class, msgData, new JobOptions.Builder().setFlexMs(flex).setBackoffSeconds(backoff).options);
        return newMessageId;
    }


}
