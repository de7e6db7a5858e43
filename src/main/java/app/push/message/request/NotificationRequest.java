/*
 * Models a push notification request and converts it to and from JSON maps.
 * NotificationFactory.parse first fills the inherited versioned fields through populate, then
 * reads text, priority, images, LED timing, flags, extras, a main action and an optional list of
 * buttons. toMap writes most of these back on top of the parent's map. parseAction resolves an
 * ActionType; for types that take parameters, it copies values from the enclosing notification map
 * into the action map before passing it to that type's parser.
 */
package app.push.message.request;

import app.notification.action.ActionType;
import app.notification.action.NotificationAction;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.DeviceInfo;
import com.seldanix.sdk.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationRequest extends VersionedMessage {
    public String title;
    public String iconName;
    public String channelId;

    public String content;
    public String bigTitle;
    public String bigContent;
    public String summary;

    /**
     * The main action; it is null when the payload has no action map.
     */
    public NotificationAction action;

    /**
     * Defaults to 2 when the value is missing or not an integer.
     */
    public int priority;
    public String imageUrl;
    public String iconUrl;
    public String bigIconUrl;
    public String ticker;

    public boolean useSdkIcon;
    public boolean ongoing;
    public String backgroundUrl;

    /**
     * LED colour and on/off durations in milliseconds. When a value is absent or not numeric,
     * parse uses 0 for the colour, 500 for on and 1000 for off.
     */
    public int ledColor;
    public int ledOnMs;
    public int ledOffMs;

    public boolean wakeScreen;
    public JsonMap extras;

    /**
     * Defaults to true when the key is absent.
     */
    public boolean showNotification;

    /**
     * Buttons, sorted so the highest priority comes first. This stays null when the payload has no
     * button list, and it leaves out entries that have neither an identifier nor a label.
     */
    public List<Action> actions;

    /**
     * The factory stores an empty string rather than null when this key is absent.
     */
    public String soundUrl;

    public boolean sticky;
    public boolean ignoreMessageCheck;

    /**
     * Numbers and booleans are written as strings; parse likewise reads priority, the LED values,
     * useSdkIcon and wakeScreen as strings before converting them. iconName, ongoing, sticky,
     * ignoreMessageCheck and soundUrl are not written, and the action and the button list are
     * written only when they are non-null.
     */
    @Override
    public JsonMap toMap() {
        JsonMap map = super.toMap();
        map.put(Constants.a(""), title);
        map.put(Constants.a(""), content);
        map.put(Constants.a(""), bigTitle);
        map.put(Constants.a(""), bigContent);
        map.put(Constants.a(""), summary);
        if (action != null) {
            map.put(Constants.a(""), action.toParams());
        }
        map.put(Constants.a(""), String.valueOf(priority));
        map.put(Constants.a(""), iconUrl);
        map.put(Constants.a(""), imageUrl);
        map.put(Constants.a(""), bigIconUrl);
        map.put(Constants.a(""), String.valueOf(ledColor));
        map.put(Constants.a(""), String.valueOf(ledOnMs));
        map.put(Constants.a(""), String.valueOf(ledOffMs));
        map.put(Constants.a(""), String.valueOf(useSdkIcon));
        map.put(Constants.a(""), String.valueOf(wakeScreen));
        map.put(Constants.a(""), ticker);
        map.put(Constants.a(""), extras);
        map.put(Constants.a(""), String.valueOf(showNotification));
        map.put(Constants.a(""), backgroundUrl);
        map.put(Constants.a(""), channelId);
        if (actions != null) {
            // Each button becomes a JsonMap through Action.toJson, in its already sorted order.
            ArrayList<Object> list = new JsonList();
            for (Action action : actions) {
                list.add(action.toJson());
            }
            map.put(Constants.a(""), list);
        }
        return map;
    }

    @Override
    public RequestType getType() {
        return RequestType.NOTIFICATION;
    }

    /**
     * Returns false when soundUrl is null; otherwise the result comes from DeviceInfo.isValidUrl.
     */
    public boolean hasValidUrl() {
        // check if soundUrl is valid
        return soundUrl != null && DeviceInfo.isValidUrl(soundUrl);
    }

    /**
     * One notification button: its label, identifier, request code, sort priority and the action
     * it triggers.
     */
    public static class Action {
        public String identifier;
        public int priority;
        public String label;
        public int requestCode;
        public NotificationAction type;

        /**
         * The type entry is left out when no action was parsed for this button.
         */
        public JsonMap toJson() {
            JsonMap map = new JsonMap();
            map.put(Constants.a(""), requestCode);
            map.put(Constants.a(""), priority);
            map.put(Constants.a(""), label);
            map.put(Constants.a(""), identifier);
            if (type != null) {
                map.put(Constants.a(""), type.toParams());
            }
            return map;
        }
    }

    public static class NotificationFactory extends RequestParser {
        /**
         * parseAction uses this when ActionType.fromName returns null for the action's kind name.
         */
        public static final ActionType DEFAULT_KIND = ActionType.APP;

        @Override
        public Request parse(JsonMap map) {
            NotificationRequest not = new NotificationRequest();
            // populate fills the inherited fields before the notification-specific keys are read.
            populate(not, map);

            not.title = map.getString(Constants.a(""), null);
            not.content = map.getString(Constants.a(""), null);
            not.bigTitle = map.getString(Constants.a(""), null);
            not.bigContent = map.getString(Constants.a(""), null);
            not.summary = map.getString(Constants.a(""), null);

            // A missing or empty expanded body falls back to the short content.
            if (not.bigContent == null || not.bigContent.isEmpty()) {
                not.bigContent = not.content;
            }

            // Integer.parseInt also throws NumberFormatException on null, so both an absent
            // priority and a malformed one end up as 2.
            try {
                not.priority = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.priority = 2;
            }

            not.imageUrl = map.getString(Constants.a(""), null);
            not.iconUrl = map.getString(Constants.a(""), null);
            not.bigIconUrl = map.getString(Constants.a(""), null);
            // Boolean.parseBoolean returns true only for "true" in any letter case. A missing key
            // (default empty string) or any other text gives false.
            not.useSdkIcon = Boolean.parseBoolean(map.getString(Constants.a(""), ""));

            // The whole notification map is passed along so that parseAction can copy notification
            // values into the action's parameters.
            not.action = parseAction(map.getJsonMap(Constants.a(""), null), map);

            try {
                not.ledColor = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.ledColor = 0;
            }

            // Example: a payload with neither duration key gives 500 ms on and 1000 ms off.
            try {
                not.ledOffMs = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.ledOffMs = 1000;
            }

            try {
                not.ledOnMs = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.ledOnMs = 500;
            }

            not.wakeScreen = Boolean.parseBoolean(map.getString(Constants.a(""), ""));
            not.ticker = map.getString(Constants.a(""), null);
            not.extras = map.getJsonMap(Constants.a(""), null);
            not.showNotification = map.getBoolean(Constants.a(""), true);
            not.iconName = map.getString(Constants.a(""), null);
            not.ongoing = map.getBoolean(Constants.a(""), false);
            not.backgroundUrl = map.getString(Constants.a(""), null);
            not.ignoreMessageCheck = map.getBoolean(Constants.a(""), false);
            not.channelId = map.getString(Constants.a(""), null);

            // When the button list is absent, actions stays null and toMap writes no button entry.
            JsonList lsa = map.getJsonList(Constants.a(""), null);
            if (lsa != null) {
                ActionParser ap = new ActionParser();
                not.actions = ap.parseAll(map, lsa);
                // highest priority first
                Collections.sort(not.actions, new Comparator() {

                    // Sorts in descending order, so priorities 5, 1, 3 become 5, 3, 1.
                    // Collections.sort is stable, so buttons with equal priority keep their
                    // payload order.
                    @Override
                    public int compare(Object first, Object second) {
                        Action f = (Action) first;
                        Action s = (Action) second;

                        if (f.priority > s.priority) {
                            return -1;
                        } else if (f.priority < s.priority) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            not.soundUrl = map.getString(Constants.a(""), "");

            return not;
        }

        /**
         * Returns null when there is no action map. Otherwise it resolves the kind, falling back
         * to DEFAULT_KIND. Only when the kind's hasParams flag is set does it write notification
         * values into actionMap, changing the caller's map in place. The kind's own parser then
         * builds the NotificationAction.
         */
        public static NotificationAction parseAction(JsonMap actionMap, JsonMap map) {
            if (actionMap == null) return null;

            ActionType kind = ActionType.fromName(actionMap.getString(Constants.a(""), null));
            if (kind == null) {
                kind = DEFAULT_KIND;
            }

            // Kinds without parameters skip all copying, so their parser sees the action map
            // exactly as it arrived.
            if (kind.hasParams) {
                // copy the notification's own values into the action parameters
                if (map.getString(Constants.a(""), null) != null &&
                        map.getString(Constants.a(""), null) != null) {
                    // The presence test above decides which of the two sets of eight values is
                    // copied. In both sets, getString returns null for a missing key, and that
                    // null is what gets put.
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                } else {
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                    actionMap.put(Constants.a(""), map.getString(Constants.a(""), null));
                }

                // Unlike the copies above, these three default to an empty string instead of null.
                actionMap.put(Constants.a(""), map.getString(Constants.a(""), ""));
                actionMap.put(Constants.a(""), map.getString(Constants.a(""), ""));

                actionMap.put(Constants.a(""), map.getString(Constants.a(""),""));

                // For dialogs, both the list and the key it is stored under come from whichever of
                // two lists the notification has, preferring the first, and nested dialogs are
                // removed by filterDialogs. Every other kind gets a list copied without filtering.
                if (kind == ActionType.DIALOG) {
                    String key;
                    JsonList list;
                    if (map.getJsonList(Constants.a(""), null) != null) {
                        key = Constants.a("");
                        list = map.getJsonList(Constants.a(""), null);
                    } else {
                        key = Constants.a("");
                        list = map.getJsonList(Constants.a(""), null);
                    }
                    actionMap.put(key, filterDialogs(list));
                } else {
                    actionMap.put(Constants.a(""), map.getJsonList(Constants.a(""), null));
                }
            }

            // The parser attached to the resolved ActionType builds the final action.
            return kind.parser.parse(actionMap);
        }

        /**
         * Returns null for null input; otherwise it returns a new list of the entries whose nested
         * action type is not DIALOG. Each element must be a JsonMap or the cast throws
         * ClassCastException. An entry with no nested action map is checked against an empty
         * JsonMap instead of failing on null.
         */
        public static JsonList filterDialogs(JsonList list) {
            if (list == null) return null;
            JsonList lsa = new JsonList();

            for (int i = 0; i < list.size(); i++) {
                JsonMap map = (JsonMap) list.get(i);

                ActionType type = ActionType.fromName(map.getJsonMap(Constants.a(""), new JsonMap())
                        .getString(Constants.a(""), null));
                if (type != ActionType.DIALOG) {
                    lsa.add(map);
                }
            }

            return lsa;
        }

        public static class ActionParser {
            /**
             * Builds one Action per list entry and resolves each entry's action against the shared
             * root map. It drops entries whose identifier and label are both null or empty; for
             * example, entries {label "Open"}, {identifier "x"} and {} give two actions. A missing
             * priority or request code defaults to 0.
             */
            public List<Action> parseAll(JsonMap root, JsonList list) {
                List<Action> actions = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    JsonMap map = (JsonMap) list.get(i);
                    Action b = new Action();
                    b.label = map.getString(Constants.a(""), null);
                    b.priority = map.getInt(Constants.a(""), 0);
                    b.requestCode = map.getInt(Constants.a(""), 0);
                    b.identifier = map.getString(Constants.a(""), null);

                    b.type = parseAction(map.getJsonMap(Constants.a(""), null), root);

                    if ((b.identifier != null && !b.identifier.isEmpty())
                            || (b.label != null && !b.label.isEmpty())) {
                        actions.add(b);
                    }
                }
                return actions;
            }
        }
    }
}
