/*
 * Describes a time span as a start and end in epoch milliseconds plus a mode string, and can be
 * carried by kotlinx serialization or by Parcel in the safeparcel layout. writeToParcel and
 * CREATOR must agree on field ids 1, 2 and 3, and the reader uses 0 or an empty string for any
 * field that is absent. toString formats the span by its mode through three companion helpers,
 * which share one Calendar and are therefore synchronized on the companion.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.server.base.KSafeParcelable
import java.util.Calendar
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
data class Timerange(val start: Long = 0,
                     val end: Long = 0,
                     val mode: String = "") : KSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeStart returns the position that writeEnd needs to close the block, so every field
        // must be written between these two calls.
        val writeStart = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeLong(dest, 1, start)
        SafeParcelWriter.writeLong(dest, 2, end)
        SafeParcelWriter.writeString(dest, 3, mode)
        SafeParcelWriter.writeEnd(dest, writeStart)
    }

    override fun toString(): String {
        // A weekly range takes its weekday only from start and shows both ends as time of day. An
        // unknown mode falls back to full timestamps, prefixed with the raw mode.
        return when (mode) {
            MODE_SINGLE -> "single-[${timeToString(start)} ~ ${timeToString(end)}]"
            MODE_EVERY_DAY -> "everyday-[${hourToString(start)} ~ ${hourToString(end)}]"
            MODE_EVERY_WEEK -> "week-${weekToString(start)}-[${hourToString(start)} ~ ${hourToString(end)}]"
            MODE_NEXT_BOOT -> "next-boot"
            else -> "$mode-[${timeToString(start)} ~ ${timeToString(end)}]"
        }
    }

    companion object {
        /**
         * This Calendar is created once with the default time zone and locale. Because it is
         * mutable and shared, each helper sets timeInMillis and reads its fields while holding the
         * companion lock.
         */
        private val CAL = Calendar.getInstance()

        @Synchronized
        @JvmStatic
        fun timeToString(time: Long): String {
            CAL.timeInMillis = time
            val year = CAL.get(Calendar.YEAR)
            val month = CAL.get(Calendar.MONTH) + 1
            val date = CAL.get(Calendar.DATE)
            val hour = CAL.get(Calendar.HOUR_OF_DAY)
            val minute = CAL.get(Calendar.MINUTE)
            val second = CAL.get(Calendar.SECOND)
            return String.format(Locale.CHINA, "%04d/%02d/%02d-%02d:%02d:%02d",
                year, month, date, hour, minute, second)
        }

        @Synchronized
        @JvmStatic
        fun weekToString(time: Long): Int {
            CAL.timeInMillis = time
            // Calendar counts SUNDAY as 1 and SATURDAY as 7, so this gives Sunday (1+6)%7=0,
            // Monday (2+6)%7=1 and Saturday (7+6)%7=6.
            return (CAL.get(Calendar.DAY_OF_WEEK) + 6) % 7
        }

        @Synchronized
        @JvmStatic
        fun hourToString(time: Long): String {
            CAL.timeInMillis = time
            val hour = CAL.get(Calendar.HOUR_OF_DAY)
            val minute = CAL.get(Calendar.MINUTE)
            val second = CAL.get(Calendar.SECOND)
            return String.format(Locale.CHINA, "%02d:%02d:%02d",
                hour, minute, second)
        }

        val FULLDAY: List<Timerange> = listOf(
            Timerange(
                1514736000000, 1514822399000, "every-day"
            ))

        @JvmField
        val CREATOR: Parcelable.Creator<Timerange> = object : Parcelable.Creator<Timerange> {
            override fun newArray(size: Int): Array<Timerange?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): Timerange {
                val dataEnd = SafeParcelReader.readStart(from)
                var start = 0L
                var end = 0L
                var mode = ""
                // Fields are read up to the end offset returned by readStart. If a field ends past
                // that offset, it overran the block, and the check below rejects it.
                while (from.dataPosition() < dataEnd) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // Field ids match writeToParcel; unknown fields are skipped
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> start = SafeParcelReader.readLong(from, header)
                        2 -> end = SafeParcelReader.readLong(from, header)
                        // A null string is stored as empty, which matches the constructor default.
                        3 -> mode = SafeParcelReader.readString(from, header) ?: ""
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                if (from.dataPosition() != dataEnd) {
                    throw SafeParcelReader.ReadException(dataEnd, from)
                }
                return Timerange(start, end, mode)
            }
        }

        const val MODE_SINGLE = "single"
        const val MODE_NEXT_BOOT = "next-boot"
        const val MODE_EVERY_WEEK = "every-week"
        const val MODE_EVERY_DAY = "every-day"
    }
}
