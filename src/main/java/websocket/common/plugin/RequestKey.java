/*
 * Mutable holder for a single string key, set when it is constructed.
 */
package websocket.common.plugin;

public class RequestKey {
    public String key;
    public RequestKey(String key) {
        this.key = key;
    }
}
