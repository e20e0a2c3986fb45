/*
 * Wire enum marking a payload entry as InValid (0) or Valid (1); EventSenderImpl marks each
 * payload entry it builds as Valid. Its adapter decodes integers back into constants through
 * fromCode.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum ValidityState implements WireEnum {
    InValid(0),
    Valid(1);
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final ProtoAdapter<ValidityState> ADAPTER = new ValidityStateAdapter();
    private final int value;

    private ValidityState(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0 or 1 gives null.
     */
    public static ValidityState fromCode(int code) {
        switch(code) {
            case 0:
                return InValid;
            case 1:
                return Valid;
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
    private static final class ValidityStateAdapter extends EnumAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public WireEnum fromValue(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "910fe23762401f73e902e2d4a0bf0b33");
            return result != null ? (WireEnum)result.result : this.fromCode(code);
        }

        ValidityStateAdapter() {
            super(ValidityState.class);
        }

        public ValidityState fromCode(int code) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(code)}, this, changeQuickRedirect, false, "910fe23762401f73e902e2d4a0bf0b33");
            return result != null ? (ValidityState)result.result : ValidityState.fromCode(code);
        }
    }
}
