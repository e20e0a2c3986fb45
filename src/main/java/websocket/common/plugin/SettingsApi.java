package websocket.common.plugin;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

/**
 * The settings v3 request: the settings and AB versions of one caller, for this device and the
 * host and plug-in versions.
 */
public interface SettingsApi {
    @GET("service/settings/v3/")
    Call<SettingsResponse> getSettings(@AddCommonParam boolean addCommonParams,
                                       @Query("caller_name") String callerName,
                                       @Query("device_id") long deviceId,
                                       @Query("aid") String aid,
                                       @Query("game_aid") String gameAid,
                                       @Query("version_code") long versionCode,
                                       @Query("update_version_code") long updateVersionCode);
}
