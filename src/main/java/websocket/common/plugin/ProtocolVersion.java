/*
 * Wire enum for the protocol version field, with Unknown as 0 and V1 as 1; every header
 * EventSenderImpl builds sets V1. Its adapter decodes integers back into constants through
 * fromCode.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ProtocolVersion implements WireEnum {
    Unknown(0),
    V1(1);
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final ProtoAdapter<ProtocolVersion> ADAPTER = new ProtocolVersionAdapter();
    private final int value;

    private ProtocolVersion(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0 or 1 gives null.
     */
    public static ProtocolVersion fromCode(int code) {
        switch(code) {
            case 0:
                return Unknown;
            case 1:
                return V1;
            default:
                return null;
        }
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * fromValue delegates to the adapter's fromCode, which falls through to the enum switch when
     * no proxy result comes back.
     */
    private static final class ProtocolVersionAdapter extends EnumAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public WireEnum fromValue(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "bc8a823ece3e5fd8cf38f505ea2bb8c0");
            return result != null ? (WireEnum)result.result : this.fromCode(code);
        }

        ProtocolVersionAdapter() {
            super(ProtocolVersion.class);
        }

        public ProtocolVersion fromCode(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "bc8a823ece3e5fd8cf38f505ea2bb8c0");
            return result != null ? (ProtocolVersion)result.result : ProtocolVersion.fromCode(code);
        }
    }
}
