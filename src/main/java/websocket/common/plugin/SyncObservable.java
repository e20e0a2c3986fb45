/*
 * Marks itself changed and notifies all observers with Boolean.TRUE in one call.
 */
package websocket.common.plugin;

import java.util.Observable;

public class SyncObservable extends Observable {

    public void notifyChanged() {
        setChanged();
        notifyObservers(Boolean.TRUE);
    }
}
