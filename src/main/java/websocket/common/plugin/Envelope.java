package websocket.common.plugin;

/**
 * 消息信封
 */
public class Envelope {
    /**
     * 对象关联的消息
     */
    public SyncMessage payload;
    /**
     * 是否待确认消息
     */
    public boolean pending;
    /**
     * 消息发送的数据管道
     */
    public Connection sender;
    /***
     * 任务当前状态
     */
    public boolean active;
}
