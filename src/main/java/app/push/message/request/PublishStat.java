/*
 * Defines a NOTIF_PUBLISH_STAT request with no payload. Its Factory ignores the JSON map and
 * returns a new instance.
 */
package app.push.message.request;

import app.notify.JsonMap;

public class PublishStat extends Request{

    @Override
    public RequestType getType() {
        return RequestType.NOTIF_PUBLISH_STAT;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap json) {
            return new PublishStat();
        }
    }
}
