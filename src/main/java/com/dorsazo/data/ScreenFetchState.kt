/*
 * Holds a fetch status as a type, a message and an uptime timestamp, and moves it through an
 * Android Parcel. writeToParcel writes the three fields with ids 1 to 3 inside a start/end block.
 * CREATOR reads that block back in whatever order the ids appear and skips any id it does not
 * know. Adding a field means giving it a new id on both the writer and the reader side.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.server.base.KSafeParcelable

data class ScreenFetchState(
    @JvmField val type: String = "",
    @JvmField val msg: String = "",
    @JvmField val time: Long = SystemClock.uptimeMillis(),
) : KSafeParcelable() {

    /**
     * Two states from different moments still match if their type and msg agree; a null argument
     * never matches.
     */
    fun equalsIgnoreTime(other: ScreenFetchState?): Boolean {
        if (other == null) return false
        return this.type == other.type && this.msg == other.msg
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The position from writeStart must be passed to writeEnd to close the block whose end the
        // reader relies on.
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, type)
        SafeParcelWriter.writeString(dest, 2, msg)
        SafeParcelWriter.writeLong(dest, 3, time)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ScreenFetchState> = object : Parcelable.Creator<ScreenFetchState> {
            override fun newArray(size: Int): Array<ScreenFetchState?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): ScreenFetchState {
                val end = SafeParcelReader.readStart(from)
                var type = ""
                var msg = ""
                // A field missing from the parcel keeps its value here, so an absent time becomes
                // 0 rather than the current uptime.
                var time = 0L
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match the ones used in writeToParcel; unknown ids are skipped
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> type = SafeParcelReader.readString(from, header) ?: ""
                        2 -> msg = SafeParcelReader.readString(from, header) ?: ""
                        3 -> time = SafeParcelReader.readLong(from, header)
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // The loop stops once the position reaches end, so any other position here means a
                // field overran the block.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return ScreenFetchState(type, msg, time)
            }
        }

        /**
         * Empty type and msg, with time fixed when the companion object is first initialized.
         */
        internal val DEFAULT = ScreenFetchState()

        /**
         * Values for type; this class does not check them, so any string is accepted.
         */
        const val TYPE_OK = "ok"
        const val TYPE_INITING = "initing"
        const val TYPE_REGISTERING = "registering"
        const val TYPE_CLIENT_ERROR = "client-error"
        const val TYPE_API_ERROR = "api-error"
        const val TYPE_NETWORK_ERROR = "network-error"
        const val TYPE_DORSAZO_SERVER_UNUSABLE = "dorsazo-server-unusable"
    }
}
