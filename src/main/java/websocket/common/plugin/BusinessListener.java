package websocket.common.plugin;

/**
 * Hears the data the sync SDK delivers to one registered business.
 */
public interface BusinessListener {
    void onBusinessMessage(SettingsHolder.SettingsPacket packet);
}
