/*
 * Keeps a process-wide cache of screen info, its string form, fetch state and config info, fed by
 * a backend picked from the server version. On construction the main loop schedules a read of the
 * stored values on the db loop and starts the backend. Stored values are replayed as init updates
 * but dropped once any live update has arrived. Live updates are saved asynchronously, release the
 * condition variables that the Synced getters wait on from background threads, and go to the
 * listeners. Listeners must be added and removed on the main thread.
 */
package com.dorsazo.screen

import android.os.ConditionVariable
import android.os.ParcelFileDescriptor
import ashy.earl.common.app.App
import ashy.earl.common.util.Client
import ashy.earl.common.util.L
import ashy.earl.common.util.ModifyList
import ashy.earl.common.util.Util
import com.dorsazo.data.ConfigInfo
import com.dorsazo.data.ScreenFetchState
import com.dorsazo.data.ScreenInfo
import com.dorsazo.server.base.DorsazoServerClient
import com.dorsazo.server.base.KvStorage

class ScreenClient private constructor() {
    companion object {
        @JvmStatic
        fun get() = SELF
        private val SELF: ScreenClient by lazy { ScreenClient() }
        /**
         * Any value of zero or below, including this one, makes the Synced getters block with no
         * timeout.
         */
        const val WAIT_FOR_EVER = -1L
        const val CONFIG_KEY_DEFAULT_CONTENT = "default_play"
        const val CONFIG_EXTRA_DEFAULT_DOWNLOADED = "extra_default_downloaded"

        private const val TAG = "ScreenClient"
        private const val KEY_SCREEN_INFO = "screenclient_screen_info"
        private const val KEY_CONFIG_INFO = "screenclient_config_info"
        private const val KEY_SCREEN_STR = "screenclient_screen_str"
    }

    private lateinit var mScreenImpl: ScreenImpl
    /**
     * Re-checks which backend to use whenever the server service reports a change; it is
     * registered only outside the server process.
     */
    private val mServerListener = Client.ServiceListener {
        updateImpl("server-pkg-changed")
    }
    private val mListeners = ModifyList<ScreenListener>()
    private val mConfigListeners = ModifyList<ConfigListener>()
    private val mKv = KvStorage.get()
    private var mScreenStr: String = ""
    private var mScreenInfo: ScreenInfo = ScreenInfo.EMPTY
    private var mFetchState = ScreenFetchState.DEFAULT
    /**
     * Set by the first live screen update, after which a late replay of stored values is ignored
     * so it cannot overwrite live data.
     */
    private var mScreenLive = false
    private val mScreenCondition = ConditionVariable(false)
    private val mConfigCondition = ConditionVariable(false)
    private var mConfig: ConfigInfo = ConfigInfo.EMPTY
    private var mConfigLive = false
    /**
     * False while waitForNewestConfig callers wait for the next live config update; the queued
     * runnables run once and the list is cleared.
     */
    private var mConfigNewest = false
    private val mNewestConfigRunnables = ArrayList<Runnable>()

    private val mInnerListener = object : InnerListener {
        override fun onChanged(info: ScreenInfo, str: String) {
            screenInfoChanged(info, str, false)
        }

        override fun onFetchStateChanged(state: ScreenFetchState) {
            fetchStateChanged(state)
        }

        override fun onConfigChanged(config: ConfigInfo) {
            configInfoChanged(config, false)
        }

        override fun onConfigExtraInfo(key: String, info: String) {
            for (listener in mConfigListeners) {
                listener.onConfigExtraInfo(key, info)
            }
        }
    }

    /**
     * Runs on the db loop but posts both results to the main loop, so screen and config replays
     * are applied there and not on the db thread.
     */
    private fun initRead() {
        val info = mKv.readData(KEY_SCREEN_INFO, ScreenInfo.serializer()) ?: ScreenInfo.EMPTY
        val str = mKv.read(KEY_SCREEN_STR) ?: ""
        App.mainLoop.postTask { screenInfoChanged(info, str, true) }

        val config = mKv.readData(KEY_CONFIG_INFO, ConfigInfo.serializer()) ?: ConfigInfo.EMPTY
        App.mainLoop.postTask { configInfoChanged(config, true) }
    }

