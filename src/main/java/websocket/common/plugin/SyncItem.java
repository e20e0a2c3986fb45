package websocket.common.plugin;

/**
 * A listener of one business: told each piece of data delivered to it.
 */
public interface SyncItem {
    void onSync(SettingsHolder.SettingsPacket packet);
}
