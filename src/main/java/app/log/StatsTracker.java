package app.log;

import android.content.Context;

import app.storage.KeyValueStore;

/**
 * Counts the SDK's messaging events, one count per key in the key-value store.
 */
public class StatsTracker {

    public static final StatsTracker instance = new StatsTracker();

    public static StatsTracker getInstance() {
        return instance;
    }

    public synchronized void increment(Context context, String key) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putInt(key, store.preferences.getInt(key, 0) + 1);
    }
}
