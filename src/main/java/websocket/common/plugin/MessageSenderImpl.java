package websocket.common.plugin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jaldalix.common.plugin.SyncRequestSenderImpl;

/**
 * Sends V2 messages through the pipe ConnectionFactory gives. A message from the server is not
 * sent back: when it carries data or settings, an Ack of its entries goes out instead. What the
 * server answers over HTTP goes to the callback and is acknowledged the same way.
 */
public class MessageSenderImpl implements MessageSender {
    private final DispatchCallback callback;

    public MessageSenderImpl(Context context, SyncConfig config, DispatchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void send(SyncMessage message) {
        if (message == null) {
            return;
        }
        Ctrl ctrl = message.header.ctrl == null ? Ctrl.Default : message.header.ctrl;
        if (!ctrl.fromServer()) {
            transmit(message);
        } else if (ctrl != Ctrl.Receipt && !message.entries.isEmpty()) {
            List<SyncEntry> received = new ArrayList<>();
            for (SyncEntry entry : message.entries) {
                received.add(new SyncEntry(entry.syncId, entry.business, entry.bucket, entry.cursor));
            }
            // An ack is not retried: the next poll or heartbeat reports the cursors again.
            try {
                transmit(SyncRequestSenderImpl.request(Ctrl.Ack, null).setEntries(received).build());
            } catch (RuntimeException e) {
                Logger.e("ack failed: " + e);
            }
        }
    }

    private void transmit(SyncMessage message) {
        SyncMessage answer = PluginRegistry.get(ConnectionFactory.class).getConnection().send(message);
        if (answer != null) {
            callback.onMessage(answer);
            send(answer);
        }
    }
}
