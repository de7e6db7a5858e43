package app.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The SDK's FCM service: hands messages, tokens, deletions, acks and send errors to the
 * {@link MessageHandler}.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        new MessageHandler(this).handleMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        new MessageHandler(this).onNewToken(token);
    }

    @Override
    public void onDeletedMessages() {
        new MessageHandler(this).flush();
    }

    @Override
    public void onMessageSent(String messageId) {
        new MessageHandler(this).sendAck(messageId);
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        new MessageHandler(this).sendError(messageId, exception);
    }
}
