/*
 * Immutable holder for one string value and two boolean flags, all set once by the constructor.
 */
package websocket.common.plugin;

public class ResultFlags {
    public final boolean primary;
    public final String value;
    public final boolean fallback;

    public ResultFlags(boolean primary, String value, boolean fallback) {
        this.primary = primary;
        this.value = value;
        this.fallback = fallback;
    }
}
