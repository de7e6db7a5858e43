package app.push;

import app.log.LogLevel;
import app.log.LogManager;
import app.notify.DataException;
import app.storage.KeyValueStore;
import app.text.StringHelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.FirebaseOptions;

public class PushConfig {
    public static volatile PushConfig instance = null;
    public Context context;
    public static LogLevel logLevel;

    /**
     * Constructs a new PushConfig.
     *
     * @noinspection NullPointerException
     */
    public PushConfig(final Context context) throws NullPointerException {
        this.context = context;
    }

    /**
     * Retrieve the singleton instance.
     *
     * @param context a context; its application context is kept.
     * @return The PushConfig singleton.
     */
    public static PushConfig getInstance(Context context) {
        //Double-check locking.
        if (instance == null) {
            synchronized (PushConfig.class) {
                if (instance == null) {
                    instance = new PushConfig(context);
                }
            }
        }
        // set application context, in case we had previously been set with an earlier
        // context.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Helper method to get the package name.
     *
     * @return The name of the package the process is running in.
     */
    public String getPackageName() {
        return context.getPackageName();
    }


    /**
     * Helper method to get the log level set in the application's manifest meta-data. If the value
     * is not known, the last level read is returned; if the package can't be found, returns null
     *
     * @return LogLevel
     */
    public LogLevel getLogLevel() {
        final ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        final String debugTag = appInfo.metaData == null ? "" : appInfo.metaData.getString("seldanix_log_level", "").toLowerCase();
        if ("debug".equals(debugTag)) {
            logLevel = LogLevel.DEBUG;
        } else if ("info".equals(debugTag)) {
            logLevel = LogLevel.INFO;
        } else if ("warning".equals(debugTag)) {
            logLevel = LogLevel.WARN;
        } else if ("error".equals(debugTag)) {
            logLevel = LogLevel.ERROR;
        } else if ("fatal".equals(debugTag)) {
            logLevel = LogLevel.FATAL;
        }
        return logLevel;
    }

    public boolean isTokenRegistered() {
        return getTokenState() == 2;
    }

    public String fetchSenderId(final Context context) {
        final FirebaseOptions firebaseOptions = FirebaseOptions.fromResource(context);
        final String senderId = firebaseOptions.getGcmSenderId();
        LogManager.getInstance().debug("senderId successfully retrieved from manifest and sharedPref");
        return senderId;
    }


    public static void storeSenderId() throws DataException {

        final Context context = instance.context;
        final String token;
        final String senderId;
        try {
            final Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).
                            metaData;
            token = metaData == null ? null : metaData.getString("com.seldanix.sdk.token");
        } catch (PackageManager.NameNotFoundException e) {
            throw new DataException(StringHelper.startBuilder("packageName ").append(context.getPackageName()).append(" can not be found").toString());
        }
        if (token == null) {
            throw new DataException("provided token is null");
        }
        if (token.isEmpty()) {
            throw new DataException("provided token is empty");
        }

        senderId = getSenderNumberFromToken(token);
        if (senderId == null) {
            throw new DataException("provided senderId is null");
        }
        if (senderId.isEmpty()) {
            throw new DataException("provided senderId is empty");
        }
        final String cleanString = senderId.replaceAll("", "");
        try {
            Long.parseLong(cleanString);
        } catch (final NumberFormatException e) {
            throw new DataException("provided senderId is not a valid integer");
        }

        KeyValueStore.getInstance(instance.context).preferences.edit().putString("$sender_id", cleanString).apply();

    }

    private static String getSenderNumberFromToken(String token) throws DataException {
        try {
            if (token.contains("_")) {
                String[] splitToken = token.split("_");
                return splitToken[1];
            }
            return null;
        } catch (Exception e) {
            throw new DataException(StringHelper.startBuilder("provided token problem - bad token - ").append(e.getLocalizedMessage()).toString());
        }


    }

    public String getInstanceId() {
        return KeyValueStore.getInstance(context).preferences.getString("$instance_id", null);
    }

    public String getToken() {
        return KeyValueStore.getInstance(context).preferences.getString("$token", null);
    }

    public int getTokenState() {
        return KeyValueStore.getInstance(context).preferences.getInt("$token_state", 0);
    }

    public void setToken(final String token) {
        KeyValueStore.getInstance(context).preferences.edit().putString("$token", token).apply();
    }

    public void setTokenState(final Context context, final int state) {
        KeyValueStore.getInstance(context).preferences.edit().putInt("$token_state", state).apply();
    }

}
