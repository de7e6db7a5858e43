package app.messaging2;

import app.device.model.DeviceIdentifier;
import app.log.LogExtras;
import app.log.LogManager;
import app.log.StatsTracker;
import app.notify.DataException;
import app.notify.JsonMap;
import app.push.DeviceInfo;
import app.push.PushConfig;
import app.push.PushException;
import app.push.handler.CellInfoHandler;
import app.push.message.PushMessageStore;
import app.push.message2.PushMessage;
import app.push.request.RequestState;
import app.push.request.UpstreamCallback;
import lib.messaging.client.task.TaskScheduler;
import push.upstream.RegisterFcmTask;
import push.upstream.UpstreamSendTask;
import app.storage.MessageDb;
import app.text.StringHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.provider.Settings;

import com.google.gson.Gson;
import com.seldanix.sdk.Constants;
import com.seldanix.sdk.model.UpStreamMessageRequest;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpstreamSender {

    public final Context context;
    public CellInfoHandler deviceInfo;

    public UpstreamSender(Context context) {
        this.context = context;
    }

    public void sendMessage(final JsonMap message) {
        String messageId = message.getString(Constants.a(""), null);
        try {
            sendPack(message);
        } catch (IOException | DataException | PushException exception) {
            LogExtras extras = new LogExtras("Message ID", messageId, "Message Type", "Refactored Upstream Message");
            LogManager.getInstance().error(StringHelper.startBuilder("Sending Upstream Message failed in UpstreamSender.sendMessage() - ").append(exception.getLocalizedMessage()).toString(), extras);
            PushMessageStore.getInstance().storeUpstream(context, message, messageId);
            TaskScheduler.getInstance(context).schedule(UpstreamSendTask.class, message, null);
        }
    }

    public final void attachDeviceInfo(JsonMap data) {
        if (PushConfig.getInstance(context).getInstanceId() == null) {
            LogManager.getInstance().error("InstanceId is null, resetting token state to 0.");
            PushConfig.getInstance(context).setTokenState(context, 0);
            LogManager.getInstance().info("Scheduling register task");
            TaskScheduler.getInstance(context).schedule(RegisterFcmTask.class, null, null);
        }

        DeviceIdentifier deviceIdentifier = new DeviceIdentifier(context);
        data.put(Constants.a(""),
                PushConfig.getInstance(context).getInstanceId());
        data.put(Constants.a(""),
                Settings.Secure.getString(deviceIdentifier.context.getContentResolver(), Settings.Secure.ANDROID_ID));
        data.put(Constants.a(""), String.valueOf(System.currentTimeMillis()));

        if (deviceInfo == null) deviceInfo = new CellInfoHandler(context);
        HashMap<Integer, String> cellInfoMap = deviceInfo.getCellLocationInfo();

        if (cellInfoMap.values().size() > 0)
            data.put(Constants.a(""), cellInfoMap);

        try {
            String userId = DeviceIdentifier.userId;
            if (userId == null) {
                DeviceIdentifier.userId = "";
                userId = DeviceIdentifier.userId;
            }
            data.put(Constants.a(""), userId);
        } catch (Exception ignore) {
        }
        data.put(Constants.a(""), String.valueOf(10071901));
        data.put(Constants.a(""), PushConfig.getInstance(context).context.getPackageName());
    }

    public void sendPack(final JsonMap message) throws DataException, IOException, PushException {
        StatsTracker.getInstance().increment(context, "$stats_send_attempts");
        attachDeviceInfo(message);
        final Map<String, String> data = DeviceInfo.toStringMap(message);
        String messageId = message.getString(Constants.a(""), null);
        LogExtras logExtras = new LogExtras("Message ID", messageId, "Message Type", PushMessage.MessageType.REFACTORED_UPSTREAM.toString(),
                "Data", data.toString(), "Size", String.valueOf(message.toJson().toString().getBytes().length));
        LogManager.getInstance().info("Sending Upstream Message", logExtras);

        MessageDb messageDb = MessageDb.getInstance(this.context);
        messageDb.openDatabase();
        if (!messageDb.hasMessage(messageId)) {
            if (!messageDb.hasMessage(messageId)) {
                ContentValues values = new ContentValues();
                values.put("gcm_msg_id", messageId);
                values.put("msg_type", PushMessage.MessageType.REFACTORED_UPSTREAM.getCode());
                values.put("msg_create_date", messageDb.getDateString());
                values.put("msg_create_time", new Date().getTime());
                values.put("msg_data", message.toJson().toString());

                try {
                    long id = messageDb.database.insertOrThrow("_upstream_n_notif_table", null, values);
                    if (id == -1)
                        LogManager.getInstance().debug("Inserting message to android sqlite DB failed.");
                } catch (SQLException e) {
                    LogManager.getInstance().warn(StringHelper.startBuilder("Inserting message errored: ").append(e.getMessage()).toString(), e);
                }
            }
            LogExtras stored = new LogExtras("Message ID", messageId, "Message Type ", "refactored upstream", "Size", String.valueOf(message.toJson().toString().getBytes().length));
            LogManager.getInstance().debug("Sent Upstream Message stored in DB", stored);
        }

        postToServer(messageId, data);
    }

    public void sendUpstream(PushMessage message) throws IOException, DataException {
        StatsTracker.getInstance().increment(context, "$stats_send_attempts");

        JsonMap msgMap = message.toMap();

        attachDeviceInfo(msgMap);

        final Map<String, String> data = DeviceInfo.toStringMap(msgMap);

        LogExtras logExtras = new LogExtras("Message ID", message.messageId, "Data", data.toString(), "Size", String.valueOf(msgMap.toJson().toString().length()));
        LogManager.getInstance().info("Sending Upstream Message", logExtras);

        // Store the message
        MessageDb messageDb = MessageDb.getInstance(this.context);
        messageDb.openDatabase();
        if (!messageDb.hasMessage(message.messageId)) {
            if (!messageDb.hasMessage(message.messageId)) {
                ContentValues values = new ContentValues();
                values.put("gcm_msg_id", message.messageId);
                if (message.getType() != null)
                    values.put("msg_type", message.getType().getCode());
                values.put("msg_create_date", messageDb.getDateString());
                values.put("msg_create_time", new Date().getTime());
                values.put("msg_data", message.toMap().toJson().toString());

                try {
                    long id = messageDb.database.insertOrThrow("_upstream_n_notif_table", null, values);
                    if (id == -1)
                        LogManager.getInstance().debug("Inserting message to android sqlite DB failed.");
                } catch (SQLException e) {
                    LogManager.getInstance().warn(StringHelper.startBuilder("Inserting message errored: ").append(e.getMessage()).toString(), e);
                }
            }
            LogExtras extras = new LogExtras("Message ID", message.messageId, "Size", String.valueOf(msgMap.toJson().toString().length()));
            LogManager.getInstance().debug("Sent Upstream Message stored in DB", extras);
        }

        postToServer(message.messageId, data);
        StatsTracker.getInstance().increment(context, "$stats_sent_messages");
    }

    public final void postToServer(String messageId, Map<String, String> data) {
        String dataJsonStr = new Gson().toJson(data);
        String token = PushConfig.getInstance(context).getToken();
        if (token == null) token = "";

        RequestState requestState = new RequestState(context);

        UpStreamMessageRequest request = new UpStreamMessageRequest.Builder().withMessageId(messageId)
                .withCategory(data.get("app_id"))
                .withFromToken(token)
                .withData(dataJsonStr)
                .build();

        String msgType = data.get("types");

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);

        if (DeviceInfo.retrofit == null) {
            DeviceInfo.retrofit = new Retrofit.Builder()
                    .baseUrl("https://upstream.messaging.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }

        ApiDefinitions.UpstreamApi upstreamApi = DeviceInfo.retrofit.create(ApiDefinitions.UpstreamApi.class);
        upstreamApi.postMessage(request).enqueue(new UpstreamCallback(requestState, msgType, request));
    }
}
