/*
 * Parses a pushed JSON map into a versioned web-view message holding a URL and a title. populate
 * fills inherited fields first, and a missing URL or title stays null.
 */
package app.push.message.request;

import app.notify.JsonMap;
import com.seldanix.sdk.Constants;

public class WebViewMessage extends VersionedMessage {
    public String url;
    public String title;

    @Override
    public RequestType getType() {
        return RequestType.WEBVIEW_NOT_SHOW_NOTIFICATION;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            WebViewMessage webViewMessage = new WebViewMessage();
            populate(webViewMessage, map);

            webViewMessage.url = map.getString(Constants.a(""), null);
            webViewMessage.title = map.getString(Constants.a(""), null);
            return webViewMessage;
        }
    }
}
