package app.device.model;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device and, once the app sets it, its user.
 */
public class DeviceIdentifier {
    public static String userId;

    public Context context;

    public DeviceIdentifier(Context context) {
        this.context = context;
    }

    /**
     * The device's Android id.
     */
    public String getUniqueId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
