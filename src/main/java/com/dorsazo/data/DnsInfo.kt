/*
 * Holds a domain's resolved IP strings together with an expiry time on the uptime clock, and moves
 * them between processes as a Parcel. writeToParcel stores the three constructor values under ids
 * 1 to 3. CREATOR reads those values back in any order and keeps the defaults for any that are
 * absent. address is not carried; the constructor rebuilds it from ips.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable
import com.dorsazo.util.Utils

import java.net.InetAddress

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class DnsInfo(
    @JvmField val domain: String = "",
    @JvmField val ips: List<String> = emptyList(),
    @JvmField val timeoutAt: Long = 0L
) : KSafeParcelable() {
    // Resolved from ips, not serialized
    @Transient
    @JvmField
    val address: List<InetAddress> = ips.map {
        Utils.numericToInetAddress(it)
    }

    val isOutOfDate: Boolean
        get() = SystemClock.uptimeMillis() > timeoutAt

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, domain)
        SafeParcelWriter.writeStringList(dest, 2, ips)
        SafeParcelWriter.writeLong(dest, 3, timeoutAt)
        SafeParcelWriter.writeEnd(dest, start)
    }

    override fun toString(): String {
        // Shows the remaining time: timeoutAt 5000 at uptime 3000 prints "2000ms later", and the
        // value turns negative after expiry.
        return "DnsInfo(domain='$domain', ips=$ips, timeoutAt=${timeoutAt - SystemClock.uptimeMillis()}ms later)"
    }

    companion object {
        val EMPTY = DnsInfo()
        @JvmField
        val CREATOR = object : Parcelable.Creator<DnsInfo> {
            override fun createFromParcel(from: Parcel): DnsInfo {
                var domain = ""
                var ips: List<String> = emptyList()
                var timeoutAt = 0L
                val end = SafeParcelReader.readStart(from)
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    // These ids must match writeToParcel; any other id is skipped rather than
                    // failing the read.
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> domain = SafeParcelReader.readString(from, header) ?: ""
                        2 -> ips = SafeParcelReader.readStringList(from, header) ?: emptyList()
                        3 -> timeoutAt = SafeParcelReader.readLong(from, header)
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // A read that overruns end leaves the position past it, which throws here.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return DnsInfo(domain, ips, timeoutAt)
            }

            override fun newArray(size: Int): Array<DnsInfo?> = arrayOfNulls(size)
        }
    }

}
