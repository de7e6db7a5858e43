package app.push.message2;

import app.notify.JsonMap;

import com.seldanix.sdk.Constants;

/**
 * Registers the device's token and details with the server.
 */
public class RegisterMessage extends PushMessage {
    public String registrationId;
    public String deviceModel;
    public String appVersion;
    public String osVersion;
    public String locale;
    public String timezone;
    public String carrier;
    public String networkType;
    public int platform;
    public int batteryLevel;

    @Override
    public MessageType getType() {
        return MessageType.REGISTER;
    }

    @Override
    public JsonMap toMap() {
        JsonMap map = super.toMap();
        map.put(Constants.a(""), registrationId);
        map.put(Constants.a(""), deviceModel);
        map.put(Constants.a(""), appVersion);
        map.put(Constants.a(""), osVersion);
        map.put(Constants.a(""), locale);
        map.put(Constants.a(""), timezone);
        map.put(Constants.a(""), carrier);
        map.put(Constants.a(""), networkType);
        map.put(Constants.a(""), platform);
        map.put(Constants.a(""), batteryLevel);
        return map;
    }
}
