package websocket.common.plugin;

/**
 * Whether the app is in the foreground or the background, as the heartbeat strategy sees it.
 */
public enum AppState {
    STATE_FOREGROUND,
    STATE_BACKGROUND
}
