/*
 * Wraps one OkHttp websocket. The constructor strips the query from the URL and opens the socket,
 * and send, close and cancel act on that socket. Each OkHttp event is passed on with this wrapper
 * instead of OkHttp's WebSocket, so the listener can tell its sockets apart. Text frames are not
 * forwarded, because only the binary onMessage is overridden.
 */
package websocket.common.plugin;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * One socket opened through OkHttp's newWebSocket; hands OkHttp's events to a SocketListener with
 * itself as the socket.
 */
public class SocketCallback extends WebSocketListener {

    /**
     * The request URL without its query (which carries the token).
     */
    final String url;
    private final SocketListener listener;
    private final WebSocket webSocket;

    SocketCallback(OkHttpClient client, Request request, SocketListener listener) {
        // Setting the query to null removes the whole query string, so the kept URL can be logged
        // without the token.
        this.url = request.url().newBuilder().query(null).build().toString();
        // The listener is set before the socket is opened, because OkHttp calls back on its own
        // threads once the connection is set up.
        this.listener = listener;
        this.webSocket = client.newWebSocket(request, this);
    }

    boolean send(ByteString bytes) {
        // Returns false when OkHttp does not accept the frame.
        return webSocket.send(bytes);
    }

    /**
     * The code must pass WebSocketProtocol's close-code check.
     */
    void close(int code, String reason) {
        // An invalid code throws here, before anything is sent to the socket.
        WebSocketProtocol.validateCloseCode(code);
        webSocket.close(code, reason);
    }

    void cancel() {
        // Drops the connection at once, without a close handshake.
        webSocket.cancel();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        listener.onOpen(this, response);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        listener.onBinaryMessage(this, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        listener.onClosing(this, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        listener.onClosed(this, code, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        listener.onFailure(this, t, response);
    }
}
