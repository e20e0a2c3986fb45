/*
 * Checks the shared WsPacket codec from CodecHolder by round-tripping packets and comparing
 * one-line renderings of them. It also checks the WebSocket close-code rule at the edges of each
 * accepted and refused range.
 */
package websocket.common.plugin;

import static org.junit.Assert.*;

import com.bytedance.common.wschannel.model.WsPacket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireFrameCodecTest {
    private static WsPacket.Header header(String key, String value) {
        WsPacket.Header header = new WsPacket.Header();
        header.setKey(key);
        header.setValue(value);
        return header;
    }

    /**
     * Renders every field on one line. Encoding and type are quoted, so an empty string shows as
     * ''. The payload appears as its length, which needs a non-null array.
     */
    private static String text(WsPacket p) {
        List<String> headers = new ArrayList<>();
        for (WsPacket.Header h : p.getHeaders()) {
            headers.add(h.getKey() + "=" + h.getValue());
        }
        return p.getSeqId() + " " + p.getLogId() + " " + p.getService() + " " + p.getMethod() + " " + headers + " '"
                + p.getPayloadEncoding() + "' '" + p.getPayloadType() + "' " + p.getPayload().length;
    }

    // The shared codec keeps every field; absent headers, strings and payload come back empty, never null; bad bytes throw.
    @Test
    public void codecRoundTripsFullAndEmptyPackets() throws Exception {
        WireCodec codec = CodecHolder.getCodec();
        WsPacket full = WsPacket.Builder.create(4).setService(20032).setMethod(2).setPayloadEncoding("gzip")
                .setPayloadType("pb").setPayload(new byte[]{1, 2, 3}).build();
        // 1L << 40 is 1099511627776, past 32 bits, and -1 checks a negative log id; header b's
        // null value comes back as "b=".
        full.setSeqId(1L << 40);
        full.setLogId(-1);
        full.setHeaders(List.of(header("a", "1"), header("b", null)));
        assertEquals("1099511627776 -1 20032 2 [a=1, b=] 'gzip' 'pb' 3", text(codec.decode(codec.encode(full))));
        assertEquals("0 0 0 0 [] '' '' 0", text(codec.decode(codec.encode(new WsPacket()))));
        assertNull(codec.encode(null));
        // 0x0a opens field 1 as length-delimited with length 5, but only one byte follows, so
        // decode throws IOException.
        assertThrows(IOException.class, () -> codec.decode(new byte[]{0x0a, 0x05, 0x01}));
    }

    // Close codes below 1000, reserved (1004-1006, 1012-2999) or from 5000 are refused; the others pass.
    @Test
    public void closeCodesOutsideRangeOrReservedAreRefused() {
        // Each accepted code sits at the edge of an allowed range, and each code in the next loop
        // sits at the edge of a refused one.
        for (int code : new int[]{1000, 1003, 1007, 1011, 3000, 4999}) {
            WebSocketProtocol.validateCloseCode(code);
        }
        for (int code : new int[]{999, 1004, 1006, 1012, 2999, 5000}) {
            assertThrows(IllegalArgumentException.class, () -> WebSocketProtocol.validateCloseCode(code));
        }
    }
}
