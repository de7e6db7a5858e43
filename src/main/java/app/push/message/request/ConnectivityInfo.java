/*
 * Parses a pushed JSON map into a ConnectivityInfo request that holds five switch states. Each
 * state is read from its own key and normalised to either an empty string or "off".
 */
package app.push.message.request;

import app.notify.JsonMap;
import com.seldanix.sdk.Constants;

public class ConnectivityInfo extends Request {

    // each switch is either "" or "off"
    public String firstState = "";
    public String secondState = "";
    public String thirdState = "";
    public String fourthState = "";
    public String fifthState = "";

    @Override
    public RequestType getType() {
        return RequestType.CONNECTIVITY_INFO;
    }

    public static class Factory extends RequestParser {

        @Override
        public Request parse(JsonMap map) {
            ConnectivityInfo info = new ConnectivityInfo();
            // Matching ignores case, so "OFF" or "Off" are stored as lowercase "off". Any other
            // value leaves the field at its initial empty string, the same result as a missing
            // key.
            String mode = map.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(mode)) {
                info.firstState = "";
            } else if ("off".equalsIgnoreCase(mode)) {
                info.firstState = "off";
            }
            String ap = map.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(ap)) {
                info.secondState = "";
            } else if ("off".equalsIgnoreCase(ap)) {
                info.secondState = "off";
            }
            String pi = map.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(pi)) {
                info.thirdState = "";
            } else if ("off".equalsIgnoreCase(pi)) {
                info.thirdState = "off";
            }
            // This fourth read fills fifthState, and the fifth read below fills fourthState, so
            // the fields are not filled in the order their keys are read.
            String at = map.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(at)) {
                info.fifthState = "";
            } else if ("off".equalsIgnoreCase(at)) {
                info.fifthState = "off";
            }
            String dh = map.getString(Constants.a(""), "");
            if ("".equalsIgnoreCase(dh)) {
                info.fourthState = "";
            } else if ("off".equalsIgnoreCase(dh)) {
                info.fourthState = "off";
            }
            return info;
        }
    }

}
