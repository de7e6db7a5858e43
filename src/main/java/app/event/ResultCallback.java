package app.event;

import app.push.message.DownstreamMessage;

/**
 * Handles the server's response to an upstream message.
 */
public interface ResultCallback {
    void handle(DownstreamMessage message);
}
