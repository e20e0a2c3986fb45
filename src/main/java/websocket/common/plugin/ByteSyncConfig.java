package websocket.common.plugin;

/**
 * What ByteSyncClient is built from, made through Builder: the app and channel the sync SDK works
 * for, the app's common params, account and websocket sides, and which client to use.
 */
public class ByteSyncConfig {
    String appId;
    int channelId;
    String secretKey;
    String platform;
    String deviceId;
    String monitorUrl;
    CommonParamsProvider commonParamsProvider;
    ByteSyncListener byteSyncListener;
    SyncEventListener syncEventListener;
    /** True selects SyncClientV2; the default is SyncClientV1. */
    boolean useSyncV2;

    private ByteSyncConfig() {
    }

    /** Each builder fills one config, which build() hands out. */
    public static class Builder {
        private final ByteSyncConfig config = new ByteSyncConfig();

        public Builder(String appId, int channelId, String secretKey) {
            config.appId = appId;
            config.channelId = channelId;
            config.secretKey = secretKey;
        }

        public Builder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setMonitorUrl(String monitorUrl) {
            config.monitorUrl = monitorUrl;
            return this;
        }

        public Builder setCommonParamsProvider(CommonParamsProvider provider) {
            config.commonParamsProvider = provider;
            return this;
        }

        public Builder setByteSyncListener(ByteSyncListener listener) {
            config.byteSyncListener = listener;
            return this;
        }

        public Builder setSyncEventListener(SyncEventListener listener) {
            config.syncEventListener = listener;
            return this;
        }

        public Builder setUseSyncV2(boolean useSyncV2) {
            config.useSyncV2 = useSyncV2;
            return this;
        }

        public ByteSyncConfig build() {
            return config;
        }
    }
}
