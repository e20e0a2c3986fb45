package jaldalix.common.plugin;

import com.google.gson.annotations.SerializedName;

/**
 * The compensator part of the stored server settings (SettingsManager's "server_settings" JSON).
 * JSON keys, in seconds: "poll_interval" (HTTP poll while the websocket is down, default 60) and
 * "heartbeat_interval" (websocket heartbeat, default 60); a negative value stops the task.
 */
public class ServerConfig implements IntervalSettings {
    @SerializedName("poll_interval")
    private long pollInterval = 60;
    @SerializedName("heartbeat_interval")
    private long heartbeatInterval = 60;

    @Override
    public long getPollInterval() {
        return pollInterval;
    }

    @Override
    public long getHeartbeatInterval() {
        return heartbeatInterval;
    }
}
