/*
 * Routes a downstream message back to the callback registered for its upstream message type,
 * building that callback from the owning messenger's context when the task runs.
 */
package app.messaging2;

import android.content.Context;

import app.event.CallbackFactory;
import app.event.ResultCallback;
import lib.messaging.client.task.ContextTask;
import app.push.message.DownstreamMessage;

public class ResponseTask extends ContextTask {
    public final UpstreamMessenger owner;
    public final DownstreamMessage payload;

    public ResponseTask(UpstreamMessenger owner, DownstreamMessage message) {
        this.owner = owner;
        this.payload = message;
    }

    @Override public void execute(Context env) {
        // Hand the response to the callback of its upstream message type, if that type has one
        CallbackFactory callbackFactory = payload.upstreamType.callbackFactory;
        if (callbackFactory != null) {
            // A new callback is made on each execution, from the owner's context rather than the
            // env argument.
            ResultCallback feedback = callbackFactory.createCallback(owner.context);
            feedback.handle(payload);
        }
    }
}
