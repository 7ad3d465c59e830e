/*
 * Bridges package queries and notifications between this process and a package module reached
 * through DorsazoServerClient. startup stores the PkgListener and registers this object with the
 * client. moduleInit registers mCallback with the module and pushes initial snapshots to the
 * listener, choosing which ones by the remote version. Query methods call the module through
 * moduleOrTimeout and turn any failure into an empty result. Callbacks arriving on mCallback go to
 * mListener with nulls replaced by EMPTY values, and manual upgrade lists are kept in
 * mManualUpgrades and either diffed locally or sent to the module, depending on the remote
 * version.
 */
package com.dorsazo.pkg

import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.RemoteException

import ashy.earl.common.app.App
import ashy.earl.common.task.KotlinClosure3

import com.dorsazo.data.AppInfo
import com.dorsazo.data.UpgradeInfo
import com.dorsazo.data.WhiteList
import com.dorsazo.module.pkg.IPkgCallback
import com.dorsazo.module.pkg.IPkgModule
import com.dorsazo.server.base.ClientModule
import com.dorsazo.server.base.DorsazoServerClient

/**
 * Package client that reaches the package module in the server process through
 * DorsazoServerClient and forwards its callbacks to one PkgListener.
 */
internal class IpcPkgImpl : ClientModule<IPkgModule>("package"), PkgClient.PkgImpl {
    companion object {
        /**
         * 10 * 1000 = 10000, passed to moduleOrTimeout on every remote call in this class.
         */
        private const val TIMEOUT = 10 * 1000L
        /**
         * Passed to register together with mCallback in moduleInit.
         */
        private const val CLIENT_VERSION = 3
    }

    /**
     * Each callback copies this into a local before checking it, so a concurrent teardown cannot
     * null it between the check and the call.
     */
    private var mListener: PkgListener? = null
    /**
     * Set by switchEnv and never cleared, not even by teardown.
     */
    private var mSwitchListener: SwitchEnvListener? = null
    /**
     * Only onSwitchEnv reposts to the main loop; the other three callbacks call the listener
     * directly on whatever thread delivers them.
     */
    private val mCallback = object : IPkgCallback.Stub() {
        override fun onNewAppInfo(
            type: Int,
            appInfo: AppInfo?,
            infos: List<AppInfo>?
        ) {
            val listener = mListener
            if (listener != null) {
                listener.onPkgChanged(
                    type, appInfo ?: AppInfo.EMPTY,
                    infos ?: emptyList()
                )
            }
        }

        override fun onNewUpdateInfo(
            type: Int,
            upgradeInfo: UpgradeInfo?,
            infos: List<UpgradeInfo>?
        ) {
            val listener = mListener
            if (listener != null) {
                listener.onUpdateChanged(
                    type, upgradeInfo ?: UpgradeInfo.EMPTY,
                    infos ?: emptyList()
                )
            }
        }

        override fun onNewWhiteList(list: com.dorsazo.data.WhiteList?) {
            val listener = mListener
            if (listener != null) {
                listener.onWhiteListChanged(list ?: WhiteList.EMPTY)
            }
        }

        override fun onSwitchEnv(env: String?, stage: String?, msg: String?) {
            // If any argument is null, the event is dropped rather than filled with defaults.
            if (env != null && stage != null && msg != null) {
                mSwitchListener?.apply {
                    // Deliver the callback on the main loop
                    App.mainLoop.postTask(KotlinClosure3(this::onSwitchProgress, env, stage, msg))
                }
            }
        }
    }

    /**
     * Keyed by package name; holds the last list given to setManualUpgrade so the next call can be
     * compared against it.
     */
    private var mManualUpgrades = HashMap<String, UpgradeInfo>()

    override fun asInterfaceLocked(binder: IBinder): IPkgModule {
        return IPkgModule.Stub.asInterface(binder)
    }

    override fun moduleInit(module: IPkgModule) {
        // register runs outside the try, so a RemoteException from it reaches the caller, while
        // failures in the snapshot reads below are swallowed.
        module.register(mCallback, CLIENT_VERSION)
        try {
            mListener?.apply {
                // The full app list is pushed as type 3 with an EMPTY single item.
                onPkgChanged(3, AppInfo.EMPTY, module.appInfos ?: emptyList())
                // Update and white-list snapshots are fetched only when the remote version meets
                // each threshold, so older remotes get just the app list.
                val remotVersion = mClient.version
                if (remotVersion >= 20001700) {
                    onUpdateChanged(3, UpgradeInfo.EMPTY, module.updateInfos ?: emptyList())
                }
                if (remotVersion >= 20004700) {
                    onWhiteListChanged(module.whiteList ?: WhiteList.EMPTY)
                }
            }
        } catch (e: RemoteException) {
            //do nothing
        }
    }

