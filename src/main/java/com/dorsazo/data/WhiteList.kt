/*
 * Groups WhiteApp entries with a version string and moves them through a Parcel, with field 2
 * holding the entries as a parcelable list. createFromParcel reads that list with
 * WhiteApp.CREATOR, so each element is rebuilt by WhiteApp's own reader. EMPTY gives a ready value
 * with the version "empty" and no entries.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

data class WhiteList(
        @JvmField
        val version: String,
        @JvmField
        val list: List<WhiteApp>
) : KSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, version)
        SafeParcelWriter.writeParcelableList(dest, 2, list, flags)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    companion object {
        @JvmStatic
        val EMPTY = WhiteList("empty", listOf())

        @JvmField
        @Suppress("UNUSED")
        val CREATOR: Parcelable.Creator<WhiteList> = object : Parcelable.Creator<WhiteList> {
            override fun newArray(size: Int): Array<WhiteList?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): WhiteList {
                // Stays empty if field 2 never appears.
                var list: List<WhiteApp> = listOf()
                val readStart = SafeParcelReader.readStart(from)
                var version = ""
                while (from.dataPosition() < readStart) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match the ones used in writeToParcel
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> version = SafeParcelReader.readString(from, header) ?: ""
                        // A null list result leaves the empty list in place, so the non-null list
                        // field never gets null.
                        2 -> SafeParcelReader.readParcelableList(from, header, WhiteApp.CREATOR)?.let { list = it }
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // If reading ends off the recorded end, an exception is thrown instead of
                // returning a partial list.
                if (from.dataPosition() != readStart) {
                    throw SafeParcelReader.ReadException(readStart, from)
                }
                return WhiteList(version, list)
            }
        }
    }
}
