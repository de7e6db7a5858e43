package app.push.message2;

import app.event.CallbackFactory;
import app.notify.JsonMap;
import app.push.handler.RegistrationHandler;

import com.seldanix.sdk.Constants;

/**
 * An upstream message: its id and type go into the map that is sent.
 */
public abstract class PushMessage {
    public String messageId;

    public abstract MessageType getType();

    public JsonMap toMap() {
        JsonMap map = new JsonMap();
        // A null type leaves the type entry out rather than failing. The code is written as a
        // string, e.g. REGISTER as "1".
        if (getType() != null) {
            map.put(Constants.a(""), String.valueOf(getType().getCode()));
        }
        map.put(Constants.a(""), messageId);
        return map;
    }

    /**
     * Codes must differ; fromCode returns the first match, or null when none matches.
     */
    public enum MessageType {
        REGISTER(1, RegistrationHandler::new),
        /**
         * No callback is made for responses to this type.
         */
        REFACTORED_UPSTREAM(2, null);

        public final int code;
        /** Creates the callback for the server's response to this type; null when none is needed. */
        public final CallbackFactory callbackFactory;

        MessageType(int code, CallbackFactory callbackFactory) {
            this.code = code;
            this.callbackFactory = callbackFactory;
        }

        public int getCode() {
            return code;
        }

        public static MessageType fromCode(int code) {
            for (MessageType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
