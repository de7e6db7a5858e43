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
    public String tag;
    public String style;
    public String imageUrl;

    public String title;
    public String body;
    public String subtitle;
    public String summary;

    public NotificationAction action;

    public int priority;
    public String category;
    public String sound;
    public String group;
    public String deepLink;

    public boolean vibrate;
    public boolean autoCancel;
    public String channel;

    public int delay;
    public int interval;
    public int timeout;

    public boolean silent2;
    public JsonMap extras;

    public boolean showNotification;

    public List<Action> actions;

    public String url;

    public boolean sticky;
    public boolean ongoing;

    @Override
    public JsonMap toMap() {
        JsonMap map = super.toMap();
        map.put(Constants.a(""), tag);
        map.put(Constants.a(""), title);
        map.put(Constants.a(""), body);
        map.put(Constants.a(""), subtitle);
        map.put(Constants.a(""), summary);
        if (action != null) {
            map.put(Constants.a(""), action.toParams());
        }
        map.put(Constants.a(""), String.valueOf(priority));
        map.put(Constants.a(""), sound);
        map.put(Constants.a(""), category);
        map.put(Constants.a(""), group);
        map.put(Constants.a(""), String.valueOf(delay));
        map.put(Constants.a(""), String.valueOf(interval));
        map.put(Constants.a(""), String.valueOf(timeout));
        map.put(Constants.a(""), String.valueOf(vibrate));
        map.put(Constants.a(""), String.valueOf(silent2));
        map.put(Constants.a(""), deepLink);
        map.put(Constants.a(""), extras);
        map.put(Constants.a(""), String.valueOf(showNotification));
        map.put(Constants.a(""), channel);
        map.put(Constants.a(""), imageUrl);
        if (actions != null) {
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

    public boolean hasValidUrl() {
        // check if url is valid
        return url != null && DeviceInfo.isValidUrl(url);
    }

    public static class Action {
        public String identifier;
        public int priority;
        public String label;
        public int requestCode;
        public NotificationAction type;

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
        public static final ActionType DEFAULT_KIND = ActionType.APP;

        @Override
        public Request parse(JsonMap map) {
            NotificationRequest not = new NotificationRequest();
            populate(not, map);

            not.tag = map.getString(Constants.a(""), null);
            not.title = map.getString(Constants.a(""), null);
            not.body = map.getString(Constants.a(""), null);
            not.subtitle = map.getString(Constants.a(""), null);
            not.summary = map.getString(Constants.a(""), null);

            if (not.subtitle == null || not.subtitle.isEmpty()) {
                not.subtitle = not.title;
            }

            try {
                not.priority = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.priority = 2;
            }

            not.category = map.getString(Constants.a(""), null);
            not.sound = map.getString(Constants.a(""), null);
            not.group = map.getString(Constants.a(""), null);
            not.vibrate = Boolean.parseBoolean(map.getString(Constants.a(""), ""));

            not.action = parseAction(map.getJsonMap(Constants.a(""), null), map);

            try {
                not.delay = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.delay = 0;
            }

            try {
                not.timeout = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.timeout = 1000;
            }

            try {
                not.interval = Integer.parseInt(map.getString(Constants.a(""), null));
            } catch (NumberFormatException nfe) {
                not.interval = 500;
            }

            not.silent2 = Boolean.parseBoolean(map.getString(Constants.a(""), ""));
            not.deepLink = map.getString(Constants.a(""), null);
            not.extras = map.getJsonMap(Constants.a(""), null);
            not.showNotification = map.getBoolean(Constants.a(""), true);
            not.style = map.getString(Constants.a(""), null);
            not.autoCancel = map.getBoolean(Constants.a(""), false);
            not.channel = map.getString(Constants.a(""), null);
            not.ongoing = map.getBoolean(Constants.a(""), false);
            not.imageUrl = map.getString(Constants.a(""), null);

            JsonList lsa = map.getJsonList(Constants.a(""), null);
            if (lsa != null) {
                ActionParser ap = new ActionParser();
                not.actions = ap.parseAll(map, lsa);
                // highest priority first
                Collections.sort(not.actions, new Comparator() {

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

            not.url = map.getString(Constants.a(""), "");

            return not;
        }

        public static NotificationAction parseAction(JsonMap actionMap, JsonMap map) {
            if (actionMap == null) return null;

            ActionType kind = ActionType.fromName(actionMap.getString(Constants.a(""), null));
            if (kind == null) {
                kind = DEFAULT_KIND;
            }

            if (kind.hasParams) {
                // copy the notification's own values into the action parameters
                if (map.getString(Constants.a(""), null) != null &&
                        map.getString(Constants.a(""), null) != null) {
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

                actionMap.put(Constants.a(""), map.getString(Constants.a(""), ""));
                actionMap.put(Constants.a(""), map.getString(Constants.a(""), ""));

                actionMap.put(Constants.a(""), map.getString(Constants.a(""),""));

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

            return kind.parser.parse(actionMap);
        }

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
