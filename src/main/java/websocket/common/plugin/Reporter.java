package websocket.common.plugin;

/**
 * Registry key of the V2 client's reporter.
 */
public interface Reporter extends Plugin {
}
