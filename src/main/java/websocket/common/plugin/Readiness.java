package websocket.common.plugin;

/**
 * 就绪状态回调
 */
public interface Readiness extends Callback {
    /**
     * 当链接就绪时执行此方法
     */
    void onReady();

    /**
     * 当链接就绪状态结束时执行
     */
    void onRelease();
}
