package app.messaging2;

import android.content.Context;

import app.event.CallbackFactory;
import app.job.ContextTask;
import app.push.message.DownstreamMessage;

public class ResponseTask extends ContextTask {
    public final MessageHandler owner;
    public final DownstreamMessage payload;

    public ResponseTask(MessageHandler owner, DownstreamMessage message) {
        this.owner = owner;
        this.payload = message;
    }

    @Override public void execute(Context env) {
        // Hand the response to the callback of its upstream message type, if that type has one
        CallbackFactory callbackFactory = payload.upstreamType.callbackFactory;
        if (callbackFactory != null) {
            app.event.ICallback feedback = callbackFactory.createCallback(owner.context);
            feedback.handle(payload);
        }
    }
}
