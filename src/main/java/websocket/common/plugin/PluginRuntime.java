package websocket.common.plugin;

import com.bytedance.ttgame.tob.common.plugin.api.abtest.IABTestService;
import com.bytedance.ttgame.tob.common.plugin.api.sync.ISyncService;
import com.bytedance.ttgame.tob.common.plugin.base.impl.abtest.ABTestService;
import com.bytedance.ttgame.tob.common.plugin.base.impl.sync.SyncService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/**
 * Starts the plug-in's own parts once per process: registers its services with the host, so the
 * "init" lifecycle reaches them, and hands AppLog its header fields.
 */
public final class PluginRuntime {
    public static final PluginRuntime instance = new PluginRuntime();
    private boolean inited;

    private PluginRuntime() {
    }

    public synchronized void init() {
        if (inited) {
            return;
        }
        ServiceManager.registerService(ISyncService.class, new SyncService());
        ServiceManager.registerService(IABTestService.class, new ABTestService());
        AppLogHeaderHelper.INSTANCE.init();
        inited = true;
    }
}
