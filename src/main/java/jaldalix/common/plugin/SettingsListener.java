package jaldalix.common.plugin;

import websocket.common.plugin.SettingsHolder;

/**
 * Told when new server settings arrive.
 */
public interface SettingsListener {
    void onSettingsUpdated(SettingsHolder.SettingsPacket settings);
}
