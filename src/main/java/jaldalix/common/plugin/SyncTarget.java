package jaldalix.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The bucket a piece of sync data belongs to: the device, or the logged-in user. Wire numbers
 * 0 and 1 (see sync.proto).
 */
public enum SyncTarget implements WireEnum {
    Device(0),
    User(1);

    public static final ProtoAdapter<SyncTarget> ADAPTER = new SyncTargetAdapter();
    private final int value;

    private static final class SyncTargetAdapter extends EnumAdapter<SyncTarget> {
        SyncTargetAdapter() {
            super(SyncTarget.class);
        }

        @Override
        protected SyncTarget fromValue(int value) {
            return SyncTarget.fromValue(value);
        }
    }

    /**
     * Any number other than 0 or 1 gives null.
     */
    public static SyncTarget fromValue(int value) {
        if (value == 0) {
            return Device;
        }
        if (value == 1) {
            return User;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    SyncTarget(int value) {
        this.value = value;
    }
}
