package app.notify;

import com.seldanix.sdk.util.InvalidJsonException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object as a map. The typed getters also read numbers and booleans given as strings, as
 * FCM hands every value over as a string.
 */
public class JsonMap extends HashMap<String, Object> {

    /**
     * Null text makes JSONObject throw NullPointerException, which is reported the same way as
     * malformed text.
     */
    public static JsonMap fromJsonString(String json) throws InvalidJsonException {
        try {
            return fromJsonObject(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            throw new InvalidJsonException("Invalid JSON object: " + json);
        }
    }

    /**
     * Converts recursively. Key order is not kept, as the result is a HashMap.
     */
    static JsonMap fromJsonObject(JSONObject object) {
        JsonMap map = new JsonMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(object.opt(key)));
        }
        return map;
    }

    static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return fromJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return JsonList.fromJsonArray((JSONArray) value);
        }
        // JSONObject.NULL becomes a real null, so the getters treat it as absent and return their
        // default.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Inverse of fromJsonValue. Null becomes JSONObject.NULL, and any Map or List is converted
     * recursively, not only JsonMap or JsonList. Map keys become strings via String.valueOf.
     */
    static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // An entry whose put fails is dropped rather than failing the whole object.
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    // a non-finite number has no JSON form
                }
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Other values go through JSONObject.wrap.
        return JSONObject.wrap(value);
    }

    public JSONObject toJsonObject() {
        return (JSONObject) toJsonValue(this);
    }

    public JSONObject toJson() {
        return toJsonObject();
    }

    public String getString(String key, String def) {
        Object value = get(key);
        // Any non-null value comes back in its string form, e.g. the number 5 as "5".
        return value == null ? def : String.valueOf(value);
    }

    public int getInt(String key, int def) {
        // Narrowed by cast, so a value outside int range wraps rather than falling back to the
        // default.
        return (int) getLong(key, def);
    }

    /**
     * Numbers are truncated by longValue. A string must be a whole number: " 42 " gives 42, but
     * "4.2" gives the default.
     */
    public long getLong(String key, long def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseLong(((String) value).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only "true" or "false", in any case and with surrounding spaces ignored, count; text
            // such as "1" gives the default.
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                return Boolean.parseBoolean(text);
            }
        }
        return def;
    }

    public JsonMap getJsonMap(String key, JsonMap def) {
        Object value = get(key);
        // Only a JsonMap is returned; any other value, including a plain Map, gives the default.
        return value instanceof JsonMap ? (JsonMap) value : def;
    }

    public JsonList getJsonList(String key, JsonList def) {
        Object value = get(key);
        if (value instanceof JsonList) {
            return (JsonList) value;
        }
        // Any other List is copied into a new JsonList, so changes to the result do not reach the
        // stored value.
        return value instanceof List ? new JsonList((List<?>) value) : def;
    }

    public JsonList getList(String key, JsonList def) {
        return getJsonList(key, def);
    }
}
