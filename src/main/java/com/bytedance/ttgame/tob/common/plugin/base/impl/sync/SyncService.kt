/*
 * Exposes the sync plugin service by forwarding each ISyncService call to the SyncManager
 * singleton. Context and listener arguments first go through
 * ZeusTransformUtils.wrapperContextForParams and are cast back to their declared types. onInit
 * hands SyncManager its context, and the other calls pass login data, listeners and the
 * token-expiry listener straight through. The class keeps no fields, so all sync state lives in
 * SyncManager.
 */
package com.bytedance.ttgame.tob.common.plugin.base.impl.sync

import android.content.Context

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService
import com.bytedance.ttgame.tob.common.plugin.api.sync.ISyncService
import com.bytedance.ttgame.tob.common.plugin.api.sync.ITokenExpiredListener
import com.bytedance.ttgame.tob.common.plugin.api.sync.SyncDataListener
import com.volcengine.zeus.transform.ZeusTransformUtils

class SyncService : AbsLifecycleService(), ISyncService {

    override fun onInit(context: Context) {
        // The result is cast to a non-null Context, so a null return from the wrapper throws here
        // before SyncManager.init is reached.
        val appContext = ZeusTransformUtils.wrapperContextForParams(context, android.content.Context::class.java, "jaldalix.plugin.common.androidx") as Context;
        SyncManager.getInstance().init(appContext)
    }

    override fun login(accessToken: String?, sdkOpenId: String?, passportUid: String?) {
        SyncManager.getInstance().login(accessToken, sdkOpenId, passportUid)
    }

    override fun logout() {
        SyncManager.getInstance().logout()
    }

    override fun registerSyncDataListener(msgType: Int, syncDataListener: SyncDataListener?) {
        // Registration and unregistration wrap the listener the same way. The nullable cast lets a
        // null listener reach SyncManager unchanged.
        val wrapperSyncDataListener = ZeusTransformUtils.wrapperContextForParams(syncDataListener, com.bytedance.ttgame.tob.common.plugin.api.sync.SyncDataListener::class.java, "jaldalix.plugin.common.androidx") as SyncDataListener?;
        SyncManager.getInstance().registerSyncDataListener(msgType, wrapperSyncDataListener)
    }

    override fun unregisterSyncDataListener(msgType: Int, syncDataListener: SyncDataListener?) {
        val wrapperSyncDataListener = ZeusTransformUtils.wrapperContextForParams(syncDataListener, com.bytedance.ttgame.tob.common.plugin.api.sync.SyncDataListener::class.java, "jaldalix.plugin.common.androidx") as SyncDataListener?;
        SyncManager.getInstance().unregisterSyncDataListener(msgType, wrapperSyncDataListener)
    }

    override fun setTokenExpiredListener(listener: ITokenExpiredListener?) {
        // The nullable cast lets null pass through, so SyncManager decides what a null
        // token-expired listener means.
        val wrapperListener = ZeusTransformUtils.wrapperContextForParams(listener, com.bytedance.ttgame.tob.common.plugin.api.sync.ITokenExpiredListener::class.java, "jaldalix.plugin.common.androidx") as ITokenExpiredListener?;
        SyncManager.getInstance().setTokenExpiredListener(wrapperListener)
    }
}
