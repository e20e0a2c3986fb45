package websocket.common.plugin;

import java.util.Map;

/**
 * The settings v3 answer (JSON): "success" as message on success, the settings and the AB versions
 * (numbers, read as Double).
 */
public class SettingsResponse {
    public String message;
    public Data data;

    public boolean isSuccess() {
        return "success".equals(message) && data != null;
    }

    public static class Data {
        public Map<String, Object> settings;
        public Map<String, Object> abVersions;
    }
}
