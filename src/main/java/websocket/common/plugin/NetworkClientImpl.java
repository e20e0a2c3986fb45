/*
 * Posts a binary body to an absolute url through the host's retrofit service and returns the
 * response body as bytes. Each call looks the service up again and builds a fresh api proxy for
 * that url.
 */
package websocket.common.plugin;

import android.content.Context;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/**
 * Posts sync bodies through the host's retrofit; request and response bodies stay binary.
 */
public class NetworkClientImpl implements NetworkClient {

    interface SyncHttpApi {
        @POST("")
        Call<byte[]> post(@Url String url, @Body TypedOutput body);
    }

    public NetworkClientImpl(Context context) {
    }

    @Override
    public byte[] post(String url, byte[] body, String contentType) {
        IRetrofitService service = ServiceManager.getService(IRetrofitService.class);
        SyncHttpApi api = service.getRetrofit(url).create(SyncHttpApi.class);
        // execute() runs the call on the caller's thread and blocks until the response arrives.
        return api.post(url, new TypedByteArray(contentType, body)).execute().body();
    }
}
