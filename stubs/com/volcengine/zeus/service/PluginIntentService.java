/*
 * Stand-in for the Zeus plug-in framework's intent service base: in one class loader it is the
 * platform IntentService.
 */
package com.volcengine.zeus.service;

import android.app.IntentService;

public abstract class PluginIntentService extends IntentService {
    public PluginIntentService(String name) {
        super(name);
    }
}
