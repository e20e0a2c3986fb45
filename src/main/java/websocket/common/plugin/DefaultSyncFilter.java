/*
 * Reports true only for a request whose header exists and has type MessageType.None; a missing
 * header or any other type returns false.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;

public class DefaultSyncFilter implements PackageHandler {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public boolean handle(ReportRequest msg) {
        if (msg.header == null) {
            return false;
        }

        if (msg.header.type == MessageType.None) {
            return true;
        }
        return false;
    }
}
