package websocket.common.plugin;

/**
 * The websocket (config.wsChannel) while it is connected, else HTTP: the encoded message is
 * POSTed to config.host + PATH through the host's network stack and the body answered is decoded.
 */
public class DefaultConnectionFactory implements ConnectionFactory {
    static final String PATH = "/v2/sync";
    private final SyncConfig config;
    private final Connection websocket = new Connection() {
        @Override
        public SyncMessage send(SyncMessage message) {
            config.wsChannel.send(PluginRegistry.get(MessageCodec.class).toModel(message));
            return null;
        }
    };
    private final Connection http = new Connection() {
        @Override
        public SyncMessage send(SyncMessage message) {
            MessageCodec codec = PluginRegistry.get(MessageCodec.class);
            byte[] answer = PluginRegistry.get(NetworkClient.class).post(config.host + PATH, codec.encode(message),
                    "application/x-protobuf");
            return codec.decode(answer);
        }
    };

    public DefaultConnectionFactory(SyncConfig config) {
        this.config = config;
    }

    @Override
    public Connection getConnection() {
        return config.wsChannel != null && config.wsChannel.isConnected() ? websocket : http;
    }
}
