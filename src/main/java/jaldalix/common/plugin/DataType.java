package jaldalix.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * What a log carries: the full data, or an increment merged into the data before it. Wire numbers
 * 1 and 2, as SyncConstants' SYNC_TYPE_FULL and SYNC_TYPE_INCREMENTAL (see sync.proto).
 */
public enum DataType implements WireEnum {
    Full(1),
    Increment(2);

    public static final ProtoAdapter<DataType> ADAPTER = new EnumAdapter<DataType>(DataType.class) {
        @Override
        protected DataType fromValue(int value) {
            return DataType.fromValue(value);
        }
    };
    private final int value;

    DataType(int value) {
        this.value = value;
    }

    /**
     * Any number other than 1 or 2 gives null.
     */
    public static DataType fromValue(int value) {
        return value == 1 ? Full : value == 2 ? Increment : null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
