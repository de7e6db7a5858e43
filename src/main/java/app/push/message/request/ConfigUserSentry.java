/*
 * Turns a pushed JSON map into a ConfigUserSentry request that carries a DSN string and a sample
 * rate. The nested Factory reads both values and keeps the rate within 0 to 100.
 */
package app.push.message.request;

import app.log.LogManager;
import app.notify.JsonMap;
import com.seldanix.sdk.Constants;

public class ConfigUserSentry  extends  Request{

    public String dsn;
    public int sampleRate;

    @Override
    public RequestType getType() {
        return RequestType.CONFIG_USER_SENTRY;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            LogManager.getInstance().debug("");
            ConfigUserSentry userSentry = new ConfigUserSentry();
            userSentry.dsn = map.getString(Constants.a(""), "");
            userSentry.sampleRate = map.getInt(Constants.a(""), 100);
            // An out-of-range rate resets to 100 instead of to the nearest bound, so -5 and 250
            // both become 100. A missing key also gives 100.
            if ((userSentry.sampleRate > 100) || (userSentry.sampleRate < 0)) {
                userSentry.sampleRate = 100;
            }
            return userSentry;
        }
    }

}
