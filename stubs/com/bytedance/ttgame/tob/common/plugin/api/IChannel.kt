/*
 * Stand-in for the host game SDK's plug-in channel API: the entry the host calls on a channel
 * plug-in.
 */
package com.bytedance.ttgame.tob.common.plugin.api

import android.app.Activity
import android.content.Context
import android.util.Pair
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor

interface IChannel {
    fun onPrepareSuccess(context: Context)

    fun preInit(activity: Activity, callback: (result: Boolean, errMsg: String?) -> Unit)

    fun init(activity: Activity, onSuccess: () -> Unit, onError: (errorCode: Int, errorMsg: String) -> Unit)

    fun getChannelVersion(): Pair<String, Int>

    fun getNetUtils(): IPluginContext.NetUtils?

    fun registerInitInterceptor(interceptor: InitInterceptor)
}
