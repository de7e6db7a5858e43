/*
 * Process-wide wrapper over one private SharedPreferences file, with typed getters and setters;
 * JsonMap values are stored as JSON strings.
 */
package app.storage;

import app.notify.JsonMap;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldanix.sdk.util.InvalidJsonException;

public class KeyValueStore {


    public static volatile KeyValueStore instance;

    public SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("com.seldanix.sdk.keystore", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lazy singleton; only the first caller's context is used to open the
     * preferences file.
     */
    public static KeyValueStore getInstance(Context context) {
        if (instance == null) {
            synchronized (KeyValueStore.class) {
                if (instance == null) {
                    instance = new KeyValueStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only getLong and putLong synchronize on the instance; the other accessors do not.
     */
    public synchronized long getLong(String field, long def) {
        return preferences.getLong(field, def);
    }

    /**
     * All setters use apply, so the new value is visible in memory at once while the disk write
     * happens asynchronously.
     */
    public void putJsonObject(String field, JsonMap object) {
        preferences.edit().putString(field, object.toJsonObject().toString()).apply();
    }

    /**
     * A missing key yields def, but stored text that fails to parse yields null rather than def.
     */
    public JsonMap getJsonObject(String field, JsonMap def) {
        final String json = preferences.getString(field, null);
        if (json == null)
            return def;
        try {
            return JsonMap.fromJsonString(json);
        } catch (InvalidJsonException e) {
            return null;
        }
    }

    public void putString(String field, String value) {
        preferences.edit().putString(field, value).apply();
    }

    public void putInt(String field, int value) {
        preferences.edit().putInt(field, value).apply();
    }

    public void putBoolean(String field, boolean value) {
        preferences.edit().putBoolean(field, value).apply();
    }

    public synchronized void putLong(String field, long time) {
        preferences.edit().putLong(field, time).apply();
    }

    public void remove(String field) {
        preferences.edit().remove(field).apply();
    }

}
