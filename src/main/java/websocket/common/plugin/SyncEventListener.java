package websocket.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;

/**
 * The app's websocket as the sync SDK sees it: whether it is connected, sending a packet, and
 * handing over the listener for its connect events.
 */
public interface SyncEventListener {
    boolean isConnected();

    void onSend(WsPacket message);

    void onConnectListener(ConnectListener listener);
}
