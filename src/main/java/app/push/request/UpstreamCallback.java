package app.push.request;

import app.log.LogExtras;
import app.log.LogManager;
import app.messaging2.UpstreamMessenger;

import com.seldanix.sdk.model.UpStreamMessageRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The upstream server's answer: an accepted message is acked, anything else is a send error.
 */
public class UpstreamCallback implements Callback<Void> {
    public final RequestState state;
    public final String msgType;
    public final UpStreamMessageRequest request;

    public UpstreamCallback(RequestState state, String msgType, UpStreamMessageRequest request) {
        this.state = state;
        this.msgType = msgType;
        this.request = request;
    }

    /**
     * Only a 2xx status counts as acked. Any other status, e.g. 400 or 503, is a send error with
     * the text "HTTP " plus the code.
     */
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        UpstreamMessenger messenger = new UpstreamMessenger(state.context);
        if (response.isSuccessful()) {
            messenger.onMessageAcked(request.messageId);
        } else {
            LogManager.getInstance().warn("Upstream message rejected", new LogExtras("Message ID", request.messageId,
                    "Message Type", msgType, "Status", String.valueOf(response.code())));
            messenger.onSendError(request.messageId, "HTTP " + response.code());
        }
    }

    /**
     * The request never got an answer. If the throwable has no message, the text "null" is logged
     * and passed on.
     */
    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        LogManager.getInstance().warn("Upstream message not sent", new LogExtras("Message ID", request.messageId,
                "Message Type", msgType, "Cause", String.valueOf(t.getMessage())));
        new UpstreamMessenger(state.context).onSendError(request.messageId, String.valueOf(t.getMessage()));
    }
}
