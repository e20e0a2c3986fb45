package websocket.common.plugin;

import android.content.Context;

import java.util.Set;

/**
 * Acknowledges received data to the businesses it belongs to: each gets what is stored for it.
 */
public class AckServiceImpl implements Acknowledger {
    private final AckManager ackManager;

    public AckServiceImpl(Context context, AckManager ackManager) {
        this.ackManager = ackManager;
    }

    @Override
    public void acknowledge(Set<Long> bizIds) {
        for (Long bizId : bizIds) {
            ackManager.onBizChanged(bizId);
        }
    }
}
