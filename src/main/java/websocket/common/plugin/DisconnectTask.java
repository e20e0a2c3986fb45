package websocket.common.plugin;

import java.util.List;
import java.util.Map;

/**
 * Applies the given parameters, then hands message code 7 with the pending messages to the
 * channel, whatever its current state.
 */
public class DisconnectTask implements Runnable {


    final WsChannel wsChannel;

    final Map params;

    final List pendingMessages;


    DisconnectTask(WsChannel wsChannel, Map params, List pendingMessages) {
        this.wsChannel = wsChannel;
        this.params = params;
        this.pendingMessages = pendingMessages;
    }

    @Override
    public void run() {
        wsChannel.applyConnectParams(this.params);
        wsChannel.handleMsg(wsChannel.mHandler.obtainMessage(WsChannel.MSG_REFRESH,
                pendingMessages));
    }
}
