/*
 * Defers delivery of an upstream request: the task holds the request and an event handler, and
 * running it passes the request to that handler, leaving the Context unused.
 */
package app.messaging2;

import android.content.Context;

import app.event.EventHandler;
import lib.messaging.client.task.ContextTask;
import app.push.message.request.Request;

public class DeliveryTask extends ContextTask {
    public final EventHandler handler;
    public final Request message;

    public DeliveryTask(UpstreamMessenger owner, EventHandler handler, Request payload) {
        this.handler = handler;
        message = payload;
    }

    @Override public void execute(Context env) {
        handler.handle(message);
    }

}
