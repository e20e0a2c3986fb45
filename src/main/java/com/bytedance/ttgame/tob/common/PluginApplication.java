/*
 * Plugin application that passes the framework a base context wrapped by ZeusTransformUtils under
 * the plugin's name before normal attachment.
 */
package com.bytedance.ttgame.tob.common;

import android.content.Context;

import com.volcengine.zeus.ZeusApplication;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class PluginApplication extends ZeusApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext((Context) ZeusTransformUtils.wrapperContextForParams(base, Context.class, "jaldalix.plugin.common.androidx"));
    }
}
