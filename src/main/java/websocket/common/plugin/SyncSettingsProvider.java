package websocket.common.plugin;

/**
 * Supplies the sync service's settings.
 */
public class SyncSettingsProvider {
    public static SyncSettings create() {
        return new SyncSettings();
    }
}
