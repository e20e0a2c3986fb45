/*
 * Collects messages to compensate for; reset, flush and finish drive its lifecycle, and TAG is a
 * log prefix.
 */
package websocket.common.plugin;

/**
 * 补偿器
 */
public interface Compensator extends Plugin {
    String TAG = "[Compensator] ";

    /**
     * 添加需要补偿的数据包
     *
     * @param message 待补偿消息
     */
    void compensate(SyncMessage message);

    /**
     * 重置
     */
    void reset();

    void flush();

    void finish();
}
