/*
 * Carries a clock offset with its accuracy and source, and turns it into a synchronized time by
 * adding the offset to the elapsed-since-boot clock. The data travels through a Parcel as a
 * SafeParcel: writeToParcel emits fields 1 to 3 between start and end markers, and CREATOR reads
 * them back by id, keeping defaults for fields absent from the parcel. It is also
 * kotlinx-serializable with the same defaults.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable
import com.dorsazo.util.Utils

import kotlinx.serialization.Serializable

@Serializable
data class TimeSyncInfo(
    val offset: Long = 0,
    val accuracy: Long = 0,
    val source: String = ""
) : KSafeParcelable() {
    /**
     * Set from the uptime clock whenever an instance is constructed, including one rebuilt by
     * CREATOR; writeToParcel does not write it.
     */
    val syncUptime: Long = SystemClock.uptimeMillis()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeLong(dest, 1, offset)
        SafeParcelWriter.writeLong(dest, 2, accuracy)
        SafeParcelWriter.writeString(dest, 3, source)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    /**
     * For example, with baseTime 5000 and offset 100000, now returns 105000.
     */
    fun now(): Long {
        return baseTime() + offset
    }

    /**
     * Positive when the system wall clock is ahead of the synchronized time.
     */
    fun diff(): Long {
        return System.currentTimeMillis() - now()
    }

    fun toDebugLog(): String {
        return "TimeSyncInfo{time=${Utils.timeToString(now())}, accuracy=${accuracy}ms, diff=${diff()}ms}"

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeSyncInfo> = object : Parcelable.Creator<TimeSyncInfo> {
            override fun newArray(size: Int): Array<TimeSyncInfo?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(from: Parcel): TimeSyncInfo {
                val end = SafeParcelReader.readStart(from)
                var offset = 0L
                var accuracy = 0L
                var source = ""
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match those written in writeToParcel; unknown ones are skipped
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> offset = SafeParcelReader.readLong(from, header)
                        2 -> accuracy = SafeParcelReader.readLong(from, header)
                        3 -> source = SafeParcelReader.readString(from, header) ?: ""
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // Reading must stop exactly at the recorded end; overrunning it throws.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return TimeSyncInfo(offset, accuracy, source)
            }
        }

        /**
         * Uses elapsedRealtime, which keeps counting through deep sleep, unlike the uptime clock
         * used for syncUptime.
         */
        fun baseTime(): Long {
            return SystemClock.elapsedRealtime()
        }
    }
}
