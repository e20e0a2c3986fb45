package websocket.common.plugin;

import jaldalix.common.plugin.SyncTarget;

/**
 * Told when the data of a sync id cannot be applied, so the server is asked to calibrate it.
 * keepLocal false means the local data of that sync id is broken and is dropped first.
 */
public interface FailureNotifier extends Plugin {
    void notifyFailure(long syncId, SyncTarget bucket, String message, boolean keepLocal);
}
