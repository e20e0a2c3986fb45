/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package websocket.common.plugin;

public class MarkerType {
}
