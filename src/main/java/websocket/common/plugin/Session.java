package websocket.common.plugin;

/**
 * What a business gets back when it registers: it uploads payloads, reads the latest device or
 * user data of a sync id, and unregisters.
 */
public interface Session {
    void sendPayload(long sequenceId, byte[] content);

    SettingsHolder.SettingsPacket queryDeviceData(long syncId);

    SettingsHolder.SettingsPacket queryUserData(long syncId, String version);

    void unregister();
}
