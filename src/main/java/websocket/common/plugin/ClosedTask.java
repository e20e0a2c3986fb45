/*
 * Runs the close of one socket on the channel: when that socket is still the channel's current
 * one, it marks the channel closed, clears the socket, notifies the socket listener and the
 * optional callback, then decides whether and how to reconnect.
 */
package websocket.common.plugin;

import android.util.Pair;

import com.bytedance.common.utility.Logger;

public class ClosedTask implements Runnable {

    final WsChannel.ConnectionListener connectionListener;

    final SocketCallback socket;

    final String url;

    final int code;

    final String reason;

    ClosedTask(WsChannel.ConnectionListener connectionListener, SocketCallback socket, String url, int code, String reason) {
        this.connectionListener = connectionListener;
        this.socket = socket;
        this.url = url;
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void run() {
        Logger.d("WsChannelSdk_ok","----------onClosed--------");
        // A close from a socket that has already been replaced is ignored, so a late event cannot
        // tear down a newer connection.
        if (connectionListener.wsChannel.currentSocket == socket) {
            connectionListener.wsChannel.updateState(WsConstants.STATE_CLOSED);
            connectionListener.wsChannel.currentSocket = null;
            connectionListener.wsChannel.socketListener.onDisconnected();
            if (connectionListener.wsChannel.callback != null) {
                connectionListener.wsChannel.callback.onClosed(url, code,
                        reason);
            }

            // The reconnect-on-close flag is one-shot and is cleared before reconnecting, so a
            // later close does not reuse it; otherwise, unless a close is under way, the url
            // provider's next pair supplies a String first and a Long second for the reconnect.
            if (connectionListener.wsChannel.reconnectOnClose) {
                connectionListener.wsChannel.reconnectOnClose = false;
                connectionListener.wsChannel.reconnect(
                        connectionListener.wsChannel.urlProvider.getUrl());
            } else if (!connectionListener.wsChannel.closing) {
                Pair connectInfo = connectionListener.wsChannel.urlProvider.nextConnectInfo(null);
                connectionListener.wsChannel.reconnect((Long) connectInfo.second, (String) connectInfo.first, true);
            }

        }
    }
}
