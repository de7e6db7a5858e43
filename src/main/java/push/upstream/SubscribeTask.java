/*
 * Applies a topic subscription change carried in task data. It reads an action and a topic list
 * and passes them to TopicHandler.updateTopics, retrying only the topics that failed.
 */
package push.upstream;

import app.log.LogManager;
import app.push.handler.TopicHandler;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;
import push.topic.Topic;
import app.notify.JsonMap;

import android.content.Context;

import com.seldanix.sdk.Constants;

import java.util.ArrayList;
import java.util.List;

public class SubscribeTask implements ScheduledTask {

    @Override
    public TaskResult run(Context context, JsonMap task) {
        // A null task, or one without a topic list, returns FAIL with no retry.
        if (task == null) {
            LogManager.getInstance().error("Null task passed to SubscribeTask, task execution aborted.");
            return TaskResult.FAIL;
        }

        String action;
        try {
            // If reading the action throws NumberFormatException, a Constants fallback action is
            // used and the task continues.
            action = task.getString(Constants.get(""), null);
        } catch (NumberFormatException e) {
            LogManager.getInstance().warn("No action defined for SubscribeTask");
            action = Constants.get("");
        }

        TopicHandler handler = new TopicHandler(context);
        String topics = task.getString(Constants.get(""), null);
        if (topics == null) {
            LogManager.getInstance().error("No topic list given for SubscribeTask, aborting task");
            return TaskResult.FAIL;
        }

        List<Topic> topicList = new ArrayList<Topic>();
        for (String topic : topics.split("")) {
            topicList.add(new Topic(topic));
        }
        // Failed topics are serialised back into the task under a Constants key before RESCHEDULE;
        // an empty result returns SUCCESS.
        List<Topic> failed = handler.updateTopics(action, topicList);
        if (failed.size() != 0) {
            String text = handler.serializeTopics(failed);
            task.put(Constants.get(""), text);
            return TaskResult.RESCHEDULE;
        }

        return TaskResult.SUCCESS;
    }
}
