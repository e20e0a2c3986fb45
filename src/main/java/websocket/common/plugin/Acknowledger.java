package websocket.common.plugin;

import java.util.Set;

/**
 * 回执发送器
 */
public interface Acknowledger extends Plugin {


    /**
     * 发送回执
     *
     * @param set 待发送的回执ID
     */
    void acknowledge(Set<Long> set);
}
