package websocket.common.plugin;

import com.bytedance.common.wschannel.model.Frame;
import com.bytedance.common.wschannel.model.af;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.Wire;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Converts between the protobuf Frame read by Wire and the af packet, in both directions.
 */
public class WireFrameCodec implements WireCodec {
    public static ChangeQuickRedirect changeQuickRedirect;

    WireFrameCodec() {
    }

    @Override
    public af decode(byte[] data) {
        // A non-null PatchProxy result replaces the whole method body, so nothing below runs in
        // that case.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "bfc07184203ccec84b3ab2798dffa26c");
        if (patchProxyResult != null) {
            return (af) patchProxyResult.result;
        }
        // convert to java pojo
        Frame frame = (Frame) ZeusTransformUtils.preCheckCast(Frame.ADAPTER.decode(data), Frame.class, "jaldalix.plugin.common.androidx");
        // Wire.get swaps in the default for an absent field, so the unboxing casts below never
        // meet null.
        long seqId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.seqid, Frame.DEFAULT_SEQID), Long.class, "jaldalix.plugin.common.androidx");
        long logId = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.logid, Frame.DEFAULT_LOGID), Long.class, "jaldalix.plugin.common.androidx");
        int service = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.service, Frame.DEFAULT_SERVICE), Integer.class, "jaldalix.plugin.common.androidx");
        int method = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.method, Frame.DEFAULT_METHOD), Integer.class, "jaldalix.plugin.common.androidx");
        // Absent headers become an empty list, so a frame without headers still gives the packet
        // an empty list.
        List<Frame.ac> headers = (List<Frame.ac>) ZeusTransformUtils.preCheckCast(Wire.get(frame.headers, Collections.<Frame.ac>emptyList()), List.class, "jaldalix.plugin.common.androidx");
        // A missing encoding or type becomes an empty string, not null.
        String payloadEncoding = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_encoding, ""), String.class, "jaldalix.plugin.common.androidx");
        String payloadType = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_type, ""), String.class, "jaldalix.plugin.common.androidx");
        ByteString payload = (ByteString) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD), ByteString.class, "jaldalix.plugin.common.androidx");
        // toByteArray returns a copy, so later changes to the packet payload do not touch the
        // decoded frame.
        byte[] payloadBytes = payload.toByteArray();

        af packet = new af();
        packet.X(logId);
        packet.W(seqId);
        packet.bk(service);
        packet.setMethod(method);
        if (headers != null && headers.size() >= 0) {
            List<af.ac> packetHeaders = new ArrayList<>();
            for (Object frameHeader : headers) {
                frameHeader = ZeusTransformUtils.preCheckCast(frameHeader, Frame.ac.class, "jaldalix.plugin.common.androidx");
                af.ac packetHeader = new af.ac();
                // A missing header key or value also becomes an empty string.
                packetHeader.setKey((String) ZeusTransformUtils.preCheckCast(Wire.get(((Frame.ac) frameHeader).key, ""), String.class, "jaldalix.plugin.common.androidx"));
                packetHeader.setValue((String) ZeusTransformUtils.preCheckCast(Wire.get(((Frame.ac) frameHeader).value, ""), String.class, "jaldalix.plugin.common.androidx"));
                packetHeaders.add(packetHeader);
            }
            packet.q(packetHeaders);
        }
        packet.cM(payloadEncoding);
        packet.cN(payloadType);
        packet.r(payloadBytes);
        return packet;
    }

    @Override
    public byte[] encode(af packet) {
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
        // A null payload is written as an empty byte string, so decoding that frame gives an empty
        // array, not null.
        if (packet.getPayload() != null) {
            payloadByteString = ByteString.of(packet.getPayload());
        }

        Frame.ab builder = new Frame.ab()
                .c(packet.oS())
                .b(packet.oR())
                .f(packet.oQ())
                .cD(packet.oU())
                .cE(packet.oV())
                .i(payloadByteString)
                .g(packet.getMethod());

        // add headers
        List<af.ac> headers = packet.oT();
        List<Frame.ac> frameHeaders = new ArrayList<>();
        if (headers != null) {
            for (Object header : headers) {
                header = ZeusTransformUtils.preCheckCast(header, af.ac.class, "jaldalix.plugin.common.androidx");
                frameHeaders.add(new Frame.ac.ab()
                        .cF(((af.ac) header).getKey())
                        .cG(((af.ac) header).getValue())
                        .oL());
            }
        }
        // The header list is set only when there is at least one entry, so null and empty header
        // lists encode the same way.
        if (!frameHeaders.isEmpty()) {
            builder.o(frameHeaders);
        }
        Frame frame = builder.oJ();
        byte[] result = Frame.ADAPTER.encode(frame);
        return result;
    }
}
