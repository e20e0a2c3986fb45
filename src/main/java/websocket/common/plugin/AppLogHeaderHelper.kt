/*
 * Collects app, device, user and network fields into one map and hands it to AppLog as header info
 * in a single setHeaderInfo call. Every value is read once per init call, so a later change is
 * only picked up if init runs again.
 */
package websocket.common.plugin

import com.bytedance.applog.AppLog
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object AppLogHeaderHelper {

    fun init() {
        val headers = HashMap<String, Any>()
        val coreDataService =
            ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
        // osdk版本号
        headers["osdk_version"] = coreDataService.hostVersion.first
        // osdk插件版本号
        headers["osdk_cp_version"] = coreDataService.pluginVersion.first
        val packageName = coreDataService.appContext.packageName
        // 包名
        headers["pkg_name"] = packageName
        // 应用包名，与 pkg_name 相同
        headers["app_package"] = packageName
        // 客户端版本号
        val packageInfo = coreDataService.appContext.packageManager.getPackageInfo(packageName, 0)
        // versionName may be null, in which case an empty string is stored.
        headers["app_version"] = packageInfo.versionName ?: ""

        // The device id is whatever AppLog returns at the moment init runs.
        val did = AppLog.getDid()

        headers["device_id"] = did

        // 设备ip
        headers["device_ip"] = ""

        // 客户端游戏类型
        headers["game_type"] = ""

        // 游戏场景
        headers["business_label"] = ""

        headers["network_carrier"] = DeviceInfoUtils.getCarrier(coreDataService.appContext)

        headers["network_type"] =  DeviceInfoUtils.getNetworkType(coreDataService.appContext)

        headers["user_id"] = coreDataService.userId

        headers["app_id"] = coreDataService.config.appId

        headers["channel_id"] = "osdk"


        AppLog.setHeaderInfo(headers)
    }
}
