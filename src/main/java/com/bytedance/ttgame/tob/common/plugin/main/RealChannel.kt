/*
 * Implements the plugin's IChannel entry point. onPrepareSuccess dispatches lifecycle events, and
 * preInit initializes networking and then runs the registered InitInterceptors one after another.
 * init starts PluginRuntime, dispatches the init event and reports success or failure through
 * callbacks. registerInitInterceptor fills a set that preInit reads, so interceptors registered
 * before preInit take part in the chain. The nested NetUtilsAdapter exposes common-parameter
 * handling by delegating to PluginCommonParams. Incoming contexts, activities, callbacks and
 * interceptors are passed through ZeusTransformUtils and cast back to their declared types before
 * use.
 */
package com.bytedance.ttgame.tob.common.plugin.main

import android.app.Activity
import android.content.Context
import android.util.Pair

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.plugin.api.IChannel
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.volcengine.zeus.transform.ZeusTransformUtils

import websocket.common.plugin.NetworkInitializer
import websocket.common.plugin.PluginCommonParams
import websocket.common.plugin.PluginRuntime

import kotlin.jvm.functions.Function0

/**
 * 真实的渠道包装类
 */
class RealChannel: IChannel {

    companion object {
        private const val TAG = "RealChannel"
    }

    /**
     * mutableSetOf keeps insertion order, so preInit runs interceptors in registration order.
     * Adding an interceptor equal to one already held has no effect.
     */
    private val mInitInterceptors: MutableSet<InitInterceptor> = mutableSetOf()

    override fun onPrepareSuccess(context: Context) {
        val wrapperContext = ZeusTransformUtils.wrapperContextForParams(context,android.content.Context::class.java, "jaldalix.plugin.common.androidx") as Context;
        // Services receive application_create before prepare on each call, since the two
        // dispatches run in sequence on the same wrapped context.
        ServiceManager.dispatchLifecycle(wrapperContext, "application_create")
        ServiceManager.dispatchLifecycle(wrapperContext, "prepare")
    }

    override fun preInit(activity: Activity, callback: (result: Boolean, errMsg: String?) -> Unit) {
        val wrapperActivity = ZeusTransformUtils.wrapperContextForParams(activity,android.app.Activity::class.java, "jaldalix.plugin.common.androidx") as Activity;
        val wrapperCallback = ZeusTransformUtils.wrapperContextForParams(callback,kotlin.jvm.functions.Function2::class.java, "jaldalix.plugin.common.androidx") as Function2<Boolean, String?, Unit>;
        // Networking is initialized before any interceptor runs, so interceptors are called only
        // after NetworkInitializer.init has returned.
        NetworkInitializer.init(ZeusTransformUtils.preCheckCast(wrapperActivity,android.content.Context::class.java, "jaldalix.plugin.common.androidx") as Context)
        // Each call starts a fresh iterator over the shared set. The callback gets true once every
        // interceptor passes, or false at the first failure. With no interceptors registered, it
        // is called at once with (true, null).
        iterateInitInterceptor(mInitInterceptors.iterator(), wrapperActivity, wrapperCallback)
        // The log is written after the chain has been started. If interceptors complete later,
        // this line can appear before the callback fires.
        ALogger.i(TAG, "preInit $wrapperActivity")
    }

    override fun init(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (errorCode: Int, errorMsg: String) -> Unit
    ) {
        val wrapperActivity = ZeusTransformUtils.wrapperContextForParams(activity,android.app.Activity::class.java, "jaldalix.plugin.common.androidx") as Activity;
        val wrapperOnSuccess = ZeusTransformUtils.wrapperContextForParams(onSuccess,kotlin.jvm.functions.Function0::class.java, "jaldalix.plugin.common.androidx") as Function0<Unit>;
        val wrapperOnError = ZeusTransformUtils.wrapperContextForParams(onError,kotlin.jvm.functions.Function2::class.java, "jaldalix.plugin.common.androidx") as Function2<Int, String, Unit>;
        // Any Exception from PluginRuntime.init, the lifecycle dispatch or onSuccess itself is
        // turned into onError(-1, message). If onSuccess throws, onError is therefore also called
        // after it. A null exception message is reported as an empty string.
        try {
            ALogger.i(TAG, "init $wrapperActivity")
            PluginRuntime.instance.init()
            ServiceManager.dispatchLifecycle(ZeusTransformUtils.preCheckCast(wrapperActivity,android.content.Context::class.java, "jaldalix.plugin.common.androidx") as android.content.Context, "init")
            wrapperOnSuccess.invoke()
        } catch (e: Exception) {
            ALogger.e(TAG, "Real channel init failed", ZeusTransformUtils.preCheckCast(e, java.lang.Throwable::class.java, "jaldalix.plugin.common.androidx") as Throwable)
            wrapperOnError.invoke(-1, e.message ?: "")
        }
    }

