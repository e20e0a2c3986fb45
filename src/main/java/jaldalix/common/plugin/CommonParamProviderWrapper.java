package jaldalix.common.plugin;

import java.util.Collections;
import java.util.Map;

/**
 * Null-safe delegate: no provider, or a provider giving null, yields an empty map.
 */
public class CommonParamProviderWrapper implements CommonParamProvider {
    private final CommonParamProvider provider;

    public CommonParamProviderWrapper(CommonParamProvider provider) {
        this.provider = provider;
    }

    @Override
    public Map<String, String> getCommonParams() {
        Map<String, String> params = provider == null ? null : provider.getCommonParams();
        return params == null ? Collections.<String, String>emptyMap() : params;
    }
}
