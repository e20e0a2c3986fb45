/*
 * Single query BaseScheduler uses to choose foreground or background intervals.
 */
package websocket.common.plugin;

public interface ForegroundChecker {
    boolean isForeground();
}
