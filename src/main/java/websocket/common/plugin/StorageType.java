package websocket.common.plugin;

/**
 * Where the data of a stored log or snapshot is: inline, or in a file whose path the data holds.
 * Stored as its ordinal in the data_type column.
 */
public enum StorageType {
    ORIGIN,
    FILE_PATH;

    static StorageType of(Integer ordinal) {
        return ordinal == null ? null : values()[ordinal];
    }
}