    override fun listFiles(pkg: String, subPath: String): Array<String> {
        return try {
            // Anything thrown by moduleOrTimeout or the remote call yields an empty array.
            moduleOrTimeout(TIMEOUT).listFiles(pkg, subPath)
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyArray()
        }
    }

    override fun openFile(pkg: String, path: String): ParcelFileDescriptor? {
        return try {
            // Failure gives null, so callers cannot tell a missing file from an unreachable
            // module.
            moduleOrTimeout(TIMEOUT).openFile(pkg, path)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override fun getAppInfos(): List<AppInfo> {
        return try {
            moduleOrTimeout(TIMEOUT).appInfos
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }
    }

    override fun getUpdateInfos(): List<UpgradeInfo> {
        return try {
            moduleOrTimeout(TIMEOUT).updateInfos
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }
    }

    override fun getWhiteList(): WhiteList {
        return try {
            moduleOrTimeout(TIMEOUT).whiteList
        } catch (e: Throwable) {
            e.printStackTrace()
            WhiteList.EMPTY
        }
    }

    /**
     * Below remote version 20011900 the module is never called: infos are marked not supported and
     * diffed by package against the stored map. Example: stored {a, c}, new [a, b] with a
     * unchanged gives type 1 for b, nothing for a, then type 4 for c.
     */
    override fun setManualUpgrade(upgradeInfos: List<UpgradeInfo>?) {
        // Without a listener the call is ignored and mManualUpgrades stays as it was.
        val listener = mListener ?: return
        val remoteVersion = mClient.version
        val manualUpgrades = mManualUpgrades
        if (remoteVersion < 20011900) {
            if (!upgradeInfos.isNullOrEmpty()) {
                for (info in upgradeInfos) {
                    info.markNotSupport()
                    when (val old = manualUpgrades.remove(info.pkg)) {
                        null -> listener.onUpdateChanged(1, info, emptyList())
                        info -> {}
                        else -> listener.onUpdateChanged(2, info, emptyList())
                    }
                }
                // After the removals above, only packages missing from the new list remain here.
                for (info in manualUpgrades.values) {
                    listener.onUpdateChanged(4, info, emptyList())
                }
                manualUpgrades.clear()
                for (info in upgradeInfos) {
                    manualUpgrades[info.pkg] = info
                }
            } else if (!manualUpgrades.isEmpty()) {
                // A null or empty list withdraws every stored package with type 4.
                for (info in manualUpgrades.values) {
                    info.markNotSupport()
                    listener.onUpdateChanged(4, info, emptyList())
                }
                manualUpgrades.clear()
            }
        } else {
            // The map is replaced before the remote call, so it holds the requested list even when
            // that call fails.
            manualUpgrades.clear()
            if (upgradeInfos != null) {
                for (info in upgradeInfos) {
                    manualUpgrades[info.pkg] = info
                }
            }

            try {
                moduleOrTimeout(TIMEOUT).setManualUpgrade(upgradeInfos)
            } catch (e: Throwable) {
                e.printStackTrace()
                if (upgradeInfos != null) {
                    for (info in upgradeInfos) {
                        // On failure, each requested info gets state 7 and the error message and
                        // is reported as type 2.
                        info.state = 7
                        info.extra = e.message ?: ""
                        listener.onUpdateChanged(2, info, emptyList())
                    }
                }
            }
        }
    }

    override fun startup(listener: PkgListener) {
        mListener = listener
        DorsazoServerClient.get().registModule(this)
    }

    override fun teardown() {
        // Clearing the listener first turns callbacks that arrive later into no-ops.
        mListener = null
        DorsazoServerClient.get().unregistModule(this)
    }

    fun switchEnv(env: String, listener: SwitchEnvListener?) {
        mSwitchListener = listener
        // Unlike the query methods, failures here are not caught; the listener is already stored
        // when the call throws.
        moduleOrTimeout(TIMEOUT).switchEnv(env)
    }
}
