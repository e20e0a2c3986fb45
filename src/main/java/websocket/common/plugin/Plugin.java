package websocket.common.plugin;

/**
 * 插件基类
 */
public interface Plugin {
}
