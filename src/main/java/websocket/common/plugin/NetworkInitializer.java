/*
 * Sets up the plugin's networking once. It initialises the Retrofit factory with the package name
 * and version code, and stores the carrier's network operator code in PluginCommonParams. If no
 * TTNet dependency is set yet, it installs TTNetDependImpl, enables Cronet and starts TTNet.
 * Finally it makes BsdkHttpClient the default NetworkClient and marks itself done, so later calls
 * return at once.
 */
package websocket.common.plugin;

import static com.volcengine.zeus.transform.ZeusTransformUtils.preCheckCast;
import static com.volcengine.zeus.transform.ZeusTransformUtils.wrapperContext;
import static com.volcengine.zeus.transform.ZeusTransformUtils.wrapperContextForParams;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bytedance.common.utility.NetworkClient;
import com.bytedance.ttgame.tob.common.host.framework.network.ttnet.TTRetrofitFactory;
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil;
import com.bytedance.ttnet.TTNetInit;

public class NetworkInitializer {

    /**
     * Set only at the end of init, so a throw partway leaves it false and the next call repeats
     * every step. The check and the set are not atomic, so concurrent first calls can both run.
     */
    private static volatile boolean sInited;

    public static void init(Context context) {
        context = (Context) wrapperContextForParams(context, Context.class, "jaldalix.plugin.common.androidx");
        if (sInited) {
            return;
        }
        TTRetrofitFactory.init(context.getPackageName(), String.valueOf(AppInfoUtil.getAppVersionCode(context)));
        TelephonyManager telephonyManager = (TelephonyManager) preCheckCast(context.getSystemService(Context.TELEPHONY_SERVICE), TelephonyManager.class, "jaldalix.plugin.common.androidx");
        // The numeric MCC+MNC code of the registered operator; it may be empty when the device is
        // not registered on a network.
        String carrierRegion = telephonyManager.getNetworkOperator();
        PluginCommonParams.setCarrierRegion(carrierRegion);

        boolean hasTTNetDepend;
        // A throw from the lookup counts as no dependency, so this plugin then installs its own.
        try {
            hasTTNetDepend = (TTNetInit.getTTNetDepend() != null);
        } catch (Throwable ignored) {
            hasTTNetDepend = false;
        }
        if (!hasTTNetDepend) {
            TTNetInit.setTTNetDepend(new TTNetDependImpl());

            // Cronet is enabled before tryInitTTNet, so the flag that
            // TTNetDependImpl.isCronetPluginInstalled reports is already settled when TTNet
            // starts.
            CronetDependAdapterImpl.enableCronet();
            TTNetInit.tryInitTTNet(context,
                    (Application) preCheckCast((Context) preCheckCast(wrapperContext(context.getApplicationContext(), "jaldalix.plugin.common.androidx"),
                            Context.class,
                            "jaldalix.plugin.common.androidx"), Application.class, "jaldalix.plugin.common.androidx"),
                    new AppLogApiHook(),
                    new NetworkMonitorHook(context),
                    null,
                    true,
                    new boolean[0]);
        }
        // Runs whether or not TTNet was set up by this call.
        NetworkClient.setDefault(new BsdkHttpClient());
        sInited = true;
    }
}
