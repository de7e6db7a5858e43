/*
 * Defines a SEND_PUSH_NOTIF_RECEIVERS request with no payload. Its Factory ignores the JSON map
 * and returns a new instance.
 */
package app.push.message.request;

import app.notify.JsonMap;

public class SendPushReceivers extends Request {

    @Override
    public RequestType getType() {
        return RequestType.SEND_PUSH_NOTIF_RECEIVERS;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            return new SendPushReceivers();
        }
    }

}
