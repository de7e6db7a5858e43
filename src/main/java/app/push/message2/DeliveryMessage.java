package app.push.message2;

import app.notify.IdGenerator;

/**
 * Reports upstream that a silent request was delivered.
 */
public class DeliveryMessage extends PushMessage {

    @Override
    public MessageType getType() {
        // No type is given, so toMap leaves the type entry out.
        return null;
    }

    public static class DeliveryParser implements MessageParser {
        @Override
        public void init(PushMessage message) {
            // Gives the message a newly generated id.
            message.messageId = IdGenerator.generate(15);
        }
    }
}
