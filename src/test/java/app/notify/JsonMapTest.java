package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldanix.sdk.util.InvalidJsonException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMapTest {

    @Test
    public void parsesNestedMapsAndListsAndReadsStringTypedValues() throws Exception {
        JsonMap map = JsonMap.fromJsonString("{\"a\":{\"b\":[1,{\"c\":\"2\"}]},\"n\":\"42\",\"t\":\"true\"}");
        JsonList list = map.getJsonMap("a", null).getJsonList("b", null);
        assertEquals(2, list.size());
        // The string "2" is read as the int 2.
        assertEquals(2, ((JsonMap) list.get(1)).getInt("c", 0));
        assertEquals(42L, map.getLong("n", 0));
        assertTrue(map.getBoolean("t", false));
        // "true" is not a number, so getInt returns the default 7.
        assertEquals(7, map.getInt("t", 7));
        // A round trip through JSON text gives an equal map.
        assertEquals(map, JsonMap.fromJsonString(map.toJsonObject().toString()));
    }

    @Test(expected = InvalidJsonException.class)
    public void rejectsBadJson() throws Exception {
        JsonMap.fromJsonString("{not json");
    }
}
