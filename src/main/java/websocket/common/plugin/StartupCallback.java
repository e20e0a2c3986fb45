/*
 * Subscriber that, on each event, queues the owner's login message (what 1005, the MSG_LOGIN
 * value) after the configured delay.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.Message;

import jaldalix.common.plugin.SettingsManager;

public class StartupCallback implements EventBus.Subscriber<Void> {

    final SyncTriggerManager owner;
    final Context context;

    StartupCallback(SyncTriggerManager owner, final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onEvent(Void e) {
        scheduleLogin(e);
    }

    public void scheduleLogin(Void e) {
        // The delay setting converted to milliseconds; 3 seconds gives 3000 ms.
        long loginWait = SettingsManager.getInstance(context).getConfig().getDelaySeconds() * 1000L;
        Message message = owner.handler.get().obtainMessage(1005);
        owner.handler.get().sendMessageDelayed(message, loginWait);
    }
}
