package websocket.common.plugin;

/**
 * The HTTP path of the sync SDK: POSTs a binary body to an absolute url and returns the binary
 * response body. Failures throw.
 */
public interface NetworkClient extends Plugin {
    byte[] post(String url, byte[] body, String contentType);
}
