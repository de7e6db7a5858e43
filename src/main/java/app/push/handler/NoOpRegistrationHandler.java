/*
 * Handler for both request events and downstream result callbacks that ignores everything it
 * receives, including its constructor context; both handle overloads are empty.
 */
package app.push.handler;

import android.content.Context;

import app.event.EventHandler;
import app.event.ResultCallback;
import app.push.message.DownstreamMessage;
import app.push.message.request.Request;

public class NoOpRegistrationHandler implements EventHandler, ResultCallback
{

    public NoOpRegistrationHandler(Context context)
    {

    }

    @Override
    public void handle(Request request)
    {
    }

    @Override
    public void handle(DownstreamMessage message)
    {
    }
}
