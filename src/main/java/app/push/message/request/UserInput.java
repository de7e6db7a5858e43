/*
 * Defines a USER_INPUT request with no payload. Its Factory ignores the JSON map and returns a new
 * instance.
 */
package app.push.message.request;

import app.notify.JsonMap;

public class UserInput extends Request {

    @Override
    public RequestType getType() {
        return RequestType.USER_INPUT;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            return new UserInput();
        }
    }

}
