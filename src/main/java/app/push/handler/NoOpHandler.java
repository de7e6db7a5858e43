/*
 * EventHandler that accepts any request and does nothing; the constructor ignores its context.
 */
package app.push.handler;

import android.content.Context;

import app.event.EventHandler;
import app.push.message.request.Request;

public class NoOpHandler implements EventHandler
{
    public NoOpHandler(Context context)
    {

    }

    @Override
    public void handle(Request message)
    {
    }


}
