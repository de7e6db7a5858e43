package app.push.message2;

import app.notify.IdGenerator;
import app.notify.JsonMap;

import com.seldanix.sdk.Constants;

/**
 * The upstream message that carries collected data, keyed by collection type.
 */
public class RefactoredUpstreamMessage {

    public static class RefactoredUpstreamParser {
        /**
         * Marks the map as a refactored upstream message with a new message id.
         */
        public JsonMap writeTo(JsonMap map) {
            map.put(Constants.a(""), String.valueOf(PushMessage.MessageType.REFACTORED_UPSTREAM.getCode()));
            map.put(Constants.a(""), IdGenerator.generate(15));
            return map;
        }
    }
}
