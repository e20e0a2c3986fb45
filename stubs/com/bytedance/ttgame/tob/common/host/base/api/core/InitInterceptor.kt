/*
 * Stand-in for the host game SDK's init interceptor: a step of the plug-in's pre-init chain that
 * calls back with (result, errMsg).
 */
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.app.Activity

interface InitInterceptor {
    fun intercept(activity: Activity, callback: (result: Boolean, errMsg: String?) -> Unit)
}
