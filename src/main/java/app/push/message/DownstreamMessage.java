package app.push.message;

import app.push.message2.PushMessage;

/**
 * The server's response to an upstream message: its id, status and the type it answers.
 */
public class DownstreamMessage {
    public String messageId;
    public int status;
    public PushMessage.MessageType upstreamType;

    /**
     * Stored as given; no range is checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
