package websocket.common.plugin;

/**
 * The scene a business registers in; a business may leave it unset.
 */
public interface SyncScene {
}
