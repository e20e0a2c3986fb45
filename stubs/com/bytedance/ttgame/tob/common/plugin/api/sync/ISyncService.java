/*
 * Stand-in for the host game SDK's plug-in API of the sync service.
 */
package com.bytedance.ttgame.tob.common.plugin.api.sync;

public interface ISyncService {
    void login(String accessToken, String sdkOpenId, String passportUid);

    void logout();

    void registerSyncDataListener(int msgType, SyncDataListener listener);

    void unregisterSyncDataListener(int msgType, SyncDataListener listener);

    void setTokenExpiredListener(ITokenExpiredListener listener);
}
