package jaldalix.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;

/**
 * The websocket the sync SDK sends through: whether it is connected, and sending one packet.
 */
public interface WsService {
    boolean isConnected();

    void send(WsPacket packet);
}
