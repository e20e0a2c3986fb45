package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import okio.Buffer;
import okio.ByteString;

public final class WebSocketProtocol {
    private WebSocketProtocol() {
        throw new AssertionError("No instances.");
    }

    static final int OPCODE_PING = 0x9;
    static final int OPCODE_PONG = 0xA;
    /**
     * 0x7d is 125, the largest payload a control frame may carry.
     */
    static final long MAX_CONTROL_PAYLOAD_LENGTH = 0x7d;
    /**
     * A close payload starts with a 2-byte status code, which leaves 125 - 2 = 123 bytes for the
     * reason.
     */
    static final long CLOSE_PAYLOAD_MAX_LENGTH = MAX_CONTROL_PAYLOAD_LENGTH - 2;
    /**
     * A length byte of 126 means a 16-bit length follows, up to 0xffff = 65535.
     */
    static final int PAYLOAD_SHORT_CODE = 0x7e;
    static final long PAYLOAD_SHORT_MAX = 0xffffL;
    /**
     * A length byte of 127 means a 64-bit length follows.
     */
    static final int PAYLOAD_LONG_CODE = 0x7f;
    static final int CLOSE_GOING_AWAY = 1001;
    static final int CLOSE_NO_STATUS = 1005;
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * GUID appended to the key in {@link #computeAcceptKey(String)}.
     */
    static final String SERVER_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    /**
     * First byte in a frame. Masks the opcode and contains the FIN flag which indicates this frame is the last one in
     * the message.
     */
    static final int FLAG_FIN = 1 << 7; // 0x80
    static final int FLAG_RSV1 = 1 << 6; // 0x40
    static final int FLAG_RSV2 = 1 << 5; // 0x20
    static final int FLAG_RSV3 = 1 << 4; // 0x10
    static final int OPCODE_MASK = 0xf;
    /**
     * Opcodes with this bit set are control frames: close 0x8, ping 0x9 and pong 0xA.
     */
    static final int FLAG_CONTROL = 1 << 3; // 0x8

    /**
     * Second byte in a frame. Masks the payload length and if the payload is masked.
     */
    static final int FLAG_MASK = 1 << 7; // 0x80
    static final int PAYLOAD_LENGTH_MASK = 0x7f;
    static final int OPCODE_CONTINUATION = 0x0;
    static final int OPCODE_TEXT = 0x1;
    static final int OPCODE_BINARY = 0x2;
    static final int OPCODE_CONTROL_CLOSE = 0x8;

    /**
     * Masks or unmasks the cursor's data in place by XORing each byte with the key, cycling through the key across
     * all segments of the cursor.
     */
    static void toggleMask(Buffer.UnsafeCursor frameCursor, byte[] key) {
        if (PatchProxy.proxy(new Object[]{frameCursor, key}, null, changeQuickRedirect, true, "40e9312af91404a8810cecb0d8990008") != null) {
            return;
        }
        // keyIndex carries over between segments. With a 4-byte key and a 6-byte first segment,
        // the next segment starts at key[2].
        int keyIndex = 0;
        // The key must not be empty, since keyIndex %= 0 throws ArithmeticException.
        int keyLength = key.length;

        // The body runs before next(), so the cursor must already sit on its first segment.
        do {
            byte[] buffer = frameCursor.data;
            for (int i = frameCursor.start, end = frameCursor.end; i < end; i++, keyIndex++) {
                keyIndex %= keyLength;
                // XOR with the same key twice restores the byte, so this one routine both masks
                // and unmasks.
                buffer[i] = (byte) (buffer[i] ^ key[keyIndex]);
            }
        } while (frameCursor.next() != -1);
    }

    static String closeCodeMessage(int code) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(code)}, null, changeQuickRedirect, true, "fae1e7274d13ccf50077a54dca122f45");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // A null return means the code may be sent. Anything else is the reason it may not.
        if (code < 1000 || code >= 5000) {
            return "Code must be in range [1000,5000): " + code;
            // 1004..1006 and 1012..2999 are reserved close codes
        } else if (code >= 1004 && code <= 1006 || code >= 1012 && code <= 2999) {
            return "Code " + code + " is reserved and may not be used.";
        }
        return null;
    }

    static void validateCloseCode(int code) {
        if (PatchProxy.proxy(new Object[]{new Integer(code)}, null, changeQuickRedirect, true, "b9d384bc11c642dac04746670990ca0c") != null) {
            return;
        }
        // Throws IllegalArgumentException carrying the message from closeCodeMessage.
        String result = closeCodeMessage(code);
        if (result != null) {
            throw new IllegalArgumentException(result);
        }
    }

    /**
     * Returns the accept key for the specified {@code key}: the Base64 of the SHA-1 of the key followed by
     * {@link #SERVER_GUID}.
     */
    public static String computeAcceptKey(String key) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "7bde5e26312c0a7bd413c67de5bb6ab1");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // The key is used exactly as given, with no trimming, so stray whitespace changes the
        // result.
        return ByteString.encodeUtf8(key + SERVER_GUID).sha1().base64();
    }
}
