package websocket.common.plugin;

/**
 * 请求调度器
 * 通过添加Envelope任务调度发送
 */
public interface TaskScheduler extends Plugin {

    /**
     * 添加新的任务
     *
     * @param task 待添加的任务
     */
    void apply(Envelope task);

    /**
     * 是否还有未发送的消息
     *
     * @return 是否还有消息
     */
    boolean hasPending();
}
