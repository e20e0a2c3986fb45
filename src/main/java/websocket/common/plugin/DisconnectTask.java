package websocket.common.plugin;

import java.util.List;
import java.util.Map;

/**
 * Applies the given parameters, then hands MSG_REFRESH with the urls to the
 * channel, whatever its current state.
 */
public class DisconnectTask implements Runnable {


    final WsChannel wsChannel;

    final Map params;

    final List urls;


    DisconnectTask(WsChannel wsChannel, Map params, List urls) {
        this.wsChannel = wsChannel;
        this.params = params;
        this.urls = urls;
    }

    @Override
    public void run() {
        wsChannel.applyConnectParams(this.params);
        wsChannel.handleMsg(wsChannel.mHandler.obtainMessage(WsChannel.MSG_REFRESH,
                urls));
    }
}
