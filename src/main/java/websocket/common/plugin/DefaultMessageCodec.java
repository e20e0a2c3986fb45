package websocket.common.plugin;

import com.bytedance.common.wschannel.model.WsPacket;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.util.List;

/**
 * Codec whose packets carry the given channelId and serviceId. Bodies are encoded with the
 * ReportRequest and ReportBatch protobuf adapters.
 */
public final class DefaultMessageCodec implements MessageCodec {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final int channelId;
    private final int serviceId;

    public DefaultMessageCodec(int channelId, int serviceId) {
        this.channelId = channelId;
        this.serviceId = serviceId;
    }

    /**
     * Returns null for a null packet, for any packet whose service is not 20032 or whose method is
     * not 1, and when the payload fails to decode. Callers cannot tell these cases apart.
     */
    @Override
    public ReportRequest decodeMessage(WsPacket packet) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "f436b4b1564ca8e85a057088ab5fc6e1");
        if (result != null) {
            return (ReportRequest)result.result;
        } else if (packet == null) {
            return null;
        } else {
            if (packet.getService() == 20032 && packet.getMethod() == 1) {
                try {
                    return (ReportRequest)ZeusTransformUtils.preCheckCast(ReportRequest.ADAPTER.decode(packet.getPayload()), ReportRequest.class, "jaldalix.plugin.common.androidx");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    @Override
    public WsPacket encodeMessage(ReportRequest request) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "37136611011387db8dcc8ad0fb16c910");
        if (result != null) {
            return (WsPacket)result.result;
        } else {
            // Every packet built here carries this codec's channelId and serviceId and "pb" in both
            // string fields.
            byte[] encoded = ReportRequest.ADAPTER.encode(request);
            return WsPacket.Builder.create(this.channelId).setPayload(encoded).setMethod(1).setService(this.serviceId).setPayloadType("pb").setPayloadEncoding("pb").setPayload(ReportRequest.ADAPTER.encode(request)).build();
        }
    }

    /**
     * A null or empty list yields null instead of an empty encoding, so callers must check for it.
     */
    @Override
    public byte[] encodeBatch(List<ReportRequest> requests) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{requests}, this, changeQuickRedirect, false, "5de0fe833ed3ff73b2e5f08db454e111");
        if (result != null) {
            return (byte[])result.result;
        } else {
            List wrappedRequests = (List)ZeusTransformUtils.wrapperContextForParams(requests, List.class, "jaldalix.plugin.common.androidx");
            return wrappedRequests != null && !wrappedRequests.isEmpty() ? ReportBatch.ADAPTER.encode((new ReportBatch.ReportBatchBuilder()).requests(wrappedRequests).build()) : null;
        }
    }

    /**
     * Null input and bytes that fail to parse both return null. The parse error is only printed.
     */
    @Override
    public ReportBatch decodeBatch(byte[] bytes) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{bytes}, this, changeQuickRedirect, false, "5a1cb345652341024b59740804aab516");
        if (result != null) {
            return (ReportBatch)result.result;
        } else if (bytes == null) {
            return null;
        } else {
            try {
                return (ReportBatch)ZeusTransformUtils.preCheckCast(ReportBatch.ADAPTER.decode(bytes), ReportBatch.class, "jaldalix.plugin.common.androidx");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Null, empty or unparsable bytes give null; the parse error is only printed.
     */
    @Override
    public SyncMessage decode(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return SyncMessage.ADAPTER.decode(bytes);
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] encode(SyncMessage message) {
        return SyncMessage.ADAPTER.encode(message);
    }

    /**
     * V2 messages travel in the same packet as V1 requests: this codec's service id, method 1.
     * Any other packet gives null.
     */
    @Override
    public SyncMessage fromModel(WsPacket packet) {
        if (packet == null || packet.getService() != serviceId || packet.getMethod() != 1) {
            return null;
        }
        return decode(packet.getPayload());
    }

    @Override
    public WsPacket toModel(SyncMessage payload) {
        return WsPacket.Builder.create(channelId).setPayload(encode(payload)).setMethod(1).setService(serviceId)
                .setPayloadEncoding("pb").setPayloadType("pb").build();
    }
}
