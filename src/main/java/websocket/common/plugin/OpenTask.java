/*
 * Runs the open of one socket on the channel: if the socket is still current, it sets the state to
 * open, sends the shared preferences, then passes the handshake response to the socket listener
 * and, when one is set, the callback.
 */
package websocket.common.plugin;

import com.bytedance.common.utility.Logger;

import okhttp3.Response;

public class OpenTask implements Runnable {




    final WsChannel.ConnectionListener connectionListener;

    final SocketCallback socket;

    final Response response;

    OpenTask(WsChannel.ConnectionListener connectionListener, SocketCallback socket, Response response) {
        this.connectionListener = connectionListener;
        this.socket = socket;
        this.response = response;
    }

    @Override
    public void run() {
        Logger.d("WsChannelSdk_ok","----------onOpen--------");
        // An open from a socket that has since been replaced is dropped and leaves the state
        // untouched.
        if (connectionListener.wsChannel.currentSocket == socket) {
            connectionListener.wsChannel.updateState(WsConstants.STATE_OPEN);
            connectionListener.wsChannel.sendSharedPrefs();
            connectionListener.wsChannel.socketListener.onConnected(response);
            if (connectionListener.wsChannel.callback != null) {
                connectionListener.wsChannel.callback.onOpen(response);
            }

        }
    }
}
