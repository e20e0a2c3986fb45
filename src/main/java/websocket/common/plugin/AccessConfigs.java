package websocket.common.plugin;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/**
 * Where and as which product the access key is fetched. The host's test (BOE) environment has its
 * own key server, which is why AccessKeyHolder fetches again when BOE is switched.
 */
public class AccessConfigs {
    private static final AccessConfigs INSTANCE = new AccessConfigs();

    public static AccessConfigs getInstance() {
        return INSTANCE;
    }

    public String getHostUrl() {
        boolean boe = DebugUtils.isBoeOpen(ServiceManager.getService(ICoreDataService.class).getAppContext());
        return boe ? "https://access-boe.sdk.example/" : "https://access.sdk.example/";
    }

    public int getProductId() {
        return 100;
    }

    public String getRegion() {
        return "cn";
    }

    /** The product's signature, issued with the product id. */
    public String getSign() {
        return "sign_100";
    }
}
