/*
 * Describes one GET request whose query parameters carry product id, region, device id and
 * signature; the answer arrives as LiveData wrapping an ApiResponse of AccessKeyResponse.
 */
package websocket.common.plugin;

import androidx.lifecycle.LiveData;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;

/**
 * Fetches the frontier access key of this device for the product.
 */
public interface AccessKeyApi {
    /**
     * The path is relative, so the base URL of the Retrofit client that creates this API goes in
     * front of it.
     */
    @GET("sync/access_key/v1/")
    LiveData<ApiResponse<AccessKeyResponse>> fetchAccessKey(@Query("product_id") int productId,
                                                            @Query("region") String region,
                                                            @Query("device_id") String did,
                                                            @Query("sign") String sign);
}
