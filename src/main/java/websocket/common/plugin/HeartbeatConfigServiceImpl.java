package websocket.common.plugin;

/**
 * The V2 client's foreground detector, which also answers whether config.wsChannel is connected.
 */
public class HeartbeatConfigServiceImpl extends ForegroundDetector implements HeartbeatConfig {
    private final SyncConfig config;

    public HeartbeatConfigServiceImpl(SyncConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public boolean isConnected() {
        return config.wsChannel != null && config.wsChannel.isConnected();
    }
}
