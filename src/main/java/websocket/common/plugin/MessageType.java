package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * What a V1 report request carries (see sync.proto). Client to server: Data (payload upload), ACK
 * (stored cursor), Poll, Event, Calibration. Server to client: Data (sync logs), ACK (upload
 * accepted), Config (businesses of a sync id), Notify (deliver again).
 */
public enum MessageType implements WireEnum {
    None(0),
    Data(1),
    ACK(2),
    Poll(3),
    Event(4),
    Calibration(5),
    Config(6),
    Notify(7);

    public static final ProtoAdapter<MessageType> ADAPTER = new EnumAdapter<MessageType>(MessageType.class) {
        @Override
        protected MessageType fromValue(int value) {
            return MessageType.fromValue(value);
        }
    };
    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * Unknown numbers give null.
     */
    public static MessageType fromValue(int value) {
        for (MessageType type : values()) {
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