    /**
     * Example: with nothing stored, the replay is EMPTY with an empty string, equal to the start
     * values, so listeners are told but the condition stays closed and the Synced getters keep
     * waiting for a live value. An unchanged live update returns silently.
     */
    private fun screenInfoChanged(info: ScreenInfo, str: String, fromInit: Boolean) {
        synchronized(this) {
            if (fromInit && mScreenLive) return
            if (!fromInit) mScreenLive = true
            if (mScreenInfo == info && mScreenStr == str) {
                if (fromInit) {
                    for (listener in mListeners) {
                        listener.onScreenInfoChanged(info, str)
                    }
                }
                return
            }
            mScreenInfo = info
            mScreenStr = str
            if (!fromInit) {
                mKv.saveDataAsync(
                    KEY_SCREEN_INFO,
                    mKv.getConvert(ScreenInfo.serializer()),
                    info,
                    null
                )
                mKv.saveAsync(KEY_SCREEN_STR, str)
                if (L.loggable("screen", 3)) {
                    L.d("screen", null, "ScreenClient~ screenInfoChanged: $info")
                }
            }
        }
        // Opened and dispatched outside the lock, and listeners get this call's arguments rather
        // than re-read fields.
        mScreenCondition.open()
        for (listener in mListeners) {
            listener.onScreenInfoChanged(info, str)
        }
    }

    /**
     * The list is copied before it is cleared, so a runnable that calls waitForNewestConfig is
     * queued for the next update instead of running in this loop.
     */
    private fun triggerNewestConfigRunnables() {
        if (!mConfigNewest) {
            mConfigNewest = true
            val runnables = ArrayList(mNewestConfigRunnables)
            mNewestConfigRunnables.clear()
            for (runnable in runnables) {
                runnable.run()
            }
        }
    }

    /**
     * Unlike screen info, an unchanged live config still runs the pending runnables, an unchanged
     * replay notifies nobody, and a replay never runs runnables.
     */
    private fun configInfoChanged(config: ConfigInfo, fromInit: Boolean) {
        synchronized(this) {
            if (fromInit && mConfigLive) return
            if (!fromInit) mConfigLive = true
            if (mConfig == config) {
                if (!fromInit) {
                    // Runs the runnables while still holding this object's lock.
                    triggerNewestConfigRunnables()
                }
                return
            }
            mConfig = config
            if (!fromInit) {
                mKv.saveDataAsync(
                    KEY_CONFIG_INFO,
                    mKv.getConvert(ConfigInfo.serializer()),
                    config,
                    null
                )
                if (L.loggable("screen", 3)) {
                    L.d("screen", null, "ScreenClient~ configInfoChanged: $config")
                }
            }
        }
        mConfigCondition.open()
        for (listener in mConfigListeners) {
            listener.onConfigChanged(config)
        }
        if (!fromInit) {
            triggerNewestConfigRunnables()
        }
    }

    /**
     * Only duplicates are filtered; fetch state is neither saved nor tied to a condition variable,
     * and it starts at ScreenFetchState.DEFAULT.
     */
    private fun fetchStateChanged(state: ScreenFetchState) {
        synchronized(this) {
            if (mFetchState == state) return
            mFetchState = state
        }
        for (listener in mListeners) {
            listener.onScreenFetchStateChanged(state)
        }
        if (L.loggable("screen", 3)) {
            L.d("screen", null, "ScreenClient~ fetchStateChanged: $state")
        }
    }

    /**
     * Keeps the current backend if it already has the wanted type; otherwise the old one is torn
     * down before the new one starts with the shared inner listener, so one backend at most feeds
     * updates.
     */
    private fun updateImpl(reason: String) {
        if (DorsazoServerClient.get().isLowVersionServer) {
            if (::mScreenImpl.isInitialized) {
                if (mScreenImpl is OldScreenImpl) {
                    return
                }
                mScreenImpl.teardown()
            }
            mScreenImpl = OldScreenImpl()
            mScreenImpl.startup(mInnerListener)
            if (L.loggable("screen", 3)) {
                L.d("screen", null, "ScreenClient~ updateImpl use old screen impl by $reason")
            }
        } else {
            if (::mScreenImpl.isInitialized) {
                if (mScreenImpl is IpcScreenImpl) {
                    return
                }
                mScreenImpl.teardown()
            }
            mScreenImpl = IpcScreenImpl()
            mScreenImpl.startup(mInnerListener)
            if (L.loggable("screen", 3)) {
                L.d("screen", null, "ScreenClient~ updateImpl use ipc screen impl by $reason")
            }
        }
    }

    fun addListener(l: ScreenListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.add(l)
    }

    fun removeListener(l: ScreenListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.remove(l)
    }

    fun addConfigListener(l: ConfigListener): Boolean {
        Util.throwIfNotMainThread()
        return mConfigListeners.add(l)
    }

