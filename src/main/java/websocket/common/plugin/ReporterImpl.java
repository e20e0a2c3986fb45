package websocket.common.plugin;

/**
 * The V2 client's reporter; reports go through Monitor and EventReporter.
 */
public class ReporterImpl implements Reporter {
}
