package websocket.common.plugin;

/**
 * package 处理器
 */
public interface PackageHandler {

    /**
     * 消息处理
     *
     * @param data ReportRequest
     * @return true：消息已处理；false：没处理，给其它handler处理
     */
    boolean handle(ReportRequest data);
}