    /**
     * Returns a fixed pair with the version name first and the integer version code second.
     */
    override fun getChannelVersion(): Pair<String, Int> {
        return Pair("2.1.0.2", 21002)
    }

    override fun getNetUtils(): IPluginContext.NetUtils? {
        // A new adapter is created on every call. Adapters hold no state and all delegate to
        // PluginCommonParams, so every instance behaves the same.
        return ZeusTransformUtils.preCheckCast(NetUtilsAdapter(),com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext.NetUtils::class.java, "jaldalix.plugin.common.androidx") as IPluginContext.NetUtils
    }

    override fun registerInitInterceptor(interceptor: InitInterceptor) {
        val wrapperInterceptor = ZeusTransformUtils.wrapperContextForParams(interceptor,com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor::class.java, "jaldalix.plugin.common.androidx") as InitInterceptor;
        // The wrapped interceptor is stored rather than the original, so equality checks in the
        // set apply to the wrapper.
        mInitInterceptors.add(wrapperInterceptor)
    }

    /**
     * Each interceptor's completion callback decides whether the chain advances. For example, with
     * interceptors A and B: A reports true and the chain recurses; B then reports false with "x",
     * so callback(false, "x") fires. If both report true, the next step finds no element and calls
     * callback(true, null).
     */
    private fun iterateInitInterceptor(iterator: Iterator<InitInterceptor>, activity: Activity, callback: (result: Boolean, errMsg: String?) -> Unit) {
        val wrapperIterator = ZeusTransformUtils.wrapperContextForParams(iterator,kotlin.collections.Iterator::class.java, "jaldalix.plugin.common.androidx") as Iterator<InitInterceptor>;
        val wrapperActivity = ZeusTransformUtils.wrapperContextForParams(activity,android.app.Activity::class.java, "jaldalix.plugin.common.androidx") as Activity;
        val wrapperCallback = ZeusTransformUtils.wrapperContextForParams(callback,kotlin.jvm.functions.Function2::class.java, "jaldalix.plugin.common.androidx") as Function2<Boolean, String?, Unit>;
        if (wrapperIterator.hasNext()) {
            (ZeusTransformUtils.preCheckCast(wrapperIterator.next(),com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor::class.java, "jaldalix.plugin.common.androidx") as InitInterceptor).intercept(wrapperActivity) { result, errMsg ->
                if (result) {
                    // The same iterator is passed on, so each recursion resumes after the
                    // interceptor that just finished instead of starting over.
                    iterateInitInterceptor(wrapperIterator, wrapperActivity, wrapperCallback)
                } else {
                    wrapperCallback.invoke(false, errMsg)
                }
            }
        } else {
            wrapperCallback.invoke(true, null)
        }
    }

    /**
     * Bridges the host's NetUtils interface to PluginCommonParams by plain delegation, with
     * argument wrapping where needed.
     */
    class NetUtilsAdapter : IPluginContext.NetUtils {
        override fun addCommonParamsHandler(handler: IPluginContext.NetUtils.ICommonParamsHandler) {
            val wrapperHandler = ZeusTransformUtils.wrapperContextForParams(handler,com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext.NetUtils.ICommonParamsHandler::class.java, "jaldalix.plugin.common.androidx") as IPluginContext.NetUtils.ICommonParamsHandler;
            // The wrapped handler is what PluginCommonParams keeps, not the instance the host
            // passed in.
            PluginCommonParams.registerCommonParamsHandler(wrapperHandler)
        }

        override fun addCommonParams(
            url: String,
            isApi: Boolean,
            sdkParams: Map<String, String?>?
        ): String {
            val wrapperSdkParams = ZeusTransformUtils.wrapperContextForParams(sdkParams,java.util.Map::class.java, "jaldalix.plugin.common.androidx") as Map<String, String?>?;
            // sdkParams may be null, and the nullable cast keeps it that way. The returned URL is
            // whatever PluginCommonParams builds from the URL, the api flag and those params.
            return PluginCommonParams.addCommonParams(url, isApi, wrapperSdkParams)
        }

        override fun getCustomParams(): String {
            return PluginCommonParams.getCustomParams()
        }
    }
}
