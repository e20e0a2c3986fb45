/*
 * Mutable holder for a single string tag, set when it is constructed.
 */
package websocket.common.plugin;

public class RequestTag {
    public String tag;

    public RequestTag(String tag) {
        this.tag = tag;
    }

}
