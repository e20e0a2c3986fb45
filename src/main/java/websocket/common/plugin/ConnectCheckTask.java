/*
 * Starts a connect only when the channel is not open, connecting or reconnecting: in any other
 * state it applies the given parameters and hands the urls to the channel as a MSG_CONNECT
 * message, and in those three states it only logs the state.
 */
package websocket.common.plugin;

import android.util.Log;

import java.util.List;
import java.util.Map;

public class ConnectCheckTask implements Runnable {

    final WsChannel wsChannel;

    final Map params;

    final List urls;

    ConnectCheckTask(WsChannel wsChannel, Map params, List urls) {
        this.wsChannel = wsChannel;
        this.params = params;
        this.urls = urls;
    }

    @Override
    public void run() {
        int state = wsChannel.getConnectionState();
        if (state != WsConstants.STATE_OPEN
                && state != WsConstants.STATE_CONNECTING
                && state != WsConstants.STATE_RECONNECTING) {
            // Parameters are applied before the message is handled, so the connect sees them.
            wsChannel.applyConnectParams(this.params);
            wsChannel.handleMsg(wsChannel.mHandler.obtainMessage(WsChannel.MSG_CONNECT,
                    urls));
        } else {
            Log.d("WsChannelSdk_ok", "cancel connect :,current state = " + state);
        }
    }
}
