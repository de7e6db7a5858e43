/*
 * Parses a pushed JSON map into a SubscriptionUpdate holding topics to subscribe to and topics to
 * unsubscribe from. The Factory fills inherited fields through populate, reads two raw lists and
 * wraps each element in a Topic.
 */
package app.push.message.request;

import app.notify.JsonList;
import app.notify.JsonMap;
import com.seldanix.sdk.Constants;
import push.topic.Topic;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionUpdate extends Request {

    public List<Topic> subscriptions;
    public List<Topic> unsubscriptions;

    @Override
    public RequestType getType() {
        return RequestType.UPDATE_SUBSCRIPTIONS;
    }

    public static class Factory extends RequestParser {
        @Override
        public Request parse(JsonMap map) {
            SubscriptionUpdate update = new SubscriptionUpdate();
            populate(update, map);

            ArrayList subscriptions = map.getJsonList(Constants.a(""), null);
            ArrayList unsubscriptions = map.getJsonList(Constants.a(""), null);

            List<Topic> subscriptionList = new ArrayList<Topic>();
            List<Topic> unsubscriptionsList = new ArrayList<Topic>();

            // A missing list leaves its side as an empty list rather than null, so both fields can
            // always be iterated.
            if (subscriptions != null) {
                for (int i = 0; i < subscriptions.size(); i++) {
                    // Each element is turned into text with String.valueOf, so the number 42
                    // becomes topic "42" and a null element becomes "null".
                    subscriptionList.add(new Topic(String.valueOf(subscriptions.get(i))));
                }
            }

            if (unsubscriptions != null) {
                for (int i = 0; i < unsubscriptions.size(); i++) {
                    unsubscriptionsList.add(new Topic(String.valueOf(unsubscriptions.get(i))));
                }
            }

            update.subscriptions = subscriptionList;
            update.unsubscriptions = unsubscriptionsList;
            return update;
        }
    }
}
