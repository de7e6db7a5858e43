package push.topic;

import android.content.Context;

import app.storage.KeyValueStore;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the names of the topics the device is subscribed to.
 */
public class TopicManager {
    public static final String PREF_TOPICS = "$subscribed_topics";
    public static final TopicManager instance = new TopicManager();

    public static TopicManager getInstance() {
        return instance;
    }

    public synchronized Set<String> getTopics(Context context) {
        return new HashSet<>(KeyValueStore.getInstance(context).preferences.getStringSet(PREF_TOPICS, new HashSet<String>()));
    }

    public synchronized void subscribe(Context context, Topic topic) {
        Set<String> topics = getTopics(context);
        topics.add(topic.topic);
        KeyValueStore.getInstance(context).preferences.edit().putStringSet(PREF_TOPICS, topics).apply();
    }

    public synchronized void unsubscribe(Context context, Topic topic) {
        Set<String> topics = getTopics(context);
        topics.remove(topic.topic);
        KeyValueStore.getInstance(context).preferences.edit().putStringSet(PREF_TOPICS, topics).apply();
    }
}
