/*
 * Serves DnsInfo from a fixed domain-to-IP table that update() replaces wholesale, each entry
 * expiring 5000 ms after it is set.
 */
package com.dorsazo.dns

import android.os.SystemClock

import com.dorsazo.data.DnsInfo

import java.util.HashMap

class MapDns: IDns {
  companion object {
    private const val DEFAULT_TIMEOUT = 5000
  }

  private val mMap: MutableMap<String, DnsInfo> = HashMap()

  @Synchronized
  fun update(map: Map<String, String>) {
    mMap.clear()
    val timeout = SystemClock.uptimeMillis() + DEFAULT_TIMEOUT
    map.entries.forEach {
      val domain = it.key
      val ip = it.value
      mMap[domain] = DnsInfo(domain, listOf(ip), timeout)
    }
  }

  @Synchronized
  @Throws(IDns.DnsException::class)
  override fun resolver(domain: String, timeout: Int): DnsInfo? {
    // Unknown domains fail. A known one never fails, because a stale entry gets a fresh 5000 ms
    // expiry and is stored back.
    var info = mMap.get(domain) ?: throw IDns.DnsException("Not found")
    if (info.isOutOfDate) {
      info = info.copy(
          timeoutAt = SystemClock.uptimeMillis() + DEFAULT_TIMEOUT
      )
      mMap.put(domain, info)
    }
    return info
  }

  override fun toString(): String {
    return "MapDns[${mMap.size} items]"
  }
}
