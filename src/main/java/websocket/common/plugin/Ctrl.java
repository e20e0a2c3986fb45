package websocket.common.plugin;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * The kind of a V2 message (SyncHeader.ctrl, see sync.proto). The server sends Default (data in
 * the entries), Settings (the server settings JSON in the first entry) and Receipt (what it
 * confirms: uploads by their entries, a subscription by its topic, with ResponseCode and
 * ResponseMsg in the header infos). The client sends the others; Ack confirms received entries.
 */
public enum Ctrl implements WireEnum {
    Default(0),
    Ack(1),
    Poll(2),
    Event(3),
    Sync(4),
    Upload(5),
    Subscribe(6),
    Unsubscribe(7),
    Settings(8),
    Receipt(9);

    public static final ProtoAdapter<Ctrl> ADAPTER = new EnumAdapter<Ctrl>(Ctrl.class) {
        @Override
        protected Ctrl fromValue(int value) {
            return Ctrl.fromValue(value);
        }
    };
    private final int value;

    Ctrl(int value) {
        this.value = value;
    }

    /**
     * Unknown numbers give null.
     */
    public static Ctrl fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : null;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Whether the server sends this kind.
     */
    public boolean fromServer() {
        return this == Default || this == Settings || this == Receipt;
    }
}
