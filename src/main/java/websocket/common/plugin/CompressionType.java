/*
 * Wire enum of how a payload is compressed, with one constant, for uncompressed data.
 */
package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * How a V1 payload is compressed; only uncompressed payloads are handled (see sync.proto).
 */
public enum CompressionType implements WireEnum {
    Uncompress(0);

    public static final ProtoAdapter<CompressionType> ADAPTER = new EnumAdapter<CompressionType>(CompressionType.class) {
        @Override
        protected CompressionType fromValue(int value) {
            // Any number but 0 gives null, marking it as no known constant.
            return value == 0 ? Uncompress : null;
        }
    };
    /**
     * The number sent on the wire, 0 for Uncompress.
     */
    private final int value;

    CompressionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
