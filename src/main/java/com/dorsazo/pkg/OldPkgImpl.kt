/*
 * Serves package data without any remote module: files come from a fixed directory on external
 * storage, and the app, update and white-list queries return empty values. Manual upgrade lists
 * are kept only in memory and reported to the stored listener, using the same diffing that
 * IpcPkgImpl applies for older remote versions.
 */
package com.dorsazo.pkg

import android.os.ParcelFileDescriptor

import com.dorsazo.data.AppInfo
import com.dorsazo.data.UpgradeInfo
import com.dorsazo.data.WhiteList

import java.io.File
import java.io.IOException

internal class OldPkgImpl : PkgClient.PkgImpl {
    private var mListener: PkgListener? = null
    /**
     * listFiles and openFile join pkg and the given path under this root exactly as passed.
     */
    private val mRoot = File("/sdcard/Android/Dorsazo/")
    private var mManualUpgrades = HashMap<String, UpgradeInfo>()

    override fun getAppInfos(): List<AppInfo> {
        return emptyList()
    }

    override fun getUpdateInfos(): List<UpgradeInfo> {
        return emptyList()
    }

    override fun getWhiteList(): WhiteList {
        return WhiteList.Companion.EMPTY
    }

    override fun listFiles(pkg: String, subPath: String): Array<String> {
        // File.list returns null when the path is missing or not a directory, which becomes an
        // empty array.
        return File(mRoot, "$pkg/$subPath").list() ?: emptyArray()
    }

    override fun openFile(pkg: String, path: String): ParcelFileDescriptor? {
        return try {
            ParcelFileDescriptor.open(
                File(mRoot, "$pkg/$path"),
                ParcelFileDescriptor.MODE_READ_ONLY
            )
        } catch (e: IOException) {
            // Only IOException is caught, so a missing or unreadable file gives null.
            null
        }
    }

    override fun startup(listener: PkgListener) {
        mListener = listener
    }

    /**
     * Packages are reported as type 1 if new, type 2 if changed, nothing if equal, and type 4 if
     * dropped; afterwards the map holds exactly the new list.
     */
    override fun setManualUpgrade(upgradeInfos: List<UpgradeInfo>?) {
        val listener = mListener ?: return
        val manualUpgrades = mManualUpgrades
        if (!upgradeInfos.isNullOrEmpty()) {
            for (info in upgradeInfos) {
                info.markNotSupport()
                when (val old = manualUpgrades.remove(info.pkg)) {
                    null -> listener.onUpdateChanged(1, info, emptyList())
                    info -> {}
                    else -> listener.onUpdateChanged(2, info, emptyList())
                }
            }
            for (info in manualUpgrades.values) {
                listener.onUpdateChanged(4, info, emptyList())
            }
            manualUpgrades.clear()
            for (info in upgradeInfos) {
                manualUpgrades[info.pkg] = info
            }
        } else if (!manualUpgrades.isEmpty()) {
            for (info in manualUpgrades.values) {
                info.markNotSupport()
                listener.onUpdateChanged(4, info, emptyList())
            }
            manualUpgrades.clear()
        }
    }

    override fun teardown() {
        // mManualUpgrades is kept, so after another startup the next call is diffed against the
        // earlier list.
        mListener = null
    }
}
