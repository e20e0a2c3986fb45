package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * What made the client report its cursors: startup, return to the foreground, login, or a
 * heartbeat. Sent as a 4-byte little-endian int under EventParamKey.AppEvent (see sync.proto).
 */
public enum AppEventType implements WireEnum {
    Startup(1),
    Switch2Foreground(2),
    Login(3),
    SyncHeartbeat(4);

    public static final ProtoAdapter<AppEventType> ADAPTER = new EnumAdapter<AppEventType>(AppEventType.class) {
        @Override
        protected AppEventType fromValue(int value) {
            return AppEventType.fromValue(value);
        }
    };
    private final int value;

    AppEventType(int value) {
        this.value = value;
    }

    /**
     * Unknown numbers give null.
     */
    public static AppEventType fromValue(int value) {
        for (AppEventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }
}
