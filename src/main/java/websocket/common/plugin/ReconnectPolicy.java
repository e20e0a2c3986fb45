/*
 * Pairs a heartbeat interval with a reconnect interval. Its next() falls back to a new default
 * policy rather than deriving one from the current values. Like the other settings classes, each
 * method first defers to a PatchProxy result when one is returned.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class ReconnectPolicy implements ConnectionSettings {

    public static ChangeQuickRedirect changeQuickRedirect;
    public static final long MAX_TIMEOUT = 270000;

    /*心跳间隔*/
    private long heartbeatInterval;
    /*长连接重连间隔*/
    private long reconnectInterval;

    @Override
    public ConnectionSettings next() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "07404edc8d699ae436a2a91b6f0ceb6a");
        return proxy != null ? (ConnectionSettings) proxy.result : createDefaultPolicy();
    }

    /**
     * The no-argument form leaves both intervals at zero.
     */
    public ReconnectPolicy() {
    }

    public ReconnectPolicy(long heartbeatInterval, long reconnectInterval) {
        this.heartbeatInterval = heartbeatInterval;
        this.reconnectInterval = reconnectInterval;
    }

    public long getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    /**
     * Package-private, so only classes in this package can change the heartbeat interval after
     * construction.
     */
    void setHeartbeatInterval(long heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public long getReconnectInterval() {
        return this.reconnectInterval;
    }

    public ReconnectPolicy createDefaultPolicy() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "07404edc8d699ae436a2a91b6f0ceb6a");
        return proxy != null ? (ReconnectPolicy) proxy.result : new DefaultReconnectBackoff();
    }

    private static class DefaultReconnectBackoff extends ReconnectPolicy {

        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * A heartbeat interval of -1 here is the named no-limit marker, not a duration.
         */
        private static final long NO_LIMIT = -1;
        private static final long RETRY_DELAY = 5000L;

        @Override
        public ConnectionSettings next() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1fda84093fa52a15cf29fa2f41f0fcc6");
            // Resolves again to createDefaultPolicy, so repeated next() calls keep producing
            // defaults with heartbeat -1 and reconnect 5000.
            return proxy != null ? (ConnectionSettings) proxy.result : super.createDefaultPolicy();
        }

        /**
         * Private, so code outside ReconnectPolicy obtains a default through createDefaultPolicy.
         */
        private DefaultReconnectBackoff() {
            super(NO_LIMIT, RETRY_DELAY);
        }
    }
}
