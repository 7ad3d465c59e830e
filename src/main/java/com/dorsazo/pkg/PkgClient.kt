/*
 * Keeps one process-wide cache of app infos, upgrade infos and a white list, fed by a swappable
 * package implementation, and opens files inside packages. The singleton's init picks OldPkgImpl
 * or IpcPkgImpl depending on whether the server reports a low version, and picks again whenever
 * the server listener fires. Implementation callbacks are reposted to the main loop through
 * mListener. The change handlers there update the maps under a lock on this and then notify
 * registered listeners. Before an implementation is chosen, file calls return empty or null and
 * the manual-upgrade and switch calls do nothing.
 */
package com.dorsazo.pkg

import android.os.ParcelFileDescriptor
import android.os.ParcelFileDescriptor.AutoCloseInputStream
import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure1
import ashy.earl.common.task.KotlinClosure3
import ashy.earl.common.util.Client
import ashy.earl.common.util.L
import ashy.earl.common.util.ModifyList
import ashy.earl.common.util.Util
import com.dorsazo.data.AppInfo
import com.dorsazo.data.UpgradeInfo
import com.dorsazo.data.WhiteList
import com.dorsazo.server.base.DorsazoServerClient
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class PkgClient private constructor() {
    /**
     * Assigned only by updateImpl; every public caller checks isInitialized first.
     */
    private lateinit var mPkgImpl: PkgImpl
    private val mMainLoop = App.mainLoop
    /**
     * Registered only outside the server process, so a server change re-runs the implementation
     * choice.
     */
    private val mServerListener = Client.ServiceListener {
        updateImpl("server-pkg-changed")
    }

    /**
     * Keyed by AppInfo.pkg, so a later add or update for the same package replaces the earlier
     * entry.
     */
    private val mAppMap = HashMap<String, AppInfo>()
    private val mUpdateMap = HashMap<String, UpgradeInfo>()
    private var mWhiteList: WhiteList = WhiteList.EMPTY
    /**
     * Added to and removed from only on the main thread; the change handlers iterate it from tasks
     * posted to the main loop.
     */
    private val mListeners = ModifyList<PkgListener>()
    // Forwards implementation callbacks onto the main loop
    private val mListener = object: PkgListener {
        override fun onPkgChanged(type: Int, appInfo: AppInfo, full: List<AppInfo>) {
            mMainLoop.postTask(KotlinClosure3(this@PkgClient::appInfoChanged, type, appInfo, full))
        }
        override fun onUpdateChanged(type: Int, upgradeInfo: UpgradeInfo, full: List<UpgradeInfo>) {
            mMainLoop.postTask(KotlinClosure3(this@PkgClient::updateInfoChanged, type, upgradeInfo, full))
        }
        override fun onWhiteListChanged(list: WhiteList) {
            mMainLoop.postTask(KotlinClosure1(this@PkgClient::whiteListChanged, list))
        }
    }

    init {
        // Inside the server process no service listener is added, so the choice made here with
        // reason "init" is the only one.
        DorsazoServerClient.runInMainLoop {
            if (!DorsazoServerClient.inServerProcess()) {
                DorsazoServerClient.get().addServiceListener(mServerListener)
            }
            updateImpl("init")
        }
    }

    /**
     * If the current implementation is already the wanted kind this returns without restarting it.
     * Otherwise the old one is torn down before the new one starts with mListener, so only one
     * feeds callbacks at a time. Example: the server stops reporting a low version, so OldPkgImpl
     * is torn down and IpcPkgImpl is started.
     */
    private fun updateImpl(reason: String) {
        if (DorsazoServerClient.get().isLowVersionServer) {
            if (::mPkgImpl.isInitialized) {
                if (mPkgImpl is OldPkgImpl) return
                mPkgImpl.teardown()
            }
            mPkgImpl = OldPkgImpl()
            mPkgImpl.startup(mListener)
            L.d("package", "ContentValues~ updateImpl use old pkg impl by $reason")
        } else {
            if (::mPkgImpl.isInitialized) {
                if (mPkgImpl is IpcPkgImpl) return
                mPkgImpl.teardown()
            }
            mPkgImpl = IpcPkgImpl()
            mPkgImpl.startup(mListener)
            L.d("package", "ContentValues~ updateImpl use ipc pkg impl by $reason")
        }
    }

    @JvmOverloads
    fun listFiles(pkg: String, subPath: String = ""): Array<String> {
        if (!::mPkgImpl.isInitialized) return arrayOf()
        return mPkgImpl.listFiles(pkg, subPath)
    }

    fun openFile(pkg: String, path: String): ParcelFileDescriptor? {
        if (!::mPkgImpl.isInitialized) return null
        return mPkgImpl.openFile(pkg, path)
    }

    fun openFileAsStream(pkg: String, path: String): InputStream? {
        val pfd = openFile(pkg, path) ?: return null
        // The stream owns the descriptor and closes it when the stream is closed.
        return AutoCloseInputStream(pfd)
    }

    /**
     * Paths under the old H5 root are read through the package named by the last path
     * segment; any other root is read directly from the file system.
     */
    fun helperOpenH5Stream(oldH5Root: String, subPath: String): InputStream? {
        // Both the absolute and the slash-less spelling of the old root are matched.
        return if (oldH5Root.startsWith(OLD_H5_ROOT) || oldH5Root.startsWith(OLD_H5_ROOT2)) {
            // The last segment of the root names the package. For example,
            // "/sdcard/Android/Dorsazo/foo" reads subPath from package "foo".
            val pkg = File(oldH5Root).name
            if (pkg.indexOf('/') > 0) null else openFileAsStream(pkg, subPath)
        } else {
            try {
                // canonicalFile resolves ".." and symlinks. For example, root "/data/h5" with
                // subPath "../etc/x" gives target "/data/etc/x", whose parent walk never meets
                // "/data/h5", so null is returned.
                val base = File("$oldH5Root/").canonicalFile
                val target = File("$oldH5Root/$subPath").canonicalFile
                if (!isInsideDir(base, target)) null else FileInputStream(target)
            } catch (e: IOException) {
                null
            }
        }
    }

    /**
     * Walks target's parents up to the file-system root; a target equal to base also counts as
     * inside.
     */
    private fun isInsideDir(base: File, target: File): Boolean {
        var f: File? = target
        while (f != null) {
            if (f == base) return true
            f = f.parentFile
        }
        return false
    }

    /**
     * The map changes under the lock, but listeners are called outside it. Add and update upsert
     * by pkg, a full-list change rebuilds the map from full, and delete removes by pkg. An unknown
     * type throws before any listener is told.
     */
    internal fun appInfoChanged(type: Int, appInfo: AppInfo, full: List<AppInfo>) {
        synchronized(this) {
            when (type) {
                TYPE_ADD, TYPE_UPDATE -> mAppMap[appInfo.pkg] = appInfo
                TYPE_FULL_LIST_CHANGE -> {
                    mAppMap.clear()
                    for (one in full) mAppMap[one.pkg] = one
                }
                TYPE_DELETE -> mAppMap.remove(appInfo.pkg)
                else -> throw IllegalArgumentException("Wrong type: $type")
            }
        }
        for (listener in mListeners) {
            listener.onPkgChanged(type, appInfo, full)
        }
    }

    /**
     * Mirrors appInfoChanged for the upgrade map.
     */
    internal fun updateInfoChanged(type: Int, upgradeInfo: UpgradeInfo, full: List<UpgradeInfo>) {
        synchronized(this) {
            when (type) {
                TYPE_ADD, TYPE_UPDATE -> mUpdateMap[upgradeInfo.pkg] = upgradeInfo
                TYPE_FULL_LIST_CHANGE -> {
                    mUpdateMap.clear()
                    for (one in full) mUpdateMap[one.pkg] = one
                }
                TYPE_DELETE -> mUpdateMap.remove(upgradeInfo.pkg)
                else -> throw IllegalArgumentException("Wrong type: $type")
            }
        }
        for (listener in mListeners) {
            listener.onUpdateChanged(type, upgradeInfo, full)
        }
    }

    internal fun whiteListChanged(list: WhiteList) {
        synchronized(this) {
            // A list equal to the current one returns early, so repeated lists notify no one.
            if (mWhiteList == list) return
            mWhiteList = list
        }
        for (listener in mListeners) {
            listener.onWhiteListChanged(list)
        }
    }

    /**
     * Locks on this, like the change handlers, and returns a copy of the map.
     */
    @get:Synchronized
    val appInfos: HashMap<String, AppInfo>
        get() = HashMap(mAppMap)

    /**
     * Returns a copy taken under the same lock as the change handlers.
     */
    @get:Synchronized
    val updateInfos: HashMap<String, UpgradeInfo>
        get() = HashMap(mUpdateMap)

    /**
     * Returns the held list itself, not a copy.
     */
    @get:Synchronized
    val whiteList: WhiteList
        get() = mWhiteList

    /**
     * Listener changes must happen on the main thread, where notifications run.
     */
    fun addPkgListener(l: PkgListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.add(l)
    }

    fun removePkgListener(l: PkgListener): Boolean {
        Util.throwIfNotMainThread()
        return mListeners.remove(l)
    }

    fun switchEnv(env: String, listener: SwitchEnvListener?) {
        // A non-empty env requires a listener to report progress; an empty env may pass null.
        if (env.isNotEmpty() && listener == null) throw IllegalArgumentException()
        // Only IpcPkgImpl supports switching; otherwise the call returns and the listener is never
        // called.
        if (!::mPkgImpl.isInitialized || mPkgImpl !is IpcPkgImpl) {
            return
        }
        (mPkgImpl as IpcPkgImpl).switchEnv(env, listener)
    }

    /**
     * A null list is passed through to the implementation unchanged.
     */
    fun setManualUpgrades(upgrades: List<UpgradeInfo>?) {
        Util.throwIfNotMainThread()
        if (!::mPkgImpl.isInitialized) return
        mPkgImpl.setManualUpgrade(upgrades)
    }

    /**
     * Wraps a single upgrade into a one-item list; null stays null.
     */
    fun setManualUpgrade(upgrade: UpgradeInfo?) {
        if (upgrade == null) {
            setManualUpgrades(null)
        } else {
            setManualUpgrades(listOf<UpgradeInfo>(upgrade))
        }
    }

    /**
     * Source-only marker for the TYPE_* ints, used on the type parameters of PkgListener.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type

    /**
     * PkgClient starts an implementation with its own listener and tears it down before replacing
     * it.
     */
    interface PkgImpl {
        fun startup(listener: PkgListener)
        fun teardown()
        fun listFiles(pkg: String, subPath: String): Array<String>
        fun openFile(pkg: String, path: String): ParcelFileDescriptor?
        fun getAppInfos(): List<AppInfo>
        fun getUpdateInfos(): List<UpgradeInfo>
        fun getWhiteList(): WhiteList
        fun setManualUpgrade(upgrade: List<UpgradeInfo>?)
    }

    companion object {
        const val PKG_ROM = "rom"
        const val OLD_H5_ROOT = "/sdcard/Android/Dorsazo/"
        const val OLD_H5_ROOT2 = "sdcard/Android/Dorsazo/"

        /**
         * The change types handled by appInfoChanged, updateInfoChanged and typeToString.
         */
        const val TYPE_ADD = 1
        const val TYPE_UPDATE = 2
        const val TYPE_FULL_LIST_CHANGE = 3
        const val TYPE_DELETE = 4

        /**
         * lazy is synchronized by default, so the first access from any thread builds the one
         * instance and runs its init.
         */
        val SELF by lazy { PkgClient() }

        @JvmStatic
        fun get(): PkgClient = SELF

        /**
         * Unknown values keep their number, e.g. 7 gives "unknow-7".
         */
        fun typeToString(type: Int): String {
            return when (type) {
                TYPE_ADD -> "add"
                TYPE_UPDATE -> "update"
                TYPE_FULL_LIST_CHANGE -> "full-list-change"
                TYPE_DELETE -> "delete"
                else -> "unknow-$type"
            }
        }
    }
}
