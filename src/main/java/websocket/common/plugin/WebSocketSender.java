/*
 * Sends report batches over the websocket channel. If the channel is down, it blocks the caller
 * for up to five seconds waiting for a connection, then hands the batch to the wrapped
 * PayloadSender when fallback is allowed. Batches marked direct skip the websocket entirely. The
 * constructor registers with ForegroundDetector so that connection events wake threads waiting in
 * sendPayload.
 */
package websocket.common.plugin;

import android.content.Context;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.wschannel.model.WsPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jaldalix.common.plugin.WsService;

/**
 * 使用ws 发送消息.
 */
public class WebSocketSender implements ForegroundDetector.WsListener, PayloadSender {
  private final Context context;
  private final Object mLock = new Object();
  private final WsService wsChannel;
  /**
   * Delegate that receives direct batches and the HTTP fallback.
   */
  private final PayloadSender sender;

  public WebSocketSender(Context context, SyncConfig config, ForegroundDetector foreground,
      PayloadSender sender) {
    this.context = context;
    this.wsChannel = config.wsChannel;
    this.sender = sender;
    // Registers so onWsConnectionChanged can notify threads waiting on mLock.
    foreground.addListener(this);
  }

  @Override
  public void sendMessage(ReportRequest message, boolean canFallback) {
    BatchRequest request = new BatchRequest();
    request.canFallback = canFallback;
    request.items = Collections.singletonList(message);
    sendPayload(request);
  }

  @Override
  public void sendPayload(BatchRequest payload) {
    // A null or empty batch is logged and dropped.
    if (payload == null || payload.items == null || payload.items.isEmpty()) {
      Logger.error("msg is null ,not send");
      return;
    }
    Logger.debug("try send msg to ws : " + TopicService.format(payload.items) + ", can fallback: " + payload.canFallback);
    if (payload.direct) {
      sender.sendPayload(payload);
      return;
    }

    List<WsPacket> packets = new ArrayList<>();
    MessageCodec codec = PluginRegistry.get(MessageCodec.class);
    for (ReportRequest message : payload.items) {
      // Messages the codec cannot encode are left out of the batch.
      WsPacket packet = codec.encodeMessage(message);
      if (packet != null) {
        packets.add(packet);
      }
    }

    if (wsChannel.isConnected()) {
      for (WsPacket packet : packets) {
        wsChannel.send(packet);
      }
      Logger.debug("send msg to ws " + TopicService.format(payload.items));
      return;
    }

    try {
      synchronized (mLock) {
        Logger.debug("ws not connect, sleep...");
        // Waits at most 5000 ms. notifyAll on connect, or an interrupt, ends the wait early, and
        // the state is checked again below.
        mLock.wait(5 * 1000);
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    // Checked once more only; there is no further retry.
    if (wsChannel.isConnected()) {
      for (WsPacket packet : packets) {
        wsChannel.send(packet);
      }
      Logger.debug("send msg to ws " + TopicService.format(payload.items));
    } else {
      if (payload.canFallback) {
        fallbackToHttp(payload.items);
      } else {
        Logger.error("send payload failed with ws " + TopicService.format(payload.items)
            + ", throw it");
      }
    }
  }

  @Override
  public boolean isRetryable() {
    return false;
  }

  @Override
  public void onWsConnectionChanged(boolean isConnected) {
    if (isConnected) {
      synchronized (mLock) {
        Logger.debug("notify ws connected");
        // Only connect events wake waiters; disconnects are ignored.
        mLock.notifyAll();
      }
    }
  }

  private void fallbackToHttp(List<ReportRequest> payload) {
    Logger.debug("ws not connect, fallback to http...");
    // Without network the batch is logged and discarded.
    if (NetworkUtils.isNetworkAvailableFast(context)) {
      BatchRequest request = new BatchRequest();
      request.items = payload;
      // The fallback batch is marked not to fall back again.
      request.canFallback = false;
      sender.sendPayload(request);
    } else {
      Logger.error("net not available,throw msg " + TopicService.format(payload));
    }
  }
}
