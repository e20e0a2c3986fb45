/*
 * Delivers stored sync logs and snapshots to the listeners registered for a business, and answers
 * blocking lookups for the newest matching snapshot. Logs and snapshots are loaded from
 * SyncRepository, and FILE_PATH payloads are resolved through FileStore into a SettingsPacket.
 * Each packet goes to notifyListeners, which reports an event and calls every SyncItem on
 * BackgroundExecutor. A log is deleted before its listeners hear of it, and a snapshot is marked
 * notified before its listeners hear of it. queryLatestData runs its lookup on the looper given to
 * the constructor: inline when already on that looper, otherwise posted through a lazily built
 * Handler while the caller waits on a latch.
 */
package websocket.common.plugin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.utility.StringEncryptUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.common.plugin.DeviceInfoManager.DeviceInfo;
import jaldalix.common.plugin.SyncTarget;
import websocket.common.plugin.SettingsHolder.SettingsPacket;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public final class SyncDispatcher {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Maps a business id to its SyncBusiness group, whose items are the listeners to call; a
     * missing group or an empty item array means nothing is delivered.
     */
    private final SessionManager businessRegistry;
    private final DeviceInfoService deviceInfoService;
    private final LazyHolder<Looper> looperProvider;
    /**
     * Built on first get and bound to the looper from looperProvider; only queryLatestData posts
     * through it.
     */
    private final LazyHolder<Handler> handlerProvider;

    public SyncDispatcher(SessionManager businessRegistry, DeviceInfoService deviceInfoService, final LazyHolder<Looper> looperProvider) {
        this.businessRegistry = businessRegistry;
        this.deviceInfoService = deviceInfoService;
        this.looperProvider = looperProvider;
        handlerProvider = new LazyHolder<Handler>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public Handler create(Object... objects) {
                // A non-null PatchProxy result replaces the method body and its value is returned;
                // the same guard opens every method in this class.
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{objects}, this, changeQuickRedirect, false, "7303ad6cb26720ac2e7c241fcbdbfd38");
                if (patchProxyResult != null) {
                    return (Handler) patchProxyResult.result;
                }
                // Binding to looperProvider's looper makes posted runnables execute on that
                // looper's thread, which queryLatestData compares against.
                return new Handler(looperProvider.get());
            }
        };
    }

    /**
     * Null logs are dropped here; otherwise the shared FileStore is fetched once and passed down
     * so dispatchSyncLog can resolve file-backed payloads.
     */
    void submitLog(SyncLogItem log) {
        if (PatchProxy.proxy(new Object[]{log}, this, changeQuickRedirect, false, "0f41696c8234dd676b4e5abbc4f53e69") != null) {
            return;
        }
        if (log == null) {
            return;
        }

        final FileStore dataStore = PluginRegistry.get(FileStore.class);

        dispatchSyncLog(log, dataStore);
    }

    /**
     * An invalid log is deleted without notifying anyone. A log whose business has no session or
     * no listeners is left in storage untouched, so a later syncPendingLogs pass can still deliver
     * it.
     */
    private void dispatchSyncLog(SyncLogItem log, FileStore dataStore) {
        if (PatchProxy.proxy(new Object[]{log, dataStore}, this, changeQuickRedirect, false, "14eb0e3d0db9cc172626c1ce16ed1d31") != null) {
            return;
        }
        dataStore = (FileStore) ZeusTransformUtils.wrapperContextForParams(dataStore, FileStore.class, "jaldalix.plugin.common.androidx");
        if (log.status == ValidityState.InValid) {
            Logger.debug("status is invalid ,delete it." + "syncId = " + log.syncId + ", cursor = " + log.cursor);
            removeSyncLog(log);
            return;
        }

        // 如果没有注册这个业务，则暂时不通知
        SyncBusiness listenerGroup = businessRegistry.getSession(log.businessId);
        if (listenerGroup == null) {
            Logger.debug("business not register,ignore it. syncId = " + log.syncId + ", cursor = " + log.cursor);
            return;
        }

        // 通知listener
        final Object[] listeners = listenerGroup.getItems();
        if (listeners == null || listeners.length <= 0) {
            Logger.debug("listener is empty ,ignore it." + "syncId = " + log.syncId + ", cursor = " + log.cursor);
            return;
        }

        SettingsPacket settings = new SettingsPacket();
        // 如果是文件类型，需要解析
        if (log.storageType == StorageType.FILE_PATH) {
            try {
                String content = dataStore.deserialize(log.syncId, new String(log.data, "UTF-8"));
                if (content == null) {
                    // 反序列化失败，不需要继续走下去了。
                    reportFailure(log.syncId, log.scope, "deserialization failed when submit synclog");
                    return;
                }
                settings.data = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                reportFailure(log.syncId, log.scope, "byte to str failed when submit synclog");
                return;
            }
        } else {
            settings.data = log.data;
        }

        // Only did, version and cursor are copied here; syncId, scope, businessId and timestamp go
        // to notifyListeners as separate arguments.
        settings.did = log.did;
        settings.version = log.version;
        settings.cursor = log.cursor;

        // The row is deleted before listeners run, so a later query cannot hand the same log out
        // again. If deletion fails, the log stays stored and nobody is notified.
        if (removeSyncLog(log)) {
            notifyListeners(listeners, settings, log.syncId, log.scope, log.businessId, log.timestamp);
        } else {
            Logger.error("delete synclog failed, not notify, syncId = " + log.syncId + ", cursor = " + log.cursor);
        }
    }

    /**
     * Returns true only when the repository deletes the row. For FILE_PATH logs the referenced
     * file is then deleted as well; a failure to decode its path is only printed and still yields
     * true.
     */
    private boolean removeSyncLog(SyncLogItem log) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{log}, this, changeQuickRedirect, false, "0d6d0b23b1dda6fc2f928b39d7aef163");
        if (patchProxyResult != null) {
            return (boolean) patchProxyResult.result;
        }
        final SyncRepository syncDao = PluginRegistry.get(SyncRepository.class);

        if (syncDao.deleteSyncLog(log)) {
            // 删除成功才需要继续
            if (log.storageType == StorageType.FILE_PATH) {
                final FileStore dataStore = PluginRegistry.get(FileStore.class);
                try {
                    dataStore.deleteFile(new String(log.data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * All work is wrapped in a runnable handed to BackgroundExecutor.deliver, so callers return
     * before any listener runs. Every listener in the group receives the same settings instance.
     */
    private void notifyListeners(final Object[] listeners, final SettingsPacket settings, final long syncId, final SyncTarget scope, final long businessId, final long timestamp) {
        if (PatchProxy.proxy(new Object[]{listeners, settings, syncId, scope, businessId, timestamp}, this, changeQuickRedirect, false, "53a0eb14b6b8f0614da898f20752c57c") != null) {
            return;
        }
        BackgroundExecutor.deliver(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "27f38a5833686349a3c98f25d5fe4a0c") != null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                JsonUtils.putLong(jsonObject, "business", businessId);
                JsonUtils.putLong(jsonObject, "cursor", settings.cursor);
                // The digest covers the payload decoded with the platform default charset, not the
                // raw bytes.
                JsonUtils.putString(jsonObject, "data_md5", StringEncryptUtils.encrypt(new String(settings.data), "MD5"));
                EventReporter.reportEvent("sync_sdk_submit", jsonObject);
                Monitor.getInstance().record(settings, syncId, scope, businessId, timestamp);

                // Every entry in the listener group must be a SyncItem, or the cast throws on
                // the pool thread.
                for (Object item : listeners) {
                    SyncItem listener = (SyncItem) item;
                    listener.onSync(settings);
                }
            }
        });
    }

    /**
     * 通知这个业务尚未处理的synclog
     */
    public void syncPendingLogs(Long businessId) {
        if (PatchProxy.proxy(new Object[]{businessId}, this, changeQuickRedirect, false, "0d55791aa45f242d098ad706c42f7d29") != null) {
            return;
        }
        // Without device info there is no did or version to match stored logs against, so nothing
        // is delivered.
        final DeviceInfo deviceInfo = deviceInfoService.getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        // 查询这个业务的注册信息
        HashSet<Long> businessIds = new HashSet<>();
        businessIds.add(businessId);
        List<SyncInfo> list = null;
        final SyncRepository syncDao = PluginRegistry.get(SyncRepository.class);

        // 第1步：queryBusinessInfo，根据同步类型决定查询synclog用的version
        try {
            list = syncDao.queryBusinessInfo(businessIds);
        } catch (Exception e) {
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryBusinessInfo");
            e.printStackTrace();
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }

        // Only the first non-null SyncInfo is used; its bucket decides which version the log query
        // uses.
        SyncInfo item = null;
        for (SyncInfo info : list) {
            if (info != null) {
                item = info;
                break;
            }
        }
        if (item == null) {
            return;
        }

        // 第2步：query synclogs where deviceId=? and version=? and businessId=?
        List<SyncLogItem> logs = null;

        // Device-bucket logs are stored under version "0", so that literal is used. Every other
        // bucket uses the device's current version; for example, a User bucket with
        // deviceInfo.version "42" fetches logs saved under "42".
        String versionParam = "0";

        if (item.bucket != SyncTarget.Device) {
            versionParam = deviceInfo.version;
        }
        try {
            logs = syncDao.queryLogsForUpload(deviceInfo.did, versionParam, item.businessId);
        } catch (Exception e) {
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryOneByOneSyncLog");
            e.printStackTrace();
            return;
        }

        if (logs == null || logs.isEmpty()) {
            return;
        }

        // 去通知
        SyncBusiness listenerGroup = businessRegistry.getSession(businessId);
        if (listenerGroup == null) {
            return;
        }

        Object[] listeners = listenerGroup.getItems();
        if (listeners == null || listeners.length <= 0) {
            return;
        }

        final FileStore dataStore = PluginRegistry.get(FileStore.class);

        // Each log passes through dispatchSyncLog, which checks the session again per log and
        // deletes it before notifying.
        for (SyncLogItem log : logs) {
            dispatchSyncLog(log, dataStore);
        }
    }

    /**
     * Walks every stored snapshot and delivers the ones whose business has listeners and whose did
     * equals the current device's. User-scope snapshots must also share the user, as judged by
     * SyncUtils.isSameUser.
     */
    public void notifySnapshots() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "5602adc9d4db0792471797664e0c8b90") != null) {
            return;
        }
        final SyncRepository syncDao = PluginRegistry.get(SyncRepository.class);

        List<SyncSnapshot> snapshots = null;

        try {
            snapshots = syncDao.getAllSnapshots();
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed. notifySnapshots .");
            return;
        }

        if (snapshots == null || snapshots.isEmpty()) {
            return;
        }

        final DeviceInfo deviceInfo = deviceInfoService.getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }

        SettingsPacket settings = null;

        final FileStore dataStore = PluginRegistry.get(FileStore.class);

        for (SyncSnapshot snapshot : snapshots) {
            SyncBusiness listenerGroup = businessRegistry.getSession(snapshot.businessId);
            if (listenerGroup == null) {
                continue;
            }
            final Object[] listeners = listenerGroup.getItems();
            if (listeners == null || listeners.length <= 0) {
                continue;
            }

            // 如果deviceId变了，或者版本号变了，那么snapshot就不用再notify了
            if (!TextUtils.equals(snapshot.did, deviceInfo.did)) {
                continue;
            }

            if ((snapshot.scope == SyncTarget.User) && !SyncUtils.isSameUser(snapshot.version, deviceInfo.version)) {
                continue;
            }

            // A new packet is built per snapshot because notifyListeners reads it later on another
            // thread; reusing one instance would let later snapshots overwrite earlier ones.
            settings = new SettingsPacket();
            if (snapshot.storageType == StorageType.FILE_PATH) {
                try {
                    String content = dataStore.deserialize(snapshot.syncId, new String(snapshot.data, "UTF-8"));
                    if (content == null) {
                        // 反序列化失败，不需要继续走下去了。
                        reportFailure(snapshot.syncId, snapshot.scope, "deserialization failed when submit snapshots");
                        continue;
                    }
                    settings.data = content.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    reportFailure(snapshot.syncId, snapshot.scope, "deserialization failed when submit snapshots");
                    continue;
                }
            } else {
                settings.data = snapshot.data;
            }

            settings.did = snapshot.did;
            settings.version = snapshot.version;
            settings.cursor = snapshot.cursor;

            // The notified cursor is persisted before listeners are called. If that write fails,
            // the method returns at once: this snapshot and all later ones go undelivered.
            snapshot.notifiedCursor = snapshot.cursor;

            try {
                syncDao.markSnapshotNotified(snapshot);
            } catch (Exception e) {
                e.printStackTrace();
                Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when changeSnapshotToNotified.");
                return;
            }

            notifyListeners(listeners, settings, snapshot.syncId, snapshot.scope, snapshot.businessId, snapshot.timestamp);
        }
    }

    /**
     * Forwards the failure to the FailureNotifier obtained from PluginRegistry.
     */
    private void reportFailure(long syncId, SyncTarget scope, String message) {
        if (PatchProxy.proxy(new Object[]{syncId, scope, message}, this, changeQuickRedirect, false, "7630160f022f1d2ff82a18868652183e") != null) {
            return;
        }
        FailureNotifier reporter = PluginRegistry.get(FailureNotifier.class);
        reporter.notifyFailure(syncId, scope, message, false);
    }

    /**
     * Returns the first snapshot for syncId that matches scope and the current did, and for User
     * scope also the given version; it returns null if none matches or device info is missing. The
     * packet carries data, did and version; its cursor is not set.
     */
    public SettingsPacket queryLatestData(final long syncId, final SyncTarget scope, final String version) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{syncId, scope, version}, this, changeQuickRedirect, false, "ed557732835737ba411d08b757cf9856");
        if (patchProxyResult != null) {
            return (SettingsPacket) patchProxyResult.result;
        }
        // The one-element array lets the runnable hand its result back to this method.
        final SettingsPacket[] packet = new SettingsPacket[1];

        // The device id is read on the calling thread, before the lookup runs on the looper
        // thread. Without device info there is nothing to match, so null is returned.
        final DeviceInfo deviceInfo = deviceInfoService.getDeviceInfo();
        if (deviceInfo == null) {
            return null;
        }
        final String deviceId = deviceInfo.did;
        // Counted down by the runnable; a caller not on the looper blocks on it until the lookup
        // finishes.
        final CountDownLatch latch = new CountDownLatch(1);

        Runnable runnable = new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "abd3e3b0748bcc740fd21d66ce723dd2") != null) {
                    return;
                }
                // A query failure is recorded and then treated the same as finding no snapshots.
                List<SyncSnapshot> snapshots = null;
                try {
                    snapshots = PluginRegistry.get(SyncRepository.class).querySnapshots(syncId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when querySnapshots.");
                }

                if (snapshots != null) {
                    final FileStore dataStore = PluginRegistry.get(FileStore.class);
                    for (SyncSnapshot snapshot : snapshots) {
                        if (snapshot == null) {
                            continue;
                        }

                        if (snapshot.scope != scope) {
                            continue;
                        }

                        if (!TextUtils.equals(deviceId, snapshot.did)) {
                            continue;
                        }

                        // version is checked only for User scope, which is why queryDeviceData may
                        // pass null.
                        if (scope == SyncTarget.User && !SyncUtils.isSameUser(version, snapshot.version)) {
                            continue;
                        }

                        SettingsPacket settings = new SettingsPacket();
                        if (snapshot.storageType == StorageType.FILE_PATH) {
                            try {
                                String content = dataStore.deserialize(snapshot.syncId, new String(snapshot.data, "UTF-8"));
                                // Unlike the delivery paths, a deserialization failure here is
                                // skipped without reporting, and the next snapshot is tried.
                                if (content == null) {
                                    // 反序列化失败，不需要继续走下去了。
                                    continue;
                                }
                                settings.data = content.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                continue;
                            }
                        } else {
                            settings.data = snapshot.data;
                        }

                        settings.did = snapshot.did;
                        settings.version = snapshot.version;
                        packet[0] = settings;
                        break;
                    }
                }

                // The latch is counted down on every path through run, including when
                // querySnapshots returns null or fails, so the waiting caller is released.
                if (latch.getCount() > 0) {
                    latch.countDown();
                }
            }
        };

        // On the looper's own thread the runnable runs inline. Posting and then awaiting there
        // would block the very thread that must run it, so the latch would never be released.
        if (looperProvider.get() == Looper.myLooper()) {
            runnable.run();
        } else {
            handlerProvider.get().post(runnable);
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return packet[0];
    }

    /**
     * 获取描述某个业务的deviceData
     */
    public SettingsPacket queryDeviceData(long syncId) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{syncId}, this, changeQuickRedirect, false, "d75e40ccb5ad847ca833ff06df40d434");
        if (patchProxyResult != null) {
            return (SettingsPacket) patchProxyResult.result;
        }
        // Device scope is matched on did alone, so no version is needed.
        return queryLatestData(syncId, SyncTarget.Device, null);
    }

    /**
     * 获取描述某个业务的userData
     */
    public SettingsPacket queryUserData(long syncId, String version) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{syncId, version}, this, changeQuickRedirect, false, "c3e2acd701b46ebd630cad6b5f28c78a");
        if (patchProxyResult != null) {
            return (SettingsPacket) patchProxyResult.result;
        }
        // User scope also compares version against each snapshot's version through
        // SyncUtils.isSameUser.
        return queryLatestData(syncId, SyncTarget.User, version);
    }
}
