/*
 * On a failure, clears the stored download sync id unless keepLocal is set, then sends a
 * calibration request for that sync id and bucket in either case.
 */
package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * Answers sync failures of the V1 client with a calibration request.
 */
public class V1Listener implements FailureNotifier {
    private final EventSender sender;

    public V1Listener(EventSender sender) {
        this.sender = sender;
    }

    @Override
    public void notifyFailure(long syncId, SyncTarget bucket, String message, boolean keepLocal) {
        if (!keepLocal) {
            PluginRegistry.get(SyncRepository.class).clearDownloadSyncId(syncId);
        }
        sender.sendCalibration(syncId, bucket, message);
    }
}
