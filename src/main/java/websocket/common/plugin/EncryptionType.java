/*
 * Wire enum for the V1 payload encryption field, with its own adapter for encoding and decoding.
 */
package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * How a V1 payload is encrypted; only plaintext is handled (see sync.proto).
 */
public enum EncryptionType implements WireEnum {
    Plaintext(0);

    public static final ProtoAdapter<EncryptionType> ADAPTER = new EnumAdapter<EncryptionType>(EncryptionType.class) {
        @Override
        protected EncryptionType fromValue(int value) {
            // Only 0 maps to a constant; any other number gives null, which
            // MessageHeader.decodeEnum then keeps as an unknown field.
            return value == 0 ? Plaintext : null;
        }
    };
    private final int value;

    EncryptionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
