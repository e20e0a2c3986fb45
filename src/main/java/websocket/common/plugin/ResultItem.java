package websocket.common.plugin;

/**
 * One result a DataSource fetch yields.
 */
public class ResultItem {
}
