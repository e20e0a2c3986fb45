/*
 * Converts between DataType and its stored int. Each method first lets PatchProxy supply the
 * result.
 */
package jaldalix.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class DataTypeConverter {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Unknown values, where DataType.fromValue returns null, become Increment. Callers never get
     * null.
     */
    public static DataType fromValue(int value) {
        // value is boxed so that it can travel in the Object array handed to PatchProxy.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(value)}, null, changeQuickRedirect, true, "ccca3175a76c7ea2a3ed739c589ef804");
        if (proxy != null) {
            return (DataType) proxy.result;
        }
        DataType dataType = DataType.fromValue(value);
        if (dataType == null) {
            return DataType.Increment;
        }
        return dataType;
    }

    /**
     * Unless a patch result is given, this returns status.getValue(). status must therefore be
     * non-null, because getValue is called on it directly.
     */
    public static int toValue(DataType status) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{status}, null, changeQuickRedirect, true, "967174ba2b4026dff53bd40a29fc12e2");
        return proxy != null ? ((Integer) proxy.result).intValue() : status.getValue();
    }
}
