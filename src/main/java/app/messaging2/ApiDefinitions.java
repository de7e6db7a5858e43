package app.messaging2;

import com.seldanix.sdk.model.UpStreamMessageRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiDefinitions {

    /**
     * The upstream server's message endpoint.
     */
    interface UpstreamApi {
        @POST("upstream")
        Call<Void> postMessage(@Body UpStreamMessageRequest request);
    }
}
