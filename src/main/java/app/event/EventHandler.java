package app.event;

import app.push.message.request.Request;

/**
 * Handles a downstream request of one {@link Request.RequestType}.
 */
public interface EventHandler {
    void handle(Request request);
}
