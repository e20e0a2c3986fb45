/*
 * Handles a reconnect event for one socket: a stale socket is ignored, and for the current one the
 * retry handler retries if it is already retrying, otherwise the socket listener is told to
 * reconnect.
 */
package websocket.common.plugin;

public class ReconnectTask implements Runnable {

    final WsChannel.ConnectionListener connectionListener;

    final SocketCallback socket;

    ReconnectTask(WsChannel.ConnectionListener connectionListener, SocketCallback socket) {
        this.connectionListener = connectionListener;
        this.socket = socket;
    }

    @Override
    public void run() {
        if (socket != connectionListener.wsChannel.currentSocket) {
            return;
        }
        if (connectionListener.wsChannel.retryHandler.isRetrying()) {
            connectionListener.wsChannel.retryHandler.retry();
        } else {
            connectionListener.wsChannel.socketListener.onReconnect();
        }
    }
}
