package websocket.common.plugin;

import java.util.List;

/**
 * Requests sent together: canFallback lets them go over HTTP when the websocket stays down, and
 * direct sends them over HTTP straight away.
 */
public class BatchRequest {
    public List<ReportRequest> items;
    public boolean canFallback;
    public boolean direct;
}
