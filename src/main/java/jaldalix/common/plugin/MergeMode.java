/*
 * Wire protobuf enum for a merge mode, with wire value 0 for Normal and 1 for Merged; ADAPTER
 * encodes through getValue and decodes through fromValue.
 */
package jaldalix.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum MergeMode implements WireEnum {
    Normal(0),
    Merged(1);

    public static ChangeQuickRedirect changeQuickRedirect;
    public static final ProtoAdapter<MergeMode> ADAPTER = new MergeModeAdapter();
    private final int value;

    /**
     * Wire adapter that maps decoded integers back to constants by delegating to
     * MergeMode.fromValue.
     */
    private static final class MergeModeAdapter extends EnumAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public WireEnum fromValue(int value) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(value)}, this, changeQuickRedirect, false, "b8f9cae7e89854cca917f25a95794309");
            return proxy != null ? (WireEnum) proxy.result : resolveValue(value);
        }

        MergeModeAdapter() {
            super(MergeMode.class);
        }

        public MergeMode resolveValue(int value) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(value)}, this, changeQuickRedirect, false, "b8f9cae7e89854cca917f25a95794309");
            return proxy != null ? (MergeMode) proxy.result : MergeMode.fromValue(value);
        }
    }

    /**
     * Returns null for any value other than 0 or 1, for example 2, so the Wire adapter and any
     * other caller must treat null as an unrecognised mode.
     */
    public static MergeMode fromValue(int value) {
        if (value == 0) {
            return Normal;
        }
        if (value != 1) {
            return null;
        }
        return Merged;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    private MergeMode(int value) {
        this.value = value;
    }
}
