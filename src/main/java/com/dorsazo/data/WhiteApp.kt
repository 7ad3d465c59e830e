/*
 * Describes one app entry with a package, a name, an integer type and an enabled flag, passed
 * through an Android Parcel as numbered fields 1 to 4. writeToParcel and CREATOR.createFromParcel
 * agree on those ids. The reader starts from the same defaults as the constructor, so a field
 * missing from the parcel comes back with its constructor default. WhiteList carries lists of
 * these entries.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

data class WhiteApp(
        @JvmField
        val pkg: String = "",
        @JvmField
        val name: String = "",
        @JvmField
        val type: Int = 1,
        @JvmField
        val enable: Boolean = true
) : KSafeParcelable() {
    /**
     * The reader matches fields by id, not by position, so the order of these writes is not what
     * it relies on.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, pkg)
        SafeParcelWriter.writeString(dest, 2, name)
        SafeParcelWriter.writeInt(dest, 3, type)
        SafeParcelWriter.writeBoolean(dest, 4, enable)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    companion object {
        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<WhiteApp> = object : Parcelable.Creator<WhiteApp> {
            override fun newArray(size: Int): Array<WhiteApp?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): WhiteApp {
                val readStart = SafeParcelReader.readStart(from)
                // These match the constructor defaults; for example, a parcel with only ids 1 and
                // 2 gives type 1 and enable true.
                var pkg = ""
                var name = ""
                var type = 1
                var enable = true
                // Reads headers until the position reaches the end value returned by readStart.
                while (from.dataPosition() < readStart) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match the ones used in writeToParcel
                    when (SafeParcelReader.halfOf(header)) {
                        // A null pkg or name read becomes an empty string, matching the non-null
                        // fields.
                        1 -> pkg = SafeParcelReader.readString(from, header) ?: ""
                        2 -> name = SafeParcelReader.readString(from, header) ?: ""
                        3 -> type = SafeParcelReader.readInt(from, header)
                        4 -> enable = SafeParcelReader.readBoolean(from, header)
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // Stopping anywhere but exactly at the end throws a ReadException instead of
                // building a WhiteApp.
                if (from.dataPosition() != readStart) {
                    throw SafeParcelReader.ReadException(readStart, from)
                }
                return WhiteApp(pkg, name, type, enable)
            }
        }
    }
}
