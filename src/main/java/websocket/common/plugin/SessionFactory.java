package websocket.common.plugin;

/**
 * Builds the session of a newly registered business.
 */
public interface SessionFactory {
    Session createSession(Long bizId);
}
