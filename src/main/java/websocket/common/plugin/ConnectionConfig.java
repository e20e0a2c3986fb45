/*
 * Holds the timing and retry values for a long-lived connection, and next() hands out a fresh
 * default set. Each method first offers its call to PatchProxy and returns the patch result when
 * one comes back; otherwise it runs its own body. The seven-value constructor seeds backoffDelay
 * and wakeupInterval from activeTimeout. Those two fields and state are the only ones with
 * setters, and StateMachineStrategy writes state whenever it leaves a non-IDLE state.
 */
package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 长连接配置
 */
public class ConnectionConfig implements ConnectionSettings {

    /**
     * Hook that PatchProxy checks in every method of this class; while it gives no result, the
     * plain method bodies run.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 活动超时时间
     */
    private long activeTimeout;
    /**
     * 无活动超时时间
     */
    private long idleTimeout;
    /**
     * 连接重试次数
     */
    private int retryTimes;
    /**
     * 最大重试次数
     */
    private int maxRetryTimes;
    /**
     * 心跳间隔
     */
    private long pingInterval;
    /**
     * 心跳接收响应超时时间
     */
    private long pingTimeout;
    /**
     * 重连延时
     */
    private long reconnectDelay;

    /**
     * 重连退避策略延时
     */
    private long backoffDelay;
    /**
     * 连接周期
     */
    private long wakeupInterval;

    /**
     * Type of the last non-IDLE state the strategy switched away from; it stays null until the
     * first such switch.
     */
    private StateType state;

    public ConnectionConfig createDefault() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ac6d94df2a3b29d9b335937881c5051c");
        // Without a patch result, each call builds a new DefaultConnectionConfig, so callers never
        // share one default instance.
        return proxy != null ? (ConnectionConfig) proxy.result : new DefaultConnectionConfig();
    }

    /**
     * Fixed default values; for example, activeTimeout 210000 also becomes the starting
     * backoffDelay and wakeupInterval through the seven-value constructor.
     */
    private static class DefaultConnectionConfig extends ConnectionConfig {

        public static ChangeQuickRedirect changeQuickRedirect;
        private static final long DEFAULT_ACTIVE_TIMEOUT = 210000L;
        private static final long DEFAULT_IDLE_TIMEOUT = 600000L;
        private static final int DEFAULT_RETRY_TIMES = 2;
        private static final int DEFAULT_MAX_RETRY_TIMES = 3;
        private static final long DEFAULT_PING_INTERVAL = 60000L;
        private static final long DEFAULT_PING_TIMEOUT = 20000L;
        private static final long DEFAULT_RECONNECT_DELAY = 5000L;


        @Override
        public ConnectionSettings next() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ba0c89b2bad7118f54f485513e07dac2");
            // Goes through createDefault, so asking a default config for its next config yields
            // another default with the same values.
            return proxy != null ? (ConnectionSettings) proxy.result : super.createDefault();
        }

        public DefaultConnectionConfig() {
            super(DEFAULT_ACTIVE_TIMEOUT, DEFAULT_IDLE_TIMEOUT, DEFAULT_RETRY_TIMES, DEFAULT_MAX_RETRY_TIMES, DEFAULT_PING_INTERVAL, DEFAULT_PING_TIMEOUT, DEFAULT_RECONNECT_DELAY);
        }
    }

    @Override
    public ConnectionSettings next() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ac6d94df2a3b29d9b335937881c5051c");
        // Falls back to the defaults, not to a copy of this instance's own values.
        return proxy != null ? (ConnectionSettings) proxy.result : createDefault();
    }

    /**
     * Leaves every number at zero and state null; only the seven-value constructor fills them in.
     */
    public ConnectionConfig() {
    }

    public ConnectionConfig(long activeTimeout, long idleTimeout, int retryTimes, int maxRetryTimes, long pingInterval, long pingTimeout, long reconnectDelay) {
        this.activeTimeout = activeTimeout;
        this.idleTimeout = idleTimeout;
        this.retryTimes = retryTimes;
        this.maxRetryTimes = maxRetryTimes;
        this.pingInterval = pingInterval;
        this.pingTimeout = pingTimeout;
        this.reconnectDelay = reconnectDelay;
        // Backoff and wakeup both start equal to activeTimeout and can be changed later only
        // through their setters.
        backoffDelay = activeTimeout;
        wakeupInterval = activeTimeout;
    }

    public long getActiveTimeout() {
        return activeTimeout;
    }

    public long getIdleTimeout() {
        return idleTimeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    public long getPingTimeout() {
        return pingTimeout;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    public long getBackoffDelay() {
        return backoffDelay;
    }

    public void setBackoffDelay(long backoffDelay) {
        this.backoffDelay = backoffDelay;
    }

    public StateType getState() {
        return state;
    }

    public void setState(StateType state) {
        this.state = state;
    }

    public long getWakeupInterval() {
        return wakeupInterval;
    }

    public void setWakeupInterval(long wakeupInterval) {
        this.wakeupInterval = wakeupInterval;
    }
}
