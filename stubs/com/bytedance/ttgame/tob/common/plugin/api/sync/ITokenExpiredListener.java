/*
 * Stand-in for the host game SDK's plug-in API: told when the sync token expired.
 */
package com.bytedance.ttgame.tob.common.plugin.api.sync;

public interface ITokenExpiredListener {
    void onTokenExpired();
}
