package websocket.common.plugin;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.wschannel.WsThreadHandler;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * One channel's websocket connection: opens sockets with the channel's query parameters, retries
 * and reconnects with backoff, runs the heartbeat state machine, and tells its Callback on the WS
 * thread.
 */
public class WsChannel implements WeakHandler.IHandler {

    static final int MSG_CONNECT = 2;
    static final int MSG_RECONNECT = 3;
    static final int MSG_REFRESH = 7;
    /**
     * error_code of a failure that got no HTTP response.
     */
    static final int NO_RESPONSE = -1;

    /**
     * Told about the connection on the WS thread.
     */
    public interface Callback {
        void onOpen(Response response);

        void onClosed(String url, int code, String reason);

        void onFailed(String url, int errorCode);

        void onStateChanged(int state);

        void onMessage(byte[] data);
    }

    final Handler mHandler;
    /**
     * Dropped by close(), so nothing is reported after it.
     */
    Callback callback;
    final ConnectionListener connectionListener = new ConnectionListener(this);
    final SocketStateListener socketListener = new SocketStateListener();
    final UrlProvider urlProvider = new UrlProvider();
    final RetryHandler retryHandler = new RetryHandler();
    volatile SocketCallback currentSocket;
    /**
     * Set before a requested close so that the close reconnects at once (new parameters).
     */
    boolean reconnectOnClose;
    /**
     * Set once the channel is closed for good: nothing reconnects.
     */
    boolean closing;

    private final OkHttpClient client;
    private final ConnectionConfig config = (ConnectionConfig) new ConnectionConfig().next();
    private final StateMachineStrategy strategy = new StateMachineStrategy(config);
    private final Map<String, String> params = new LinkedHashMap<>();
    private volatile int state = WsConstants.STATE_IDLE;

