/*
 * Defines a SYNC_APPS request with no payload. Its Factory ignores the JSON map and returns a new
 * instance.
 */
package app.push.message.request;

import app.notify.JsonMap;

public class SyncApps extends Request {

    @Override
    public RequestType getType() {
        return RequestType.SYNC_APPS;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            return new SyncApps();
        }
    }

}
