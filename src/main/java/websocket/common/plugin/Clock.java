/*
 * Timer plugin that holds ClockManager.EventListener registrations, exposes its TimeSource and
 * reports whether it is ready.
 */
package websocket.common.plugin;

/**
 * 时间计时器
 */
public interface Clock extends Plugin {
    void addListener(ClockManager.EventListener listener);

    void removeListener(ClockManager.EventListener listener);

    TimeSource getClock();

    /**
     * 计时器是否加载就绪
     */
    boolean isRunning();
}
