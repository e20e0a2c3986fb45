package jaldalix.common.plugin;

import com.google.gson.annotations.SerializedName;

/**
 * The sync part of the stored server settings (SettingsManager's "server_settings" JSON). JSON
 * keys: "startup_delay_enabled" (boolean, default false), "startup_delay_seconds" (default 0) and
 * "inline_limit" (bytes a log may hold before it is kept in a file, default 102400).
 */
public class SyncConfig {
    @SerializedName("startup_delay_enabled")
    private boolean startupDelayEnabled;
    @SerializedName("startup_delay_seconds")
    private long delaySeconds;
    @SerializedName("inline_limit")
    private int inlineLimit = 100 * 1024;

    public boolean isStartupDelayEnabled() {
        return startupDelayEnabled;
    }

    public long getDelaySeconds() {
        return delaySeconds;
    }

    public int getInlineLimit() {
        return inlineLimit;
    }
}
