package websocket.common.plugin;

import android.text.TextUtils;

/**
 * Small helpers of the V1 pipeline.
 */
public final class SyncUtils {
    private SyncUtils() {
    }

    /**
     * Whether two user versions name the same user.
     */
    public static boolean isSameUser(String version, String other) {
        return TextUtils.equals(version, other);
    }
}
