package websocket.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;

import java.io.IOException;

/**
 * Turns websocket frame bytes into packets and back; CodecHolder holds the one in use.
 */
public interface WireCodec {

    WsPacket decode(byte[] data) throws IOException;

    byte[] encode(WsPacket packet);
}
