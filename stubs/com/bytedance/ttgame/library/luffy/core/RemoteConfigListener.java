/*
 * Stand-in for the remote-config library's listener, told when new settings arrived.
 */
package com.bytedance.ttgame.library.luffy.core;

public interface RemoteConfigListener {
    void onUpdate();
}
