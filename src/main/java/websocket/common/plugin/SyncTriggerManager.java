/*
 * Turns app startup, return to foreground and a delayed login signal into sync reports. Each
 * trigger becomes a message on one Handler, and handleMessage reads cursor records from
 * SyncRepository and passes a Device and a User record to the EventSender. Startup and foreground
 * messages open a two-second block window by queuing MSG_BLOCK_FINISH. While that message is
 * pending, further startup and foreground messages are dropped, but login always goes through.
 * start must be called to queue the startup message and register for process lifecycle callbacks.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SettingsManager;
import jaldalix.common.plugin.SyncTarget;

public class SyncTriggerManager implements Handler.Callback, LifecycleObserver {

    private static final int MSG_STARTUP = 1001;
    private static final int MSG_SWITCH_FOREGROUND = 1003;
    private static final int MSG_BLOCK_FINISH = 1004;
    private static final int MSG_LOGIN = 1005;

    private final Context context;
    final LazyHolder<Handler> handler;
    private final EventSender reporter;
    private final DeviceInfoManager deviceInfoManager;
    private final ForegroundDetector foregroundDetector;

    public SyncTriggerManager(
            Context context,
            EventSender reporter,
            final LazyHolder<Looper> looperProvider,
            DeviceInfoManager deviceInfoManager,
            ForegroundDetector foregroundDetector) {

        this.context = context;
        this.reporter = reporter;
        this.deviceInfoManager = deviceInfoManager;
        this.foregroundDetector = foregroundDetector;

        // The Handler runs on looperProvider's looper with this object as its callback, so every
        // message is processed serially on that looper's thread.
        handler = new LazyHolder<Handler>() {
            @Override
            public Handler create(Object... params) {
                return new Handler(looperProvider.get(), SyncTriggerManager.this);
            }
        };

        StartupCallback startupCallback = new StartupCallback(this, context);
        deviceInfoManager.addCallback(startupCallback);
    }

    public void start() {
        DeviceInfoManager.DeviceInfo device = deviceInfoManager.getDeviceInfo();
        Message message = handler.get().obtainMessage(MSG_STARTUP, device);
        long startupDelayMs = 0;
        boolean startupDelayEnabled = SettingsManager.getInstance(context).getConfig()
                .isStartupDelayEnabled();
        // Startup is postponed only when the setting is on and the app is in the background. For
        // example, a configured 10 seconds delays it by 10000 ms; otherwise the delay stays 0.
        if (startupDelayEnabled && !foregroundDetector.isForeground()) {
            startupDelayMs = 1000L * SettingsManager.getInstance(context).getConfig()
                    .getDelaySeconds();
            foregroundDetector.addListener(new ForegroundDetector.WsListener() {
                @Override
                public void onForegroundChanged(boolean isForeground) {
                    // Coming to the foreground while the delayed startup is still queued replaces
                    // it with an immediate one carrying freshly read device info. If startup
                    // already ran, nothing happens.
                    if (isForeground) {
                        if (handler.get().hasMessages(MSG_STARTUP)) {
                            handler.get().removeMessages(MSG_STARTUP);
                            DeviceInfoManager.DeviceInfo device = deviceInfoManager
                                    .getDeviceInfo();
                            Message message = handler.get().obtainMessage(MSG_STARTUP, device);
                            handler.get().sendMessage(message);
                        }
                    }
                }
            });
        }
        handler.get().sendMessageDelayed(message, startupDelayMs);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessLifecycleOwner.get().getLifecycle()
                            .addObserver(SyncTriggerManager.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("there is something wrong when add life cycle Observer,maybe someone add addObserver in work thread");
                }
            }
        };
        // Lifecycle observers must be added on the main thread, so when called from another thread
        // the registration is posted to the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // Login is handled before the block check, so it is dispatched even inside the block
        // window.
        if (msg.what == MSG_LOGIN) {
            DeviceInfoManager.DeviceInfo device = deviceInfoManager.getDeviceInfo();
            dispatchEvent(device, AppEventType.Login);
            return false;
        }

        // A queued MSG_BLOCK_FINISH means a startup or foreground event was dispatched less than
        // two seconds ago. For example, a foreground message arriving 500 ms after startup is
        // dropped here.
        if (handler.get().hasMessages(MSG_BLOCK_FINISH)) {
            Logger.d("find block event,ignore event " + msg.what);
            return false;
        }

        // Reaching this point means the block message itself has left the queue, so the window is
        // over.
        if (msg.what == MSG_BLOCK_FINISH) {
            Logger.d("finish block life cycle event");
            return false;
        }

        if (msg.what == MSG_STARTUP) {
            // Startup uses the device info captured when the message was built, not a fresh read.
            // A null value dispatches nothing and opens no block window.
            DeviceInfoManager.DeviceInfo device = (DeviceInfoManager.DeviceInfo) msg.obj;
            if (device == null) {
                return false;
            }
            dispatchEvent(device, AppEventType.Startup);
            scheduleBlockEnd();
            return false;
        }

        if (msg.what == MSG_SWITCH_FOREGROUND) {
            DeviceInfoManager.DeviceInfo device = deviceInfoManager.getDeviceInfo();
            dispatchEvent(device, AppEventType.Switch2Foreground);
            scheduleBlockEnd();
            return false;
        }

        return false;
    }

    private void scheduleBlockEnd() {
        //启动和切前台都会走到这里
        Message message = handler.get().obtainMessage(MSG_BLOCK_FINISH);
        handler.get().sendMessageDelayed(message, 1000L * 2);
        Logger.d("start send startup event and start to block life cycle event");
    }

    private void dispatchEvent(DeviceInfoManager.DeviceInfo device, AppEventType source) {
        SyncRepository store = PluginRegistry.get(SyncRepository.class);
        Collection<EventRecord> records;
        // If the query fails, the error is reported and the whole dispatch is abandoned, so
        // nothing is sent for this trigger.
        try {
            records = store.queryCurrentSyncIdAndCursor(device.did, device.version);
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getInstance()
                    .ensureNotReachHere(e, "execute sql failed when queryCurrentSyncIdAndCursor.");
            return;
        }

        // Always exactly two records, Device first and then User, whatever the store returned.
        List<EventRecord> events = new ArrayList<EventRecord>();
        events.add(findOrCreateSummary(records, SyncTarget.Device));
        events.add(findOrCreateSummary(records, SyncTarget.User));

        reporter.sendEvents(device, events, source);
    }

    /**
     * Returns the first record of the given category. With null records or no match, it returns a
     * new EventRecord holding only the category.
     */
    private EventRecord findOrCreateSummary(Collection<EventRecord> records, SyncTarget category) {
        EventRecord result = null;
        if (records != null) {
            for (EventRecord record : records) {
                if (record.business == category) {
                    result = record;
                    break;
                }
            }
        }

        if (result == null) {
            result = new EventRecord();
            result.business = category;
        }
        return result;
    }

    /**
     * Runs when the process lifecycle reaches ON_START. It is skipped while startup is still
     * queued, so startup is not reported twice.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        if (handler.get().hasMessages(MSG_STARTUP)) {
            Logger.d("there is startup event in message queue,don't send AppForeground event");
            return;
        }
        // Removing any queued foreground message before requeuing debounces bursts: two ON_START
        // events within 500 ms yield one message, sent 500 ms after the last.
        handler.get().removeMessages(MSG_SWITCH_FOREGROUND);
        Message message = handler.get().obtainMessage(MSG_SWITCH_FOREGROUND);
        handler.get().sendMessageDelayed(message, 500);
    }
}
