package websocket.common.plugin;

/**
 * Takes the server's Notify: the stored logs of its sync id are handed on again, or, without a
 * sync id, the snapshots are delivered again.
 */
public class BusinessNotifyHandler implements PackageHandler {
    private final MessagePoster poster;

    public BusinessNotifyHandler(MessagePoster poster) {
        this.poster = poster;
    }

    @Override
    public boolean handle(ReportRequest data) {
        if (data.header == null || data.header.type != MessageType.Notify) {
            return false;
        }
        if (data.header.syncId != null) {
            poster.requestPatch(data.header.syncId);
        } else {
            poster.scheduleBusinessNotify();
        }
        return true;
    }
}
