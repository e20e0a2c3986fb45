/*
 * Holds the SyncItem objects registered for one business id and tells an optional ChangeListener
 * when new ones arrive. Every access to the item list locks on the list itself, so adds, removes
 * and snapshots may come from different threads. The listener is called only after that lock is
 * released.
 */
package websocket.common.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncBusiness {

    public interface ChangeListener {

        void onBizChanged(long bizId);
    }

    private final BusinessConfig config;
    private final Session source;
    /**
     * Starts empty; guarded by synchronizing on this list object.
     */
    private final List<SyncItem> items;
    private final ChangeListener listener;

    public SyncBusiness(BusinessConfig config, Session source, ChangeListener listener) {
        this.items = new ArrayList<SyncItem>();
        this.config = config;
        this.source = source;
        this.listener = listener;
    }

    public long getBizId() {
        return config.bizId;
    }

    public Session getSource() {
        return source;
    }

    /**
     * Returns a snapshot array, or null rather than an empty array when no items are held.
     */
    public Object[] getItems() {
        Object[] result = null;
        synchronized (items) {
            if (items.size() > 0) {
                result = items.toArray();
            }
        }
        return result;
    }

    public void addItem(SyncItem item) {
        if (item == null) {
            return;
        }
        addItems(Collections.singletonList(item));
    }

    /**
     * Removal never notifies the listener, unlike adding.
     */
    public void removeItem(SyncItem item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    public void addItems(List<SyncItem> items) {
        boolean changed = false;
        synchronized (this.items) {
            // The caller's list is copied first, so the loop does not iterate the caller's list
            // directly.
            List<SyncItem> listCopy = new ArrayList<SyncItem>(items);
            synchronized (this.items) {
                for (SyncItem itemElement : listCopy) {
                    if (itemElement == null) {
                        continue;
                    }
                    // Duplicates are decided by equals. For example, adding [a, a] when a is
                    // absent stores it once and still fires one change.
                    if (!this.items.contains(itemElement)) {
                        this.items.add(itemElement);
                        changed = true;
                    }
                }
            }
        }
        // Fires at most once per call, and only when at least one new item was added.
        if (changed && listener != null) {
            listener.onBizChanged(config.bizId);
        }
    }

    public SyncScene getScene() {
        return config.scene;
    }
}
