package jaldalix.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * How a business consumes its data: every log one by one, or only the latest merged snapshot.
 * Wire numbers 0 and 1 (see sync.proto).
 */
public enum SyncMode implements WireEnum {
    OneByOne(0),
    Snapshot(1);

    public static final ProtoAdapter<SyncMode> ADAPTER = new EnumAdapter<SyncMode>(SyncMode.class) {
        @Override
        protected SyncMode fromValue(int value) {
            return SyncMode.fromValue(value);
        }
    };
    private final int value;

    SyncMode(int value) {
        this.value = value;
    }

    /**
     * Any number other than 0 or 1 gives null.
     */
    public static SyncMode fromValue(int value) {
        return value == 0 ? OneByOne : value == 1 ? Snapshot : null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
