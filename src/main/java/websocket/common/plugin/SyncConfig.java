package websocket.common.plugin;

import jaldalix.common.plugin.SyncSource;
import jaldalix.common.plugin.WsService;

/**
 * What a sync client is built from: the account source, the channel id and the service id of
 * sync packets, the common parameters, the websocket it sends through and the connection events it
 * hears, and the host of its HTTP path.
 */
public class SyncConfig {
    public SyncSource deviceStore;
    /** The websocket channel id that sync packets are built for. */
    public int channelId;
    /** The service id of sync packets on the channel. */
    public int serviceId;
    public CommonParamsProvider sceneSource;
    public WsService wsChannel;
    public SyncEventListener syncEventListener;
    public String host;
}
