/*
 * Holds one app upgrade request: which package and version change it asks for, where to download
 * it, the local file, and the current download or install state with a message. writeToParcel
 * stores each field under a numeric id from 1 to 15 between a start and an end marker. Creator
 * reads the ids back in any order, skips ids it does not know and keeps a default for any id that
 * is missing. The state codes and stateToString are used to show progress as text.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import ashy.earl.common.app.App
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.server.base.KSafeParcelable
import kotlin.jvm.JvmStatic

/**
 * Model of app upgrade info.
 */
data class UpgradeInfo(
        @JvmField val pkg: String = "",
        val name: String = "",
        val type: Int = 0,
        val fromVersion: String = "",
        val toVersion: String = "",

        var filePath: String = "",
        val url: String = "",
        val md5: String = "",
        var fileSize: Long = 0,

        // Upgrade state
        var state: Int = STATE_DOWNLOAD_PENDING,
        @JvmField var extra: String = "",
        var timerange: List<Timerange> = emptyList(),
        val updateWhenUnbind: Boolean = false,
        val forceUpdate: Boolean = false,
        @JvmField val requestBy: String = REQUEST_BY_SERVER
) : KSafeParcelable() {

    companion object {
        /**
         * Marks who asked for the upgrade; makeManualUpgrade does not use REQUEST_BY_MANUAL and
         * writes "manual-" followed by App.getPkg() instead.
         */
        const val REQUEST_BY_SERVER = "server"
        const val REQUEST_BY_MANUAL = "manual"

        /**
         * The numbers 1 to 9 travel as field 10 in the parcel, so renumbering them changes how
         * values already written are read.
         */
        const val STATE_DOWNLOAD_PENDING = 1
        const val STATE_DOWNLOADING = 2
        const val STATE_DOWNLOAD_FAILED = 3
        const val STATE_DOWNLOADED = 4
        const val STATE_INSTALL_PENDING = 5
        const val STATE_INSTALLING = 6
        const val STATE_INSTALL_FAILED = 7
        const val STATE_INSTALL_SUCCEED = 8
        const val STATE_INSTALL_WAIT = 9

        @JvmField
        val CREATOR: Parcelable.Creator<UpgradeInfo> = Creator()

        /**
         * Has every default, so its state is download-pending and requestBy is the server value.
         */
        val EMPTY = UpgradeInfo("", "")

        /**
         * filePath is forced empty and state stays download-pending, so the caller only supplies
         * what to fetch; requestBy becomes "manual-" plus the current package.
         */
        @JvmStatic
        fun makeManualUpgrade(
                pkg: String = "",
                name: String = "",
                type: Int = 0,
                fromVersion: String = "",
                toVersion: String = "",
                url: String = "",
                md5: String = "",
                fileSize: Long = 0
        ) = UpgradeInfo(
                pkg = pkg,
                name = name,
                type = type,
                fromVersion = fromVersion,
                toVersion = toVersion,
                filePath = "",
                url = url,
                md5 = md5,
                fileSize = fileSize,
                requestBy = "manual-" + App.getPkg()
        )

        @JvmStatic
        fun stateToString(state: Int): String {
            // Any code outside 1..9 still gives readable text; for example, 12 gives "unknow-12".
            return when (state) {
                STATE_DOWNLOAD_PENDING -> "download-pending"
                STATE_DOWNLOADING -> "downloading"
                STATE_DOWNLOAD_FAILED -> "download-failed"
                STATE_DOWNLOADED -> "downloaded"
                STATE_INSTALL_PENDING -> "install-pending"
                STATE_INSTALLING -> "installing"
                STATE_INSTALL_FAILED -> "install-failed"
                STATE_INSTALL_SUCCEED -> "install-succeed"
                STATE_INSTALL_WAIT -> "install-wait"
                else -> "unknow-" + state
            }
        }
    }

    /**
     * Compares only what the request asked for: package, type, versions, url, md5 and the two
     * update flags. name, filePath, fileSize, state, extra, timerange and requestBy are ignored,
     * so a copy that has moved on to another state still matches.
     */
    fun checkUpgradeInfo(info: UpgradeInfo): Boolean {
        return pkg == info.pkg && type == info.type && fromVersion == info.fromVersion &&
                toVersion == info.toVersion && url == info.url && md5 == info.md5 &&
                updateWhenUnbind == info.updateWhenUnbind && forceUpdate == info.forceUpdate
    }

    /**
     * Puts type, package, versions and state/extra first and then the remaining fields, for log
     * output.
     */
    override fun toString(): String {
        return AppInfo.typeToString(type) + "-" + pkg + "(" + name + ") [" + fromVersion + "->" + toVersion + "]: " +
                stateStr() + "/" + extra + " filePath:" + filePath + ", url:" + url + ", md5:" + md5 +
                ", fileSize:" + fileSize + ", timerange:" + timerange + ", updateWhenUnbind:" + updateWhenUnbind +
                ", forceUpdate:" + forceUpdate + ", requestBy:" + requestBy
    }

    fun stateStr() = stateToString(state)

    fun typeStr() = AppInfo.typeToString(type)

    /**
     * Changes this instance in place, so anyone holding the same object sees it as install-failed
     * with this message.
     */
    fun markNotSupport() {
        this.state = STATE_INSTALL_FAILED
        this.extra = "Manual upgrade not support in old server, please upgrade server first!"
    }

    /**
     * Each id here must match the same case in Creator.createFromParcel; writeEnd uses start to
     * record the total length that readStart returns as end.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, pkg)
        SafeParcelWriter.writeString(dest, 2, name)
        SafeParcelWriter.writeInt(dest, 3, type)
        SafeParcelWriter.writeString(dest, 4, fromVersion)
        SafeParcelWriter.writeString(dest, 5, toVersion)
        SafeParcelWriter.writeString(dest, 6, filePath)
        SafeParcelWriter.writeString(dest, 7, url)
        SafeParcelWriter.writeString(dest, 8, md5)
        SafeParcelWriter.writeLong(dest, 9, fileSize)
        SafeParcelWriter.writeInt(dest, 10, state)
        SafeParcelWriter.writeString(dest, 11, extra)
        SafeParcelWriter.writeParcelableList(dest, 12, timerange, flags)
        SafeParcelWriter.writeBoolean(dest, 13, updateWhenUnbind)
        SafeParcelWriter.writeBoolean(dest, 14, forceUpdate)
        SafeParcelWriter.writeString(dest, 15, requestBy)
        SafeParcelWriter.writeEnd(dest, start)
    }

    private class Creator : Parcelable.Creator<UpgradeInfo> {
        override fun newArray(size: Int): Array<UpgradeInfo?> {
            return arrayOfNulls<UpgradeInfo>(size)
        }

        /**
         * With no field 3 in the parcel, type stays 1 here, while the constructor default is 0.
         */
        override fun createFromParcel(from: Parcel): UpgradeInfo {
            var pkg = ""
            var name = ""
            var type = 1
            var fromVersion = ""
            var toVersion = ""
            var filePath = ""
            var url = ""
            var md5 = ""
            var fileSize: Long = 0
            var state: Int = STATE_DOWNLOAD_PENDING
            var extra = ""
            var timerange: List<Timerange> = emptyList()
            var update = false
            var forceUpdate = false
            var requestBy: String = REQUEST_BY_SERVER

            val end = SafeParcelReader.readStart(from)
            // Each header holds a field id, which halfOf extracts, and the reader uses it to
            // consume exactly that field's bytes, so order does not matter.
            while (from.dataPosition() < end) {
                val header = SafeParcelReader.readSingleInt(from)
                when (SafeParcelReader.halfOf(header)) {
                    1 -> pkg = SafeParcelReader.readString(from, header) ?: ""
                    2 -> name = SafeParcelReader.readString(from, header) ?: ""
                    3 -> type = SafeParcelReader.readInt(from, header)
                    4 -> fromVersion = SafeParcelReader.readString(from, header) ?: ""
                    5 -> toVersion = SafeParcelReader.readString(from, header) ?: ""
                    6 -> filePath = SafeParcelReader.readString(from, header) ?: ""
                    7 -> url = SafeParcelReader.readString(from, header) ?: ""
                    8 -> md5 = SafeParcelReader.readString(from, header) ?: ""
                    9 -> fileSize = SafeParcelReader.readLong(from, header)
                    10 -> state = SafeParcelReader.readInt(from, header)
                    11 -> extra = SafeParcelReader.readString(from, header) ?: ""
                    12 -> timerange = SafeParcelReader.readParcelableList(from, header, Timerange.CREATOR)
                            ?: emptyList()
                    13 -> update = SafeParcelReader.readBoolean(from, header)
                    14 -> forceUpdate = SafeParcelReader.readBoolean(from, header)
                    // A null string keeps the server value rather than an empty one, just as the
                    // other strings fall back to their defaults.
                    15 -> requestBy = SafeParcelReader.readString(from, header) ?: REQUEST_BY_SERVER
                    // Unknown field, skip it
                    else -> SafeParcelReader.skip(from, header)
                }
            }
            // If the reads stopped anywhere other than the end recorded by readStart, the field
            // lengths did not add up, so reading stops with ReadException.
            if (from.dataPosition() != end) {
                throw SafeParcelReader.ReadException(end, from)
            }

            // Arguments are positional and follow the constructor order; update fills
            // updateWhenUnbind.
            return UpgradeInfo(
                    pkg, name, type, fromVersion, toVersion, filePath, url, md5, fileSize, state, extra,
                    timerange, update, forceUpdate, requestBy
            )
        }
    }
}
