/*
 * Wire enum for keys in a header's extras map, each constant carrying its proto integer from 0 to
 * 4. EventSenderImpl uses AppEvent, Params and ResponseMsg as map keys through getValue. The
 * nested adapter lets Wire turn decoded integers back into constants through fromCode.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum EventParamKey implements WireEnum {
    Business(0),
    AppEvent(1),
    Params(2),
    ResponseCode(3),
    ResponseMsg(4);
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final ProtoAdapter<EventParamKey> ADAPTER = new EventParamKeyAdapter();
    private final int value;

    private EventParamKey(int value) {
        this.value = value;
    }

    /**
     * Codes outside 0 to 4 give null rather than throwing.
     */
    public static EventParamKey fromCode(int code) {
        switch(code) {
            case 0:
                return Business;
            case 1:
                return AppEvent;
            case 2:
                return Params;
            case 3:
                return ResponseCode;
            case 4:
                return ResponseMsg;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * fromValue forwards to this fromCode, which forwards to the enum's own switch unless a proxy
     * result is returned first.
     */
    private static final class EventParamKeyAdapter extends EnumAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public WireEnum fromValue(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "7ea7414fafa703c23119a51e66952a8c");
            return result != null ? (WireEnum)result.result : this.fromCode(code);
        }

        EventParamKeyAdapter() {
            super(EventParamKey.class);
        }

        public EventParamKey fromCode(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "7ea7414fafa703c23119a51e66952a8c");
            return result != null ? (EventParamKey)result.result : EventParamKey.fromCode(code);
        }
    }
}
