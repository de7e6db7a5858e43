package app.push.message.request;

import app.event.HandlerFactory;
import app.notify.JsonMap;
import app.push.handler.ConfigHandler;
import app.push.handler.DeviceInfoHandler;
import app.push.handler.NoOpHandler;
import app.push.handler.NotificationHandler;
import app.push.handler.SentryHandler;
import app.push.handler.TopicHandler;

import com.seldanix.sdk.Constants;

/**
 * A downstream request. Its {@link RequestType} names the parser that builds it and the handler
 * that runs it.
 */
public abstract class Request {
    public String messageId;
    public boolean silent;

    public abstract RequestType getType();

    /**
     * Base map holding the message id and type code. The code is written as a string, e.g.
     * NOTIFICATION as "1".
     */
    public JsonMap toMap() {
        JsonMap map = new JsonMap();
        map.put(Constants.a(""), messageId);
        map.put(Constants.a(""), String.valueOf(getType().code));
        return map;
    }

    /**
     * Codes must be unique, as fromCode returns the first match. Each parser instance is shared by
     * all messages of its type.
     */
    public enum RequestType {
        /**
         * Each handler factory builds a new handler; types with nothing to do on the device use
         * NoOpHandler.
         */
        NOTIFICATION(1, new NotificationRequest.NotificationFactory(), NotificationHandler::new),
        CONFIG_USER_SENTRY(2, new ConfigUserSentry.Factory(), SentryHandler::new),
        CONNECTIVITY_INFO(3, new ConnectivityInfo.Factory(), NoOpHandler::new),
        VARIABLE_DEVICE_DATA(4, new DeviceVariables.Factory(), NoOpHandler::new),
        NOTIF_PUBLISH_STAT(5, new PublishStat.Factory(), NoOpHandler::new),
        SEND_PUSH_NOTIF_RECEIVERS(6, new SendPushReceivers.Factory(), DeviceInfoHandler::new),
        UPDATE_SUBSCRIPTIONS(7, new SubscriptionUpdate.Factory(), TopicHandler::new),
        SYNC_APPS(8, new SyncApps.Factory(), NoOpHandler::new),
        UPDATE_CONFIG(9, new UpdateConfig.Factory(), ConfigHandler::new),
        USER_INPUT(10, new UserInput.Factory(), NoOpHandler::new),
        WEBVIEW_NOT_SHOW_NOTIFICATION(11, new WebViewMessage.Factory(), NoOpHandler::new);

        public final int code;
        public final RequestParser parser;
        public final HandlerFactory handlerFactory;

        RequestType(int code, RequestParser parser, HandlerFactory handlerFactory) {
            this.code = code;
            this.parser = parser;
            this.handlerFactory = handlerFactory;
        }

        /**
         * Returns null for a code no type uses, e.g. 0 or 12, so callers must check.
         */
        public static RequestType fromCode(int code) {
            for (RequestType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