    public WsChannel(OkHttpClient client, Callback callback, final AppState appState) {
        this.client = client;
        this.callback = callback;
        mHandler = new WeakHandler(WsThreadHandler.getInstance().getHandler().getLooper(), this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                strategy.start(heartbeatListener, mHandler);
                strategy.onAppStateChanged(appState);
            }
        });
    }

    /**
     * Connects with these parameters unless already open or connecting.
     */
    public void connect(Map<String, String> params, List<String> urls) {
        mHandler.post(new ConnectCheckTask(this, params, urls));
    }

    /**
     * Connects again with these parameters, closing the open socket first.
     */
    public void refresh(Map<String, String> params, List<String> urls) {
        mHandler.post(new DisconnectTask(this, params, urls));
    }

    public void onAppStateChanged(final AppState appState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                strategy.onAppStateChanged(appState);
            }
        });
    }

    /**
     * Closes for good; nothing is reported or reconnected afterwards.
     */
    public void close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                closing = true;
                callback = null;
                mHandler.removeMessages(MSG_RECONNECT);
                strategy.stop();
                if (currentSocket != null) {
                    if (state == WsConstants.STATE_OPEN) {
                        currentSocket.close(WsConstants.CloseCode.CLOSE_NORMAL, WsConstants.CloseReason.NORMAL_CLOSE_REASON);
                    } else {
                        currentSocket.cancel();
                    }
                }
            }
        });
    }

    /**
     * Sends a frame on the open socket; false when there is none.
     */
    public boolean send(byte[] data) {
        SocketCallback socket = currentSocket;
        return data != null && state == WsConstants.STATE_OPEN && socket != null && socket.send(ByteString.of(data));
    }

    int getConnectionState() {
        return state;
    }

    void updateState(int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChanged(newState);
        }
    }

    /**
     * Nothing to share on open: the app side runs in this process and hears of it through the
     * callback.
     */
    void sendSharedPrefs() {
    }

    void applyConnectParams(Map params) {
        if (params != null) {
            this.params.clear();
            this.params.putAll(params);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT:
                urlProvider.setUrls((List<String>) msg.obj);
                openSocket(urlProvider.getUrl(), WsConstants.STATE_CONNECTING);
                break;
            case MSG_RECONNECT:
                if (!closing) {
                    openSocket((String) msg.obj, WsConstants.STATE_RECONNECTING);
                }
                break;
            case MSG_REFRESH:
                urlProvider.setUrls((List<String>) msg.obj);
                if (state == WsConstants.STATE_OPEN) {
                    // ClosedTask reconnects with the new parameters.
                    reconnectOnClose = true;
                    currentSocket.close(WsConstants.CloseCode.CLOSE_NORMAL, WsConstants.CloseReason.NORMAL_CLOSE_REASON);
                } else if (!closing) {
                    openSocket(urlProvider.getUrl(), WsConstants.STATE_CONNECTING);
                }
                break;
            default:
                break;
        }
    }

    void reconnect(String url) {
        openSocket(url, WsConstants.STATE_RECONNECTING);
    }

    /**
     * Reconnects after the delay; pending marks the wait as STATE_PENDING.
     */
    void reconnect(long delay, String url, boolean pending) {
        mHandler.removeMessages(MSG_RECONNECT);
        if (pending) {
            updateState(WsConstants.STATE_PENDING);
        }
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RECONNECT, url), delay);
    }

    /**
     * Replaces the current socket with a new one to the url, carrying the query parameters.
     */
    private void openSocket(String url, int newState) {
        mHandler.removeMessages(MSG_RECONNECT);
        if (currentSocket != null) {
            currentSocket.cancel();
        }
        HttpUrl.Builder urlBuilder = new Request.Builder().url(url).build().url().newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        OkHttpClient socketClient = client.newBuilder()
                .pingInterval(config.getWakeupInterval(), TimeUnit.MILLISECONDS).build();
        updateState(newState);
        currentSocket = new SocketCallback(socketClient, new Request.Builder().url(urlBuilder.build()).build(),
                connectionListener);
    }

    private void onFailure(SocketCallback socket, Response response) {
        if (socket != currentSocket) {
            return;
        }
        updateState(WsConstants.STATE_FAILED);
        socketListener.onDisconnected();
        if (callback != null) {
            callback.onFailed(socket.url, response == null ? NO_RESPONSE : response.code());
        }
        if (!closing) {
            new ReconnectTask(connectionListener, socket).run();
        }
    }

    /**
     * Hears the heartbeat state machine.
     */
    private final websocket.common.plugin.ConnectionListener heartbeatListener =
            new websocket.common.plugin.ConnectionListener() {
                @Override
                public void onReady() {
                    retryHandler.reset();
                    urlProvider.reset();
                }

                @Override
                public void onFailed() {
                    if (!closing && state != WsConstants.STATE_OPEN && state != WsConstants.STATE_CONNECTING
                            && state != WsConstants.STATE_RECONNECTING) {
                        reconnect(urlProvider.getUrl());
                    }
                }
            };

    /**
     * Hears the sockets (on OkHttp's threads) and moves each event to the WS thread.
     */
    static class ConnectionListener extends SocketListener {
        final WsChannel wsChannel;

        ConnectionListener(WsChannel wsChannel) {
            this.wsChannel = wsChannel;
        }

        @Override
        public void onOpen(SocketCallback socket, Response response) {
            wsChannel.mHandler.post(new OpenTask(this, socket, response));
        }

        @Override
        public void onBinaryMessage(final SocketCallback socket, final ByteString bytes) {
            wsChannel.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == wsChannel.currentSocket && wsChannel.callback != null) {
                        wsChannel.callback.onMessage(bytes.toByteArray());
                    }
                }
            });
        }

        /**
         * The peer started a close: answer it so that onClosed follows.
         */
        @Override
        public void onClosing(SocketCallback socket, int code, String reason) {
            socket.close(WsConstants.CloseCode.CLOSE_NORMAL, reason);
        }

        @Override
        public void onClosed(SocketCallback socket, int code, String reason) {
            wsChannel.mHandler.post(new ClosedTask(this, socket, socket.url, code, reason));
        }

        @Override
        public void onFailure(final SocketCallback socket, Throwable error, final Response response) {
            Logger.e("ws failure " + socket.url + ": " + error);
            wsChannel.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    wsChannel.onFailure(socket, response);
                }
            });
        }
    }

    /**
     * Feeds the heartbeat state machine, and reconnects with backoff when it is asked to.
     */
    final class SocketStateListener {
        void onConnected(Response response) {
            strategy.onResponse(response);
        }

        void onDisconnected() {
            strategy.onDisconnected();
        }

        void onReconnect() {
            Pair<String, Long> next = urlProvider.nextConnectInfo(null);
            reconnect(next.second, next.first, true);
        }
    }

    /**
     * The frontier URLs, taken in turn, and the growing reconnect delay of ReconnectPolicy.
     */
    final class UrlProvider {
        private final ReconnectPolicy policy = (ReconnectPolicy) new ReconnectPolicy().next();
        private List<String> urls = Collections.emptyList();
        private int index;
        private int attempts;

        void setUrls(List<String> urls) {
            if (urls != null && !urls.isEmpty()) {
                this.urls = urls;
                index = 0;
            }
        }

        String getUrl() {
            return urls.get(index);
        }

        /**
         * The next URL and the delay before it: the policy's interval doubled per attempt, at most
         * ReconnectPolicy.MAX_TIMEOUT. The failed handshake's response, if any, does not change it.
         */
        Pair<String, Long> nextConnectInfo(Response response) {
            index = (index + 1) % urls.size();
            long delay = Math.min(policy.getReconnectInterval() << Math.min(attempts++, 10), ReconnectPolicy.MAX_TIMEOUT);
            return new Pair<>(getUrl(), delay);
        }

        void reset() {
            attempts = 0;
        }
    }

    /**
     * Retries the same URL after ConnectionConfig's reconnect delay, up to its retry times.
     */
    final class RetryHandler {
        private int retries;

        boolean isRetrying() {
            return retries < config.getRetryTimes();
        }

        void retry() {
            retries++;
            reconnect(config.getReconnectDelay(), urlProvider.getUrl(), false);
        }

        void reset() {
            retries = 0;
        }
    }
}
