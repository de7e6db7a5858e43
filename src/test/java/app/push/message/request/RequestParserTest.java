package app.push.message.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.request.Request.RequestType;

import com.seldanix.sdk.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParserTest {

    @Test
    public void everyCodeFindsAParserOfItsOwnType() {
        // Each type must round-trip through its code, and its parser must build a request of that
        // same type even from an empty map.
        for (RequestType type : RequestType.values()) {
            assertSame(type, RequestType.fromCode(type.code));
            assertSame(type, type.parser.parse(new JsonMap()).getType());
        }
        // Code 0 belongs to no type.
        assertNull(RequestType.fromCode(0));
    }

    /**
     * Parses a sentry config whose rate entry holds the given value, or has no entry when it is
     * null.
     */
    int sampleRate(Object rate) {
        JsonMap map = new JsonMap();
        if (rate != null) {
            map.put(Constants.a(""), rate);
        }
        return ((ConfigUserSentry) RequestType.CONFIG_USER_SENTRY.parser.parse(map)).sampleRate;
    }

    @Test
    public void sentrySampleRateDefaultsTo100AndStaysWithin0And100() {
        assertEquals(100, sampleRate(null));
        assertEquals(0, sampleRate(0));
        // Values outside 0 to 100 fall back to the default instead of the nearest bound: both 101
        // and -1 give 100.
        assertEquals(100, sampleRate(101));
        assertEquals(100, sampleRate(-1));
        // A numeric string is read as a number: "42" gives 42.
        assertEquals(42, sampleRate("42"));
        assertEquals("", ((ConfigUserSentry) RequestType.CONFIG_USER_SENTRY.parser.parse(new JsonMap())).dsn);
    }

    @Test
    public void notificationDefaults() {
        NotificationRequest n = (NotificationRequest) RequestType.NOTIFICATION.parser.parse(new JsonMap());
        assertEquals(2, n.priority);
        assertEquals(0, n.ledColor);
        assertEquals(1000, n.ledOffMs);
        assertEquals(500, n.ledOnMs);
        assertTrue(n.showNotification);
        assertNull(n.action);
        assertNull(n.actions);
        assertEquals("", n.soundUrl);
    }

    @Test
    public void dialogButtonWithoutAnActionMapIsKept() {
        JsonList buttons = new JsonList();
        buttons.add(new JsonMap());
        // The filter keeps a button that has no action map, leaving the list equal to its input.
        assertEquals(buttons, NotificationRequest.NotificationFactory.filterDialogs(buttons));
    }
}
