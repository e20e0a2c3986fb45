/*
 * Runs a self-rescheduling poll on a handler thread. init posts the first run a minute later, and
 * each run polls and then posts the next run after an interval picked from the foreground state at
 * that moment. A poll reads one cursor record per SyncTarget from the SyncRepository and hands the
 * non-null records to an EventSender in one sendPolls call.
 */
package websocket.common.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncTarget;

/**
 * The V1 poll fallback: while the websocket is down it polls, over HTTP, what follows each local
 * cursor, every minute in the foreground and every five minutes in the background. The answers go
 * to the given handler.
 */
public class SyncServiceImpl implements SyncServiceApi {
    private static final long FOREGROUND_INTERVAL_MS = 60 * 1000L;
    private static final long BACKGROUND_INTERVAL_MS = 5 * 60 * 1000L;

    private final SyncConfig config;
    private final ForegroundDetector foregroundDetector;
    private final LazyHolder<Handler> handler;
    private final EventSender poller;
    /**
     * The task reposts itself even when poll skipped its work, so polling resumes by itself once
     * the socket drops. Each call to init starts another such chain.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            handler.get().postDelayed(this,
                    foregroundDetector.isForeground() ? FOREGROUND_INTERVAL_MS : BACKGROUND_INTERVAL_MS);
        }
    };

    public SyncServiceImpl(Context context, SyncConfig config, ForegroundDetector foregroundDetector,
                           final LazyHolder<Looper> looperProvider, PackageHandler packageHandler) {
        this.config = config;
        this.foregroundDetector = foregroundDetector;
        // The poller sends over the HTTP path, because polls do their work only while the
        // websocket is not connected.
        this.poller = new EventSenderImpl(config.sceneSource, TopicService.http(config, packageHandler));
        this.handler = new LazyHolder<Handler>() {
            @Override
            protected Handler create(Object... args) {
                // The Handler is built on the looper provider's looper, so pollTask and poll run
                // on that looper's thread.
                return new Handler(looperProvider.get());
            }
        };
    }

    @Override
    public void init() {
        handler.get().postDelayed(pollTask, FOREGROUND_INTERVAL_MS);
    }

    private void poll() {
        DeviceInfoManager.DeviceInfo device = PluginRegistry.get(DeviceInfoService.class).getDeviceInfo();
        // With a connected socket or an unknown device, this round is skipped, and pollTask still
        // schedules the next one.
        if (config.wsChannel.isConnected() || device == null) {
            return;
        }
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        List<CommandRecord> records = new ArrayList<>();
        for (SyncTarget bucket : SyncTarget.values()) {
            // Device-scoped data is kept under user version "0".
            CommandRecord record = repository.queryCursorWithDid(bucket, device.did,
                    bucket == SyncTarget.User ? device.version : "0");
            if (record != null) {
                records.add(record);
            }
        }
        if (!records.isEmpty()) {
            poller.sendPolls(records);
        }
    }
}
