/*
 * Converts between SyncTarget and its stored int, with Device as the default in both directions.
 * Unknown ints decode to Device, and a null target encodes as Device's value.
 */
package jaldalix.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class SyncTargetConverter {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static SyncTarget fromValue(int value) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(value)}, null, changeQuickRedirect, true, "81028d5b0ad66279db7b4a05efb3bf8d");
        if (proxy != null) {
            return (SyncTarget) proxy.result;
        }
        // An unknown value, where SyncTarget.fromValue returns null, falls back to Device, so
        // callers never get null.
        SyncTarget st = SyncTarget.fromValue(value);
        if (st == null) {
            return SyncTarget.Device;
        }
        return st;
    }

    public static int toValue(SyncTarget status) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{status}, null, changeQuickRedirect, true, "27a52d79e9885f7ad497603e6588913c");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        // Mapping null to Device's value means toValue(null) followed by fromValue gives Device,
        // the same result as an unknown int.
        if (status == null) {
            return SyncTarget.Device.getValue();
        }
        return status.getValue();
    }
}
