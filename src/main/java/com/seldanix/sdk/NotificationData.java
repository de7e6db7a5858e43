package com.seldanix.sdk;

import app.notify.JsonList;
import app.notify.JsonMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification's content, as the app's listener sees it.
 */
public class NotificationData {
    public final String title;
    public final String content;
    public final String bigTitle;
    public final String bigContent;
    public final String summary;
    public final String imageUrl;
    public final String iconUrl;
    public final String customContent;
    public final List<NotificationButtonData> buttons;

    public NotificationData(String title, String content, String bigTitle, String bigContent, String summary,
                            String imageUrl, String iconUrl, String customContent, List<NotificationButtonData> buttons) {
        this.title = title;
        this.content = content;
        this.bigTitle = bigTitle;
        this.bigContent = bigContent;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.iconUrl = iconUrl;
        this.customContent = customContent;
        this.buttons = buttons;
    }

    /**
     * Reads the map that the notification builders put into a notification's intents.
     */
    public static NotificationData fromPack(JsonMap pack) {
        List<NotificationButtonData> buttons = new ArrayList<>();
        for (Object button : pack.getJsonList("buttons", new JsonList())) {
            buttons.add(NotificationButtonData.fromPack((JsonMap) button));
        }
        return new NotificationData(pack.getString("title", null), pack.getString("content", null),
                pack.getString("bigTitle", null), pack.getString("bigContent", null), pack.getString("summary", null),
                pack.getString("imageUrl", null), pack.getString("iconUrl", null), pack.getString("json", null), buttons);
    }
}
