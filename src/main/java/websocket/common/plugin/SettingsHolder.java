package websocket.common.plugin;

/**
 * Holds the packet that the sync SDK delivers to a business.
 */
public class SettingsHolder {
    /**
     * One delivered piece of business data: the payload (UTF-8 JSON), and the device, user
     * version and cursor it belongs to.
     */
    public static class SettingsPacket {
        public byte[] data;
        public String did;
        public String version;
        public long cursor;
    }
}
