package websocket.common.plugin;

/**
 * Registry key of the source of the pipe to send through now.
 */
public interface ConnectionFactory extends Plugin {
    Connection getConnection();
}
