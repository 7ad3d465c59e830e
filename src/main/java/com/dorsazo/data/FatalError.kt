/*
 * Holds a numeric reason and a message and sends them across a Parcel in safe-parcel format.
 * writeToParcel writes one framed block with field 1 for reason and field 2 for msg. CREATOR reads
 * that block back and matches each field by its id, so the two id sets must stay in step.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

data class FatalError(val reason: Int, val msg: String) : KSafeParcelable() {
    companion object {
        @JvmField
        val EMPTY = FatalError(0, "")

        @JvmField
        val CREATOR: Parcelable.Creator<FatalError> = object : Parcelable.Creator<FatalError> {
            override fun newArray(size: Int): Array<FatalError?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): FatalError {
                // readStart gives the block's end position, and the loop reads field headers until
                // it reaches it.
                val end = SafeParcelReader.readStart(from)
                var _reason = 0
                // A field missing from the block keeps these defaults, and a null string read for
                // msg also becomes "".
                var _msg = ""
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids: 1 = reason, 2 = msg; unknown fields are skipped
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> _reason = SafeParcelReader.readInt(from, header)
                        2 -> _msg = SafeParcelReader.readString(from, header) ?: ""
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // The loop stops at or past end, so this throws only when the last field ran past
                // the block's end.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return FatalError(_reason, _msg)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeStart records where the block begins so that writeEnd can fill in its length once
        // both fields are written.
        val start = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeInt(dest, 1, reason)
        SafeParcelWriter.writeString(dest, 2, msg)
        SafeParcelWriter.writeEnd(dest, start)
    }
}
