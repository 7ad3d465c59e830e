/*
 * Resolves a domain with an HTTP GET to a fixed server whose plain-text reply lists addresses and
 * a TTL. One OkHttpClient built with a 2000 ms timeout is reused, and a call asking for any other
 * timeout derives a client from it. Each failure, whether a bad status, a parse error or an I/O
 * error, surfaces as DnsException, and the response is closed on every path.
 */
package com.dorsazo.dns

import android.os.SystemClock

import ashy.earl.common.util.IoUtil
import ashy.earl.common.util.L

import com.dorsazo.data.DnsInfo
import com.dorsazo.dns.IDns.DnsException

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HttpDns: IDns {
    private val mServerIp: String
    private val mTimeout: Long = 2000L
    private val mOkHttp: OkHttpClient

    @JvmOverloads
    constructor(mServerIp: String = "119.29.29.29") {
        this.mServerIp = mServerIp
        mOkHttp = OkHttpClient.Builder()
            .connectTimeout(mTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(mTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(mTimeout, TimeUnit.MILLISECONDS)
            .build()
    }

    @Throws(IDns.DnsException::class, IOException::class)
    override fun resolver(domain: String, timeout: Int): DnsInfo? {
        val req = Request.Builder()
            .get()
            .url("http://${mServerIp}/d?ttl=1&dn=${domain}")
            .build()
        val realTimeout = timeout.toLong()
        var nullableResponse: Response? = null
        try {
            // The shared client is reused only when the requested timeout equals its 2000 ms.
            // newBuilder starts from that client's settings, so only the timeouts change.
            val client = if (mTimeout == realTimeout) {
                mOkHttp
            } else {
                mOkHttp.newBuilder()
                    .connectTimeout(realTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(realTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(realTimeout, TimeUnit.MILLISECONDS)
                    .build()
            }
            val response = client.newCall(req).execute()
            nullableResponse = response
            if (response.code() == 200) {
                // A 200 reply with no body yields DnsInfo.EMPTY rather than an exception.
                val body = response.body() ?: return DnsInfo.EMPTY
                // Bodies declaring more than 1024 bytes are refused before being read. An unknown
                // length reports -1 and passes this check.
                if (body.contentLength() > 1024) {
                    throw DnsException("Response too big: ${body.contentLength()}")
                }
                val content = body.string()
                // Response format: "ip1;ip2;...,ttl"
                val split = content.split(',')
                if (split.size != 2) {
                    throw DnsException("Wrong response: $split")
                }
                val ttl = split[1].toIntOrNull() ?: throw DnsException("Can't parse ttl: ${split[1]}")
                val ips = split[0].split(';').filter { it.isNotEmpty() }
                if (ips.isEmpty()) {
                    throw DnsException("No ip found: ${split[0]}")
                } else {
                    // The expiry is on the uptime clock, so ttl 60 sets it 60,000 ms after now,
                    // unaffected by wall-clock changes.
                    val now = SystemClock.uptimeMillis()
                    L.e("ddd", "domain: $domain, ips:$ips")
                    return DnsInfo(domain, ips, now + ttl * 1000)
                }
            } else {
                throw DnsException("Dns response code error:${response.code()}")
            }
        } catch (e: IOException) {
            // DnsException is itself an IOException, so it is rethrown unchanged; other I/O errors
            // are wrapped with their message.
            if (e is DnsException) {
                throw e
            }
            throw DnsException("${e.message}")
        } finally {
            IoUtil.closeQuitly(nullableResponse)
        }
    }

    override fun toString(): String {
        return "HttpDns[$mServerIp]"
    }
}
