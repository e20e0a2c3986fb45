/*
 * Keeps one access key and publishes it through LiveData. On first access to the object, init
 * posts the cached key. If no key is cached or the BOE state has changed, it fetches a new key
 * instead and observes that request with the object itself. Responses reach handleResponse through
 * onChanged, which caches the key with the BOE flag and posts it, or only logs on failure.
 */
package websocket.common.plugin

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bytedance.applog.AppLog
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import kotlin.jvm.JvmStatic

object AccessKeyHolder : Observer<ApiResponse<AccessKeyResponse>?> {
    private const val TAG = "AccessKeyHolder"
    private const val accessKeyCacheKey = "sync_access_key"
    private const val boeFlagKey = "sync_is_boe"
    private val accessKeyLiveData: MutableLiveData<String?> = MutableLiveData()
    /**
     * Declared before init, so it is already built when init calls fetchAccessKey, because Kotlin
     * runs property initializers and init blocks in source order.
     */
    private val accessKeyApi: AccessKeyApi = (ServiceManager.getService(
        IRetrofitService::class.java
    ) as IRetrofitService).getRetrofit(
        AccessConfigs.getInstance().getHostUrl()
    ).create(AccessKeyApi::class.java)

    @JvmStatic
    fun getLiveData(): LiveData<String?> {
        return accessKeyLiveData
    }

    override fun onChanged(apiResponse: ApiResponse<AccessKeyResponse>?) {
        handleResponse(apiResponse)
    }

    fun handleResponse(apiResponse: ApiResponse<AccessKeyResponse>?) {
        // A null response, a failed HTTP call, a null body or a body whose isValid is not true all
        // count as failure.
        if (apiResponse != null && apiResponse.isSuccessful() && apiResponse.body?.isValid() == true) {
            val key: String? = apiResponse.body?.accessKey
            val coreDataService =
                ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
            val context = coreDataService.appContext
            CachedDataUtils.putString(accessKeyCacheKey, key)
            // Storing the current BOE state beside the key lets init detect an environment switch:
            // a cached flag of false with BOE now on forces a refetch.
            CachedDataUtils.putBoolean(boeFlagKey, DebugUtils.isBoeOpen(context))
            accessKeyLiveData.postValue(key)
        } else {
            // Nothing is posted on failure, so observers keep whatever value they had, if any.
            ALogger.e(
                TAG, "Get access key failed, http code = " + (apiResponse?.httpStatusCode) +
                    ", server code = " + (apiResponse?.body?.code) +
                    ", server msg = " + (apiResponse?.body?.msg)
            )
        }
    }

    init {
        val coreDataService =
            ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
        val context = coreDataService.appContext
        val cachedKey: String? = CachedDataUtils.getString(accessKeyCacheKey)
        // 无缓存或 BOE 环境切换时重新拉取 access key
        if (TextUtils.isEmpty(cachedKey) || CachedDataUtils.getBoolean(
                boeFlagKey,
                false
            ) != DebugUtils.isBoeOpen(context)
        ) {
            val accessConfigs = AccessConfigs.getInstance()
            accessKeyApi.fetchAccessKey(
                accessConfigs.getProductId(),
                accessConfigs.getRegion(),
                AppLog.getDid(),
                accessConfigs.getSign()
            ).observeForever(this)
        } else {
            accessKeyLiveData.postValue(cachedKey)
        }
    }
}
