package websocket.common.plugin;

import com.bytedance.common.wschannel.model.af;

import java.util.List;

/**
 * Converts report requests to and from raw bytes and channel packets.
 */
public interface MessageCodec extends PluginService {
    ReportBatch decodeBatch(byte[] bytes);

    byte[] encodeBatch(List<ReportRequest> requests);

    af encodeMessage(ReportRequest request);

    ReportRequest decodeMessage(af packet);
}
