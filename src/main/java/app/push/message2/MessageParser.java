package app.push.message2;

public interface MessageParser {
    /**
     * Sets up a newly created message, e.g. giving it an id as DeliveryParser does.
     */
    void init(PushMessage message);
}
