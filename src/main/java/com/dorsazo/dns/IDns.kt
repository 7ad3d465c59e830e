/*
 * Contract for a resolver that turns a domain into DnsInfo within a timeout and fails with
 * DnsException, an IOException subtype.
 */
package com.dorsazo.dns

import com.dorsazo.data.DnsInfo

import java.io.IOException

interface IDns {
    companion object {
        const val MAX_TIMEOUT = 1000L * 60 * 60 * 24
        const val DEFAULT_TIMEOUT = 2000
    }

    @Throws(IDns.DnsException::class, IOException::class)
    fun resolver(domain: String, timeout: Int = DEFAULT_TIMEOUT): DnsInfo?
    class DnsException : IOException {
        constructor(msg: String) : super(msg)
    }
}
