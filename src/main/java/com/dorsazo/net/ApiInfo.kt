/*
 * Measures timing and traffic for one API call and reports them to the NetCoreImpl. Construction
 * records a start time and a data-layer snapshot, and tags the current thread's traffic with a tag
 * taken from a pool shared by all instances. requestEnd and responseEnd take a fresh snapshot,
 * subtract the start snapshot to get rx and tx for that tag, return the tag to the pool and call
 * reportApiCall with the method, byte counts, phase durations and a state string.
 */
package com.dorsazo.net

import android.net.NetworkStats
import android.net.TrafficStats
import android.os.SystemClock
import com.dorsazo.util.Utils
import java.util.LinkedList

class ApiInfo(val method: String, val netcoreImpl: NetCore.NetCoreImpl) {
    val tag = obtainTag()

    val requestStart = SystemClock.uptimeMillis()
    val startStats: NetworkStats? = Utils.getDataLayerSnapshot()
    /**
     * -1 means the phase has not ended yet.
     */
    var requestEnd = -1L
    var responseEnd = -1L

    var state = ""

    // A failed request is reported right away, otherwise reporting waits for responseEnd
    fun requestEnd(error: NetCoreException? = null) {
        requestEnd = SystemClock.uptimeMillis()
        error?.let {
            state = "error-${it.reportType}"
            val stats = Utils.getDataLayerSnapshot()
            // If either snapshot is null, getRxTx receives null instead of a difference.
            val (rx, tx) = Utils.getRxTx(startStats?.let { stats?.subtract(it) }, tag)
            recycelTag(tag)
            // On error the response phase is reported as 0 ms.
            netcoreImpl.reportApiCall(method, tx.toInt(), rx.toInt(),
                    (requestEnd - requestStart).toInt(), 0, state)
        }
    }

    fun responseEnd(error: NetCoreException? = null) {
        responseEnd = SystemClock.uptimeMillis()
        state = error?.let { "error-${it.reportType}" } ?: "ok"
        val stats = Utils.getDataLayerSnapshot()
        val (rx, tx) = Utils.getRxTx(startStats?.let { stats?.subtract(it) }, tag)
        recycelTag(tag)
        // Example: start 1000, requestEnd 1200 and responseEnd 1500 report 200 ms and 300 ms.
        netcoreImpl.reportApiCall(method, tx.toInt(), rx.toInt(),
                (requestEnd - requestStart).toInt(),
                (responseEnd - requestEnd).toInt(), state)
    }

    init {
        // Runs after the property initialisers above, so tag is already set when the thread tag is
        // applied.
        TrafficStats.setThreadStatsTag(tag)
    }

    companion object {
        private const val TAG_START = 0xff000000.toInt()
        private var sCurrentTag = TAG_START
        private val sRecycleTags = LinkedList<Int>()

        @Synchronized
        private fun obtainTag(): Int {
            // Recycled tags are reused first in, first out; a new tag is made only when the pool
            // is empty.
            return if (sRecycleTags.isEmpty()) {
                sCurrentTag++
            } else {
                sRecycleTags.pollFirst()
            }
        }

        @Synchronized
        private fun recycelTag(tag: Int) {
            sRecycleTags.add(tag)
        }
    }
}
