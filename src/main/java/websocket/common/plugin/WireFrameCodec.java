/*
 * Converts between the protobuf bytes of a Frame and WsPacket objects. decode parses bytes with
 * Frame.ADAPTER, replaces each absent field with a default, and copies the fields, headers
 * included, into a new WsPacket. encode goes the other way: it builds a Frame from the packet's
 * fields and serializes it with the same adapter. Both methods first offer the call to PatchProxy
 * and return its result when that result is non-null. CodecHolder creates one instance as its
 * default codec.
 */
package websocket.common.plugin;

import com.bytedance.common.wschannel.model.Frame;
import com.bytedance.common.wschannel.model.WsPacket;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.Wire;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Converts between the protobuf Frame read by Wire and the WsPacket, in both directions.
 */
public class WireFrameCodec implements WireCodec {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The constructor is package-private, so only code in this package, such as CodecHolder, can
     * create the default codec.
     */
    WireFrameCodec() {
    }

    @Override
    public WsPacket decode(byte[] data) throws IOException {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "bfc07184203ccec84b3ab2798dffa26c");
        if (patchProxyResult != null) {
            return (WsPacket) patchProxyResult.result;
        }
        // convert to java pojo
        Frame frame = (Frame) ZeusTransformUtils.preCheckCast(Frame.ADAPTER.decode(data), Frame.class, "jaldalix.plugin.common.androidx");
        // Wire.get returns the second argument when the Frame field is null. A frame without a
        // seqid therefore yields Frame.DEFAULT_SEQID instead of throwing on unboxing.
        long seqId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.seqid, Frame.DEFAULT_SEQID), Long.class, "jaldalix.plugin.common.androidx");
        long logId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.logid, Frame.DEFAULT_LOGID), Long.class, "jaldalix.plugin.common.androidx");
        int service = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.service, Frame.DEFAULT_SERVICE), Integer.class, "jaldalix.plugin.common.androidx");
        int method = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.method, Frame.DEFAULT_METHOD), Integer.class, "jaldalix.plugin.common.androidx");
        List<Frame.Header> headers = (List<Frame.Header>) ZeusTransformUtils.preCheckCast(Wire.get(frame.headers, Collections.<Frame.Header>emptyList()), List.class, "jaldalix.plugin.common.androidx");
        // A missing encoding or type becomes the empty string, never null, so the packet always
        // receives a String.
        String payloadEncoding = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_encoding, ""), String.class, "jaldalix.plugin.common.androidx");
        String payloadType = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_type, ""), String.class, "jaldalix.plugin.common.androidx");
        ByteString payload = (ByteString) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD), ByteString.class, "jaldalix.plugin.common.androidx");
        // The payload falls back to Frame.DEFAULT_PAYLOAD when absent, so toByteArray is called on
        // a non-null ByteString.
        byte[] payloadBytes = payload.toByteArray();

        WsPacket packet = new WsPacket();
        packet.setLogId(logId);
        packet.setSeqId(seqId);
        packet.setService(service);
        packet.setMethod(method);
        // The size check is always true here, so headers are set whenever the list is non-null. A
        // frame with no headers gets the emptyList default and ends up with an empty ArrayList on
        // the packet.
        if (headers != null && headers.size() >= 0) {
            List<WsPacket.Header> packetHeaders = new ArrayList<>();
            for (Object frameHeader : headers) {
                frameHeader = ZeusTransformUtils.preCheckCast(frameHeader, Frame.Header.class, "jaldalix.plugin.common.androidx");
                WsPacket.Header packetHeader = new WsPacket.Header();
                // A null key or value in a frame header is replaced by an empty string, the same
                // as for the top-level string fields.
                packetHeader.setKey((String) ZeusTransformUtils.preCheckCast(Wire.get(((Frame.Header) frameHeader).key, ""), String.class, "jaldalix.plugin.common.androidx"));
                packetHeader.setValue((String) ZeusTransformUtils.preCheckCast(Wire.get(((Frame.Header) frameHeader).value, ""), String.class, "jaldalix.plugin.common.androidx"));
                packetHeaders.add(packetHeader);
            }
            packet.setHeaders(packetHeaders);
        }
        packet.setPayloadEncoding(payloadEncoding);
        packet.setPayloadType(payloadType);
        packet.setPayload(payloadBytes);
        return packet;
    }

    @Override
    public byte[] encode(WsPacket packet) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{packet}, this, changeQuickRedirect, false, "f322088a741b8f31d1c3e623c9e5ec05");
        if (patchProxyResult != null) {
            return (byte[]) patchProxyResult.result;
        }
        // A null packet encodes to null rather than to an empty frame.
        if (packet == null) {
            return null;
        }

        // convert to wire pojo and serialize it
        ByteString payloadByteString = ByteString.EMPTY;
        // A null payload is sent as ByteString.EMPTY. For example, a packet with only service and
        // method set still produces a frame with a zero-length payload.
        if (packet.getPayload() != null) {
            payloadByteString = ByteString.of(packet.getPayload());
        }

        // The builder copies every scalar field directly from the packet, with no defaulting on
        // this side.
        Frame.Builder builder = new Frame.Builder()
                .setLogId(packet.getLogId())
                .setSeqId(packet.getSeqId())
                .setService(packet.getService())
                .setPayloadEncoding(packet.getPayloadEncoding())
                .setPayloadType(packet.getPayloadType())
                .setPayload(payloadByteString)
                .setMethod(packet.getMethod());

        // add headers
        List<WsPacket.Header> headers = packet.getHeaders();
        List<Frame.Header> frameHeaders = new ArrayList<>();
        // A null header list on the packet is treated like an empty one, so the loop is skipped.
        if (headers != null) {
            for (Object header : headers) {
                header = ZeusTransformUtils.preCheckCast(header, WsPacket.Header.class, "jaldalix.plugin.common.androidx");
                frameHeaders.add(new Frame.Header.Builder()
                        .setKey(((WsPacket.Header) header).getKey())
                        .setValue(((WsPacket.Header) header).getValue())
                        .build());
            }
        }
        // The builder's headers are set only when at least one header was converted; otherwise the
        // Frame keeps whatever header default its builder provides.
        if (!frameHeaders.isEmpty()) {
            builder.setHeaders(frameHeaders);
        }
        Frame frame = builder.build();
        // The built Frame is serialized by the same ADAPTER that decode uses, so decode(encode(p))
        // reproduces p's fields, apart from the null-to-default replacements above.
        return Frame.ADAPTER.encode(frame);
    }
}
