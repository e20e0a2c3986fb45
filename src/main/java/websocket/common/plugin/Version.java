package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The protocol version in a SyncHeader; the V2 client writes V2. Wire numbers 0 to 2 (see
 * sync.proto).
 */
public enum Version implements WireEnum {
    Unknown(0),
    V1(1),
    V2(2);

    public static final ProtoAdapter<Version> ADAPTER = new EnumAdapter<Version>(Version.class) {
        @Override
        protected Version fromValue(int value) {
            return Version.fromValue(value);
        }
    };
    private final int value;

    Version(int value) {
        this.value = value;
    }

    /**
     * Unknown numbers give null.
     */
    public static Version fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
