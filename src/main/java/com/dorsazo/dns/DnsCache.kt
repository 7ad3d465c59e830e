/*
 * Keeps a domain-to-DnsInfo map behind one lock; entries already stale on arrival are dropped, and
 * all() returns a copy.
 */
package com.dorsazo.dns

import com.dorsazo.data.DnsInfo

import java.util.HashMap

class DnsCache {
  private val mCache: MutableMap<String, DnsInfo> = HashMap()

  @Synchronized
  fun putCache(dns: DnsInfo) {
    if (dns.isOutOfDate) {
      return
    }
    mCache[dns.domain] = dns
  }

  @Synchronized
  operator fun get(domain: String): DnsInfo? {
    return mCache[domain]
  }

  @Synchronized
  fun all(): Map<String, DnsInfo> {
    return mCache.toMap()
  }
}