    fun removeConfigListener(l: ConfigListener): Boolean {
        Util.throwIfNotMainThread()
        return mConfigListeners.remove(l)
    }

    /**
     * Compares by reference with the EMPTY sentinel, the value held until a different screen info
     * is applied.
     */
    @Synchronized
    fun isInited(): Boolean {
        return mScreenInfo !== ScreenInfo.EMPTY
    }

    @Synchronized
    fun getScreenInfo(): ScreenInfo? {
        return if (mScreenInfo === ScreenInfo.EMPTY) {
            null
        } else {
            mScreenInfo
        }
    }

    /**
     * Throws on the main thread. When the wait times out it returns whatever is held, which may
     * still be ScreenInfo.EMPTY, and the field is read without the lock.
     */
    @JvmOverloads
    fun getScreenInfoSynced(waitTime: Long = WAIT_FOR_EVER): ScreenInfo {
        Util.throwIfMainThread()
        if (waitTime <= 0L) {
            mScreenCondition.block()
        } else {
            mScreenCondition.block(waitTime)
        }
        return mScreenInfo
    }

    @Synchronized
    fun getScreenStr(): String? {
        return if (mScreenStr.isEmpty()) {
            null
        } else {
            mScreenStr
        }
    }

    @JvmOverloads
    fun getScreenStrSyneced(waitTime: Long = WAIT_FOR_EVER): String {
        Util.throwIfMainThread()
        if (waitTime <= 0L) {
            mScreenCondition.block()
        } else {
            mScreenCondition.block(waitTime)
        }
        return mScreenStr
    }

    @Synchronized
    fun getScreenFetchState(): ScreenFetchState {
        return mFetchState
    }

    @Synchronized
    fun getConfigInfo(): ConfigInfo? {
        return if (mConfig === ConfigInfo.EMPTY) {
            null
        } else {
            mConfig
        }
    }

    /**
     * On timeout it may return ConfigInfo.EMPTY, since the condition opens only when a config is
     * applied.
     */
    @JvmOverloads
    fun getConfigInfoSynced(waitTime: Long = WAIT_FOR_EVER): ConfigInfo {
        Util.throwIfMainThread()
        if (waitTime <= 0L) {
            mConfigCondition.block()
        } else {
            mConfigCondition.block(waitTime)
        }
        return mConfig
    }

    /**
     * Returns null until the backend has been chosen on the main loop.
     */
    fun openConfigFile(url: String): ParcelFileDescriptor? {
        if (!::mScreenImpl.isInitialized) {
            return null
        }
        return mScreenImpl.openConfigFile(url)
    }

    /**
     * Must be called after the backend is set up; the runnable runs after the next live config
     * update from the backend, even if that config is unchanged.
     */
    fun waitForNewestConfig(runnable: Runnable) {
        mConfigNewest = false
        mNewestConfigRunnables.add(runnable)
        mScreenImpl.fetchNewerConfig()
    }

    /**
     * Returns false when there is no backend yet or the server version is below 20_015_400;
     * otherwise the backend's answer.
     */
    fun triggerScreenChange(reason: String): Boolean {
        if (!::mScreenImpl.isInitialized) {
            return false
        }
        if (DorsazoServerClient.get().version < 20_015_400) {
            return false
        }
        return mScreenImpl.triggerScreenChange(reason)
    }

    /**
     * All setup is deferred to the main loop, so the backend and the listener registration do not
     * exist right after get() returns.
     */
    init {
        DorsazoServerClient.runInMainLoop {
            // Cached screen and config info are read off the main thread.
            App.dbLoop.postTask { initRead() }
            if (!DorsazoServerClient.inServerProcess()) {
                DorsazoServerClient.get().addServiceListener(mServerListener)
            }
            updateImpl("init")
        }
    }

    /**
     * Callbacks through which a backend pushes screen, config, fetch state and extra config data
     * into this client.
     */
    interface InnerListener {
        fun onChanged(info: ScreenInfo, str: String)
        fun onConfigChanged(config: ConfigInfo)
        fun onFetchStateChanged(state: ScreenFetchState)
        fun onConfigExtraInfo(key: String, info: String)
    }

    /**
     * Backend contract; startup receives the inner listener and teardown runs before a replacement
     * starts.
     */
    interface ScreenImpl {
        fun startup(listener: InnerListener)
        fun teardown()
        fun openConfigFile(url: String): ParcelFileDescriptor?
        fun fetchNewerConfig()
        fun triggerScreenChange(reason: String): Boolean
    }
}
