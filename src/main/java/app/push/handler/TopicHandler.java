/*
 * Applies a SubscriptionUpdate push request to topic subscriptions. handle runs updateTopics once
 * for the subscribe list and once for the unsubscribe list, each with an action string from
 * Constants. updateTopics calls FcmTopicManager and then TopicManager for each topic, and returns
 * the topics that failed with IOException. For each non-empty failure list, handle schedules
 * SubscribeTask with the action and the failed topic names joined by serializeTopics.
 */
package app.push.handler;

import android.content.Context;

import com.seldanix.sdk.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.event.EventHandler;
import app.log.LogExtras;
import app.log.LogManager;
import app.notify.JsonMap;
import app.push.PushException;
import app.push.message.request.Request;
import app.push.message.request.SubscriptionUpdate;
import lib.messaging.client.task.TaskScheduler;
import push.topic.Topic;
import push.topic.TopicManager;
import push.topic.FcmTopicManager;
import push.upstream.SubscribeTask;

public class TopicHandler implements EventHandler
{

    public Context context;

    public TopicHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public void handle(Request request)
    {
        SubscriptionUpdate message = (SubscriptionUpdate) request;
        //for each topic in subscriptions


        List<Topic> failedSubscriptions = updateTopics(Constants.a(""), message.subscriptions);
        // Both lists are processed before any retry is scheduled, so IOException failures in the
        // subscriptions do not stop the unsubscriptions.
        List<Topic> failedUnsubscriptions = updateTopics(Constants.a(""), message.unsubscriptions);


        if (failedSubscriptions.size() > 0)
        {
            LogManager.getInstance().warn("Subscribing topics failed, scheduling task");
            //schedule a task
            JsonMap params = new JsonMap();

            // The retry task gets the same action string and a semicolon-joined list of only the
            // failed topics.
            String action = Constants.a("");
            params.put(Constants.a(""), action);
            params.put(Constants.a(""), serializeTopics(failedSubscriptions));

            TaskScheduler.getInstance(context).schedule(SubscribeTask.class, params, null);
        }
        if (failedUnsubscriptions.size() > 0)
        {
            LogManager.getInstance().warn("Unsubscribing topics failed, scheduling task");
            //schedule a task
            JsonMap params = new JsonMap();

            String action = Constants.a("");
            params.put(Constants.a(""), action);
            params.put(Constants.a(""), serializeTopics(failedUnsubscriptions));

            TaskScheduler.getInstance(context).schedule(SubscribeTask.class, params, null);
        }
    }

    /**
     * Failures are sorted by exception: IOException adds the topic to the returned list for retry,
     * while IllegalArgumentException and PushException are only logged, so those topics are not
     * retried. An action matching neither Constants string does nothing for any topic, and an
     * empty input list returns an empty list.
     */
    public List<Topic> updateTopics(String action, List<Topic> topics)
    {
        FcmTopicManager fcmTopicManager = new FcmTopicManager(context);
        List<Topic> failed = new ArrayList<>();

        for (Topic t : topics)
        {

            try
            {
                if (action.equals(Constants.a("")))
                {
                    LogExtras logItem = new LogExtras("Topic", t.topic);
                    LogManager.getInstance().info("Subscribing to topic", logItem);
                    // FCM is updated before TopicManager, so if fcmTopicManager throws,
                    // TopicManager's record of the topic stays unchanged.
                    fcmTopicManager.subscribe(t.topic);
                    TopicManager.getInstance().subscribe(context, t);
                }
                else if (action.equals(Constants.a("")))
                {
                    LogExtras logItem = new LogExtras("Topic", t.topic);
                    LogManager.getInstance().info("Unsubscribing from topic", logItem);
                    fcmTopicManager.unsubscribe(t.topic);
                    TopicManager.getInstance().unsubscribe(context, t);
                }
            }
            catch (IOException e)
            {
                String logMessage = new StringBuilder("Topic subscription/unsubscription failed - ")
                        .append(e.getLocalizedMessage())
                        .toString();
                LogExtras logItem = new LogExtras("Topic", t.topic);
                LogManager.getInstance().warn(logMessage, logItem);
                failed.add(t);
            }
            catch (IllegalArgumentException ilae)
            {
                String logMessage = new StringBuilder("Error subscribing/unsubscribing to topic - ")
                        .append(ilae.getLocalizedMessage())
                        .toString();
                LogExtras logItem = new LogExtras("Error", ilae.getMessage());
                LogManager.getInstance().warn(logMessage, logItem);
            }
            catch (PushException e)
            {
                String logMessage = new StringBuilder("Error subscribing/unsubscribing to topic - ")
                        .append(e.getLocalizedMessage())
                        .toString();
                LogExtras logItem = new LogExtras("Error", e.getMessage());
                LogManager.getInstance().warn(logMessage, logItem);
            }
        }
        return failed;
    }

    /**
     * Joins topic names with ';' and no trailing separator: topics a, b and c give "a;b;c", and a
     * single topic gives its name alone.
     */
    public String serializeTopics(List<Topic> topics)
    {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < topics.size(); i++)
        {
            if (i != 0)
            {
                ret.append(';');
            }
            ret.append(topics.get(i).topic);
        }
        return ret.toString();
    }

}
