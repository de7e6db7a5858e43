/*
 * Wraps a lazily created Bundle of string pairs that can be read as a Map or by iterating over its
 * keys.
 */
package app.log;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogExtras implements Iterable<String> {
    public Bundle bundle;

    public LogExtras(String... vars) {
        // Arguments are read as key, value pairs, and an odd trailing argument is dropped: five
        // arguments store pairs 0–1 and 2–3. A repeated key keeps its last value.
        for (int i = 0; i < (vars.length / 2) * 2; i += 2) {
            String key = vars[i];
            String value = vars[i + 1];
            getBundle().putString(key, value);
        }
    }

    public final Bundle getBundle() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public void put(String key, String value) {
        getBundle().putString(key, value);
    }

    public Map<String, String> toMap() {
        Map<String, String> result = new HashMap<>();
        for (String key : getBundle().keySet()) {
            result.put(key, bundle.getString(key));
        }
        return result;
    }

    public LogExtras() {

    }

    @Override
    public Iterator<String> iterator() {
        return getBundle().keySet().iterator();
    }
}
