package websocket.common.plugin;

/**
 * Settings of a connection strategy; next() gives the settings to use from now on.
 */
public interface ConnectionSettings {

    ConnectionSettings next();
}
