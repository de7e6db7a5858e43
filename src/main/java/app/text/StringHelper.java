package app.text;

import app.storage.KeyValueStore;

import android.content.Context;

import com.seldanix.sdk.Constants;

public class StringHelper {
    public static KeyValueStore submitEvent(final String key, final KeyValueStore keyValueStore, final long eventId, final Context context) {
        keyValueStore.putLong(Constants.a(key), eventId);
        return KeyValueStore.getInstance(context);
    }

    public static StringBuilder startBuilder(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append(s);
        return sb;
    }
}
