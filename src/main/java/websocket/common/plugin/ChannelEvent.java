package websocket.common.plugin;

import com.bytedance.common.wschannel.model.ConnectionState;

/**
 * A connection event of one channel: its id, the state it reached and the url it concerns. The
 * JSON that travels with it carries "error_code".
 */
public class ChannelEvent {
    public int channelId;
    public ConnectionState connectionState;
    public String url;

    public ChannelEvent(int channelId, ConnectionState connectionState, String url) {
        this.channelId = channelId;
        this.connectionState = connectionState;
        this.url = url;
    }
}
