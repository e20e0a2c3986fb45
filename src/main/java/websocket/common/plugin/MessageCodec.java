package websocket.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;

import java.util.List;

/**
 * Converts report requests to and from raw bytes and channel packets.
 *
 * Plugin that converts messages both ways: decode and encode map SyncMessage to and from raw bytes,
 * while fromModel and toModel map it to and from the WsPacket model object.
 */
public interface MessageCodec extends Plugin {
    ReportBatch decodeBatch(byte[] bytes);

    byte[] encodeBatch(List<ReportRequest> requests);

    WsPacket encodeMessage(ReportRequest request);

    ReportRequest decodeMessage(WsPacket packet);

    /**
     * 消息解编码
     *
     * @param bytes 消息数据
     * @return 解码后的消息对象
     */
    SyncMessage decode(byte[] bytes);

    /**
     * 模型对象转换为消息
     *
     * @param packet 模型对象
     * @return 转换后的消息对象
     */
    SyncMessage fromModel(WsPacket packet);

    /**
     * 消息编码
     *
     * @param message 待编码的消息
     * @return 已编码的消息数据
     */
    byte[] encode(SyncMessage message);

    /**
     * 消息转换为模型对象
     *
     * @param payload 待转换的消息
     * @return 转换后的模型对象
     */
    WsPacket toModel(SyncMessage payload);
}
