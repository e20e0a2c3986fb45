package websocket.common.plugin;

import android.os.Looper;

/**
 * Registry key of the looper of the V2 client's "sync-sdk-v2" thread, where its work runs.
 */
public interface LooperProvider extends Plugin {
    Looper getLooper();
}
