/*
 * Holds the one shared WireCodec for the process: getCodec returns whatever setCodec last stored,
 * which starts as a WireFrameCodec.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CodecHolder {
    public static ChangeQuickRedirect changeQuickRedirect;

    private static WireCodec defaultCodec = new WireFrameCodec();

    private static WireCodec codec = defaultCodec;

    public static WireCodec getCodec() {
        return codec;
    }

    public static void setCodec(WireCodec theCodec) {
        if (PatchProxy.proxy(new Object[]{theCodec}, null, changeQuickRedirect, true, "2736e465ef302f7b96ebf41dd7164e1a") != null) {
            return;
        }
        // The argument is passed through ZeusTransformUtils first. If the result is null, the
        // early return keeps the current codec, so callers can never clear it to null.
        theCodec = (WireCodec) ZeusTransformUtils.wrapperContextForParams(theCodec, WireCodec.class, "jaldalix.plugin.common.androidx");
        if (theCodec == null) {
            return;
        }

        codec = theCodec;
    }
}
