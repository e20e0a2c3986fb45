/*
 * Stand-in for the remote-config library: update() runs the host's settings request (the one set
 * in SettingsRequest) on its own thread and, on success, keeps the settings and tells the
 * listeners of the game SDK's settings ("game_tob_sdk").
 */
package com.bytedance.ttgame.library.luffy

import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class Luffy private constructor() {
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "luffy").apply { isDaemon = true } }
    private val listeners = ConcurrentHashMap<String, CopyOnWriteArrayList<RemoteConfigListener>>()
    @Volatile
    private var settings: Any? = null

    fun update() {
        executor.execute {
            val data = SettingsRequest.getInstance().request?.request()
            if (data != null && data.success) {
                settings = data.settings
                listeners[SDK_SETTINGS_KEY]?.forEach { it.onUpdate() }
            }
        }
    }

    /** With notifyIfPresent, a listener added after settings arrived is told at once. */
    fun addRemoteUpdateListener(key: String, listener: RemoteConfigListener, notifyIfPresent: Boolean) {
        listeners.getOrPut(key) { CopyOnWriteArrayList() }.add(listener)
        if (notifyIfPresent && settings != null) {
            listener.onUpdate()
        }
    }

    companion object {
        private const val SDK_SETTINGS_KEY = "game_tob_sdk"
        private val instance = Luffy()

        fun getInstance(): Luffy = instance
    }
}
