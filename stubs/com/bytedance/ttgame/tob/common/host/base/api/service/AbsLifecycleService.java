/*
 * Stand-in for the host game SDK's service base: ServiceManager.dispatchLifecycle calls these
 * hooks of every registered service.
 */
package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

public abstract class AbsLifecycleService {
    /** Stage "application_create". */
    public void onApplicationCreate(Context context) {
    }

    /** Stage "prepare". */
    public void onPrepare(Context context) {
    }

    /** Stage "init". */
    public void onInit(Context context) {
    }
}
