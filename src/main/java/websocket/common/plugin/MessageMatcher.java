package websocket.common.plugin;

/**
 * 消息匹配器
 * 用于判断给定的消息是否符合预期
 */
public interface MessageMatcher {
    /**
     * 判断消息是否匹配
     *
     * @param message 待判断消息
     * @return 是否匹配
     */
    boolean matches(SyncMessage message);
}
