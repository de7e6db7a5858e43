package app.push.request;

import android.content.Context;

/**
 * What an upstream request's answer is handled with.
 */
public class RequestState {
    /**
     * Context used to build the UpstreamMessenger that records the outcome.
     */
    public final Context context;

    public RequestState(Context context) {
        this.context = context;
    }
}
