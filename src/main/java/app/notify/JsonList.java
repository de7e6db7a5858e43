package app.notify;

import com.seldanix.sdk.util.InvalidJsonException;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A JSON array as a list; nested objects and arrays become {@link JsonMap}s and JsonLists.
 */
public class JsonList extends ArrayList<Object> {

    public JsonList() {
    }

    public JsonList(Collection<?> items) {
        super(items);
    }

    /**
     * Parses text as a JSON array. Malformed text, or null, which JSONArray rejects with
     * NullPointerException, becomes an InvalidJsonException carrying the text.
     */
    public static JsonList fromJsonString(String json) throws InvalidJsonException {
        try {
            return fromJsonArray(new JSONArray(json));
        } catch (JSONException | NullPointerException e) {
            throw new InvalidJsonException("Invalid JSON array: " + json);
        }
    }

    /**
     * Converts in order, so nested objects and arrays become JsonMap and JsonList and JSON null
     * becomes a real null.
     */
    static JsonList fromJsonArray(JSONArray array) {
        JsonList list = new JsonList();
        for (int i = 0; i < array.length(); i++) {
            list.add(JsonMap.fromJsonValue(array.opt(i)));
        }
        return list;
    }

    public JSONArray toJsonArray() {
        // The cast holds because toJsonValue turns any List into a JSONArray.
        return (JSONArray) JsonMap.toJsonValue(this);
    }
}
