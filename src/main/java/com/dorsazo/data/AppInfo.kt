/*
 * Holds a package's identity, type and install state as an immutable value that can cross
 * processes as a Parcelable. writeToParcel stores each field under a numeric id inside a start/end
 * block. CREATOR reads those ids back in any order, leaves absent fields at their defaults and
 * skips unknown ids. Helper methods map the type and state codes to text for display and logging.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

data class AppInfo(
    val pkg: String = STR_EMPTY,
    val name: String = STR_EMPTY,
    val version: String = STR_EMPTY,
    val type: Int = 0,
    val state: Int = 0,
    val versionCode: Int = 0,
) : KSafeParcelable() {
    fun typeStr(): String = typeToString(type)
    /**
     * Codes outside the three STATE constants, the default 0 among them, fall back to unknow- plus
     * the number, e.g. state 1 gives unknow-1.
     */
    fun stateStr(): String = when(state) {
        STATE_DISABLE -> "disable"
        STATE_NOT_INSTALL -> "not-install"
        STATE_INSTALLED -> "installed"
        else -> "unknow-$state"
    }

    /**
     * Same mapping with each known label padded to 13 characters inside brackets so states line up
     * in columns; the fallback is not padded.
     */
    fun stateStr2(): String = when(state) {
        STATE_DISABLE -> "[  disable  ]"
        STATE_NOT_INSTALL -> "[not-install]"
        STATE_INSTALLED -> "[ installed ]"
        else -> "unknow-$state"
    }

    /**
     * E.g. type 1, pkg p.a, name A, version 1.0, versionCode 10, state 4 gives app-p.a(A)-1.0(10)
     * installed.
     */
    override fun toString(): String{
        return "${typeToString(type)}-$pkg($name)-$version($versionCode) ${stateStr()}"
    }

    companion object {
        const val TYPE_APP = 1
        const val TYPE_H5 = 2
        const val TYPE_ROM = 3

        const val STATE_NOT_INSTALL = 2
        const val STATE_DISABLE = 3
        const val STATE_INSTALLED = 4

        const val STR_EMPTY = ""
        /**
         * Equal to a default-constructed AppInfo.
         */
        val EMPTY = AppInfo("", "", "", 0,0, 0)

        @JvmStatic
        fun typeToString(type: Int): String {
            return when (type) {
                TYPE_APP -> "app"
                TYPE_H5 -> "h5"
                TYPE_ROM -> "rom"
                else -> "unknow-$type"
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<AppInfo> = object : Parcelable.Creator<AppInfo> {
            override fun newArray(size: Int): Array<AppInfo?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): AppInfo {
                // The returned position marks the end of this object's data: fields are read while
                // the parcel position is below it.
                val readStart = SafeParcelReader.readStart(from)
                var pkg: String
                var name: String
                var version: String
                var type: Int
                var state: Int
                var versionCode: Int

                // These match the constructor defaults, so a field missing from the parcel reads
                // back as it would in a default AppInfo.
                pkg = STR_EMPTY
                name = STR_EMPTY
                version = STR_EMPTY
                type = 0
                state = 0
                versionCode = 0

                 while (from.dataPosition() < readStart) {
                     val p = SafeParcelReader.readSingleInt(from)
                     var handled = true

                     // The id taken from each field header selects the target; ids 1 to 6 must
                     // match those used in writeToParcel.
                     when(SafeParcelReader.halfOf(p)) {
                         1 -> {
                             // A null string in the parcel becomes the empty string, so the
                             // non-null fields stay non-null.
                             pkg = SafeParcelReader.readString(from, p) ?: STR_EMPTY
                         }
                         2 -> {
                             name = SafeParcelReader.readString(from, p) ?: STR_EMPTY
                         }
                         3 -> {
                             version = SafeParcelReader.readString(from, p) ?: STR_EMPTY
                         }
                         4 -> {
                             type = SafeParcelReader.readInt(from, p)
                         }
                         5 -> {
                             state = SafeParcelReader.readInt(from, p)
                         }
                         6 -> {
                             versionCode = SafeParcelReader.readInt(from, p)
                         }
                         else -> handled = false
                     }

                     // Unknown field ids are skipped for forward compatibility
                     if (!handled) { SafeParcelReader.skip(from, p) }

                }

                // If a field read runs past the block end, the position overshoots readStart and
                // the read fails instead of returning a partly read object.
                if (from.dataPosition() != readStart) {
                    throw SafeParcelReader.ReadException(readStart, from)
                }

                return AppInfo(pkg, name, version, type, state, versionCode)
            }
        }
    }

    /**
     * writeEnd closes the block opened by writeStart; changing an id here without changing
     * createFromParcel would put values into the wrong fields.
     */
    override fun writeToParcel(to: Parcel, flags: Int) {
        val start = SafeParcelWriter.writeStart(to)

        SafeParcelWriter.writeString(to, 1, pkg)
        SafeParcelWriter.writeString(to, 2, name)
        SafeParcelWriter.writeString(to, 3, version)
        SafeParcelWriter.writeInt(to, 4, type)
        SafeParcelWriter.writeInt(to, 5, state)
        SafeParcelWriter.writeInt(to, 6, versionCode)

        SafeParcelWriter.writeEnd(to, start)
    }

    /**
     * Compares the same six fields that hashCode mixes, so equal objects hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo) return false

        if (pkg != other.pkg) return false
        if (name != other.name) return false
        if (version != other.version) return false
        if (type != other.type) return false
        if (state != other.state) return false
        if (versionCode != other.versionCode) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the fields in declaration order with multiplier 31; Int overflow wraps silently,
        // which is harmless for a hash.
        var result = pkg.hashCode()
        result = 31*result + name.hashCode()
        result = 31*result + version.hashCode()
        result = 31*result + type
        result = 31*result + state
        result = 31*result + versionCode
        return result
    }
}
