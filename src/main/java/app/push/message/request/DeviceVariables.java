/*
 * Defines a VARIABLE_DEVICE_DATA request with no payload. Its Factory ignores the JSON map and
 * returns a new empty instance.
 */
package app.push.message.request;

import app.notify.JsonMap;

public class DeviceVariables extends Request {

    @Override
    public RequestType getType() {
        return RequestType.VARIABLE_DEVICE_DATA;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            return new DeviceVariables();
        }
    }

}
