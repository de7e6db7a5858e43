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
    public String manufacturer;
    public String token;
    public String sdkVersion;
    public String networkType;
    public int appVersionCode;
    public int sdkVersionCode;

    @Override
    public MessageType getType() {
        return MessageType.REGISTER;
    }

    @Override
    public JsonMap toMap() {
        // Adds device details to the base map of type and id. The version codes go in as numbers,
        // the rest as strings, and unset fields become JSON null when serialized.
        JsonMap map = super.toMap();
        map.put(Constants.a(""), registrationId);
        map.put(Constants.a(""), deviceModel);
        map.put(Constants.a(""), appVersion);
        map.put(Constants.a(""), osVersion);
        map.put(Constants.a(""), manufacturer);
        map.put(Constants.a(""), token);
        map.put(Constants.a(""), sdkVersion);
        map.put(Constants.a(""), networkType);
        map.put(Constants.a(""), appVersionCode);
        map.put(Constants.a(""), sdkVersionCode);
        return map;
    }
}
