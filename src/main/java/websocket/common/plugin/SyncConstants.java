/*
 * Shared constants for the sync SDK, with no behavior of their own. They cover the names of its
 * preferences and databases, batch, queue and page sizes, priorities, result codes, sync types,
 * URL schemes and retry timing.
 */
package websocket.common.plugin;

public final class SyncConstants {

    public static final String SDK_NAME = "bd_sync_sdk";
    public static final String SDK_VERSION_KEY = "bytesync_sdk_version";
    public static final int SDK_VERSION_CODE = 20032;
    public static final String SP_NAME = "byte_sync_settings";
    public static final String DEVICE_ID = "device_id";

    public static final int BATCH_SIZE = 50;

    /**
     * A larger number means a higher priority: urgent 3, normal 2, low 1.
     */
    public static final int PRIORITY_URGENT = 3;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_LOW = 1;

    public static final String SERVER_SETTINGS_KEY = "server_settings";

    public static final String SEPARATOR = "_";
    /**
     * The v2 database and the original one use different file names, so they are stored as
     * separate files.
     */
    public static final String DB_NAME_V2 = "bd_sync_sdk_v2.db";
    public static final String DB_NAME = "bd_sync_sdk.db";

    public static final int ERROR_UNKNOWN = 1;
    /**
     * SUCCESS is 0 and ERROR_UNKNOWN is 1, while STATUS_OK is the HTTP 200 code, so internal
     * result codes and HTTP statuses are compared against different constants.
     */
    public static final int SUCCESS = 0;
    public static final int STATUS_OK = 200;
    public static final long REQUEST_TIMEOUT = 5000;
    public static final String UTF_8 = "UTF-8";

    public static final int SYNC_TYPE_FULL = 1;
    public static final int SYNC_TYPE_INCREMENTAL = 2;
    public static final long SYNC_ID_DEFAULT = 1L;

    public static final CharSequence ENCODING_GZIP = "gzip";

    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_FRONTIER = "frontier";

    public static final int MAX_QUEUE_SIZE = 100;
    public static final long MIN_DELAY = 0;
    public static final long MIN_INTERVAL = 1;
    public static final long RETRY_INTERVAL = 2000;

    public static final int PAGE_SIZE = 100;
}
