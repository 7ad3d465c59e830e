/*
 * Helpers for an Android app: reading text assets, formatting times and uptimes, building a config
 * token, reading network link details and per-tag traffic counters, and parsing dotted IPv4
 * strings. updateTimezone and timeToString share one Calendar, and both are synchronized on Utils,
 * so a zone set first applies to later formatting. Traffic counting takes a snapshot from
 * getDataLayerSnapshot and passes it to getRxTx, which reads hidden NetworkStats fields by
 * reflection and falls back to (0, 0) on any failure. numericToInetAddress wraps
 * parseNumericAddressNoThrow and turns its null into an exception.
 */
package com.dorsazo.util

import android.content.Context
import android.content.res.AssetManager
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.NetworkStats
import android.net.TrafficStats
import android.os.Build
import android.text.TextUtils

import ashy.earl.common.app.App
import ashy.earl.common.util.IoUtil
import ashy.earl.common.util.L

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Enumeration
import java.util.Locale
import java.util.TimeZone

/**
 * Trims leading whitespace from each line and joins the lines with no separator, so "{\n  \"a\":
 * 1\n}" becomes "{\"a\": 1}"; trailing whitespace is kept.
 */
fun String.trimJson(): String {
    val sb = StringBuilder()
    this.split('\n').forEach { sb.append(it.trimStart()) }
    val rst = sb.toString()
    return rst
}

fun String.version(): Version = Version(this)

object Utils {
    // Mutable and shared, so it is only touched inside the synchronized methods below.
    private val mCal = Calendar.getInstance()
    // Returned by getRxTx when there is no snapshot or reflection fails.
    private val ZERO: Pair<Long, Long> = Pair(0, 0)

    // Reads the whole asset into memory in 4096-byte chunks and decodes it as UTF-8. The stream is
    // closed in finally even when open or read throws, and the IOException still propagates.
    @JvmStatic
    @Throws(IOException::class)
    fun readAsString(assets: AssetManager, path: String): String {
        var input: InputStream? = null
        try {
            input = assets.open(path)
            val buffer = ByteArray(4096)
            val output = ByteArrayOutputStream()
            while (true) {
                val size = input.read(buffer)
                if (size == -1) {
                    break
                }
                // Only the first size bytes of the buffer are valid for this read.
                output.write(buffer, 0, size)
            }
            return String(output.toByteArray())
        } finally {
            IoUtil.closeQuitly(input)
        }
    }

    // Reads an asset line by line, skipping lines that start with "//" and cutting each line at '#'.
    @JvmStatic
    @Throws(IOException::class)
    fun readAndShrinkString(assets: AssetManager, path: String): String {
        val builder = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(assets.open(path)))
            while (true) {
                var str = reader.readLine() ?: break
                var trimmed = str.trim()
                if (trimmed.startsWith("//")) {
                    continue
                }

                // The cut is made on the untrimmed line, so "  x=1 # note" keeps "  x=1 ". A '#'
                // anywhere, even inside quotes, ends the line. Lines are appended with no line
                // break.
                var i = str.indexOf('#')
                if (i != -1) {
                    str = str.substring(0, i)
                }
                builder.append(str)
            }
            return builder.toString()
        } finally {
            IoUtil.closeQuitly(reader)
        }
    }

    // Formats bytes as uppercase hex pairs joined by ':', so {0x0A, -1} gives "0A:FF". Null gives
    // null, and an empty array gives "".
    private fun convertMac(mac: ByteArray?): String? {
        if (mac == null) {
            return null
        }
        val strBuilder = java.lang.StringBuilder()
        for (b in mac) {
            strBuilder.append(String.format("%02X:", b))
        }
        // Drops the trailing ':' left by the loop; the guard covers an empty array.
        if (strBuilder.isNotEmpty()) {
            strBuilder.deleteCharAt(strBuilder.length - 1)
        }
        return strBuilder.toString()
    }

    // Matches on displayName. Returns null for an empty name, for no match, for a match with no
    // hardware address, or on SocketException. "wlan0" is lowercased; any other name keeps the
    // uppercase from convertMac.
    fun getMacByName(name: String): String? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        try {
            val allNetworkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (true) {
                if (!allNetworkInterfaces.hasMoreElements()) {
                    break
                }
                val ni = allNetworkInterfaces.nextElement()
                if (name == ni.displayName) {
                    // A matching interface without a MAC ends the whole search rather than going
                    // on to later interfaces.
                    var mac = convertMac(ni.hardwareAddress) ?: break
                    if ("wlan0" == name) {
                        mac = mac.lowercase(Locale.CHINA)
                    } else if ("eth0" == name){
                        mac = mac.uppercase(Locale.CHINA)
                    }
                    return mac
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return null
    }

    @Synchronized
    fun updateTimezone(timezone: String) {
        // An unrecognized ID makes TimeZone.getTimeZone return GMT.
        mCal.timeZone = TimeZone.getTimeZone(timezone)
    }

    @Synchronized
    fun timeToString(ts: Long): String {
        // Calendar months are 0-based, hence the +1 below. The output is zero-padded "yyyy/MM/dd
        // HH:mm:ss" in the zone last set.
        mCal.timeInMillis = ts
        return String.format(
            Locale.CHINA,
            "%04d/%02d/%02d %02d:%02d:%02d",
            mCal.get(Calendar.YEAR),
            mCal.get(Calendar.MONTH) + 1,
            mCal.get(Calendar.DAY_OF_MONTH),
            mCal.get(Calendar.HOUR_OF_DAY),
            mCal.get(Calendar.MINUTE),
            mCal.get(Calendar.SECOND)
        )
    }

    private const val ONE_DAY = 86400000L
    private const val ONE_HOUR = 3600000L
    private const val ONE_MIN = 60000L
    private const val ONE_SECOND = 1000L

    // Splits milliseconds into days, hours, minutes, seconds and ms. For example, 90061001 gives 1
    // day with 3661001 left, then 1 hour with 61001 left, then 1 minute with 1001 left, giving "1
    // days, 01:01:01.001". Negative input yields negative fields.
    fun uptimeToString(uptime0: Long): String {
        var uptime = uptime0
        val day = uptime / ONE_DAY
        uptime %= ONE_DAY
        val hour = uptime / ONE_HOUR
        uptime %= ONE_HOUR
        val min = uptime / ONE_MIN
        uptime %= ONE_MIN
        val second = uptime / ONE_SECOND
        val ms = uptime % ONE_SECOND
        return String.format(
            Locale.CHINA,
            "%d days, %02d:%02d:%02d.%03d",
            day, hour, min, second, ms
        )
    }

    @JvmStatic
    fun token(nameEn: String, baseUrls: List<String>, ntpServers: List<String>): String {
        // Concatenates both lists' string forms and hashes the result. The same name with the same
        // lists in the same order gives the same token. The hash can be negative, giving a double
        // dash such as "x--42".
        return nameEn + "-" + ("" + baseUrls + ntpServers).hashCode()
    }

    // Hidden platform APIs, resolved via reflection on first use.
    private val METHOD_GET_SNAP by lazy {
        // A throwing lazy initializer is not cached, so on API 28+ every access throws again, and
        // getDataLayerSnapshot catches it.
        if (Build.VERSION.SDK_INT >= 28) {
            throw RuntimeException("Not usable above api 28")
        }
        TrafficStats::class.java.getDeclaredMethod("getDataLayerSnapshotForUid", Context::class.java).apply {
            isAccessible = true
        }
    }
    // The rxBytes, txBytes and tag fields are parallel arrays, one entry per stats row.
    private val FIELD_RXS by lazy { NetworkStats::class.java.getDeclaredField("rxBytes").apply { isAccessible = true } }
    private val FIELD_TXS by lazy { NetworkStats::class.java.getDeclaredField("txBytes").apply { isAccessible = true } }
    private val FIELD_TAG by lazy { NetworkStats::class.java.getDeclaredField("tag").apply { isAccessible = true } }

    // Any failure, including the API 28+ refusal or a missing hidden method, is logged and yields
    // null, which getRxTx treats as (0, 0).
    fun getDataLayerSnapshot(): NetworkStats? {
        return try {
            METHOD_GET_SNAP.invoke(null, App.getAppContext()) as NetworkStats
        } catch (error: Throwable) {
            L.e("net", "getDataLayerSnapshot error: $error")
            null
        }
    }

    // Returns (rx, tx) summed over rows whose tag equals forTag. With tags [0, 5, 0] and rxBytes
    // [10, 20, 30], forTag 0 gives rx 40. The loop bound comes from the tag array.
    fun getRxTx(stats: NetworkStats?, forTag: Int): Pair<Long, Long> {
        stats ?: return ZERO
        try {
            val rxs = FIELD_RXS.get(stats) as LongArray
            val txs = FIELD_TXS.get(stats) as LongArray
            val tags = FIELD_TAG.get(stats) as IntArray
            var rx = 0L
            var tx = 0L
            for (i in tags.indices) {
                if (tags[i] == forTag) {
                    rx += rxs[i]
                    tx += txs[i]
                }
            }
            return Pair(rx, tx)
        } catch (error: Throwable) {
            error.printStackTrace()
        }
        return ZERO
    }

    // Holds the active network's kind, its extra-info name, its first IPv4 address with prefix
    // length, its gateway (empty when unknown) and its DNS servers. EMPTY is returned when no
    // active network or no IPv4 address is found.
    data class LinkInfo(
        @JvmField val networkType: String,
        @JvmField val name: String,
        @JvmField val ip: String,
        @JvmField val prefix: Int,
        @JvmField val gateway: String,
        @JvmField val dns: List<String>,
    ) {
        companion object {
            val EMPTY = LinkInfo("unknow", "null","0.0.0.0", 0, "0.0.0.0", listOf())
        }
    }

    private fun findGateway(addr: LinkProperties) : String {
        addr.routes?.forEach {
            it.gateway?.hostAddress?.let { ip ->
                if (ip != "::" && ip != "0.0.0.0") {
                    return ip
                }
            }
        }
        return ""
    }

    @Suppress("DEPRECATION")
    fun getLinkInfo(context: Context): LinkInfo {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo ?: return LinkInfo.EMPTY
        val activeType = info.type
        val activeName = info.extraInfo ?: "null"
        val networkType = when (activeType) {
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "unknow"
        }

        if (Build.VERSION.SDK_INT >= 23) {
            val network = cm.activeNetwork ?: return LinkInfo.EMPTY
            val addr = cm.getLinkProperties(network) ?: return LinkInfo.EMPTY
            val inet4 = addr.linkAddresses?.firstOrNull {
                it.address is Inet4Address
            } ?: return LinkInfo.EMPTY
            return LinkInfo(
                networkType = networkType,
                name = activeName,
                ip = (inet4.address as Inet4Address).hostAddress!!,
                prefix = inet4.prefixLength,
                gateway = findGateway(addr),
                dns = addr.dnsServers.map { it.hostAddress },
            )
        }

        // Before API 23 this takes the first interface in enumeration order that is up, named, and
        // not loopback, virtual or point-to-point, and has an IPv4 address. It may not be the
        // active network, and gateway and DNS stay empty.
        try {
            val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val net: NetworkInterface = interfaces.nextElement()
                if (TextUtils.isEmpty(net.name) || !net.isUp || net.isLoopback ||
                    net.isVirtual || net.isPointToPoint
                ) {
                    continue
                }

                val inet4 = net.interfaceAddresses?.find {
                    it.address is Inet4Address
                } ?: continue

                return LinkInfo(
                    networkType = networkType,
                    name = activeName,
                    ip = inet4.address.hostAddress!!,
                    prefix = inet4.networkPrefixLength.toInt(),
                    gateway = "",
                    dns = listOf(),
                )
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return LinkInfo.EMPTY
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun numericToInetAddress(address: String?): InetAddress {
        // Throws IllegalArgumentException whenever the parser returns null.
        return parseNumericAddressNoThrow(address)
            ?: throw IllegalArgumentException("Not a numeric address: $address")
    }

    /**
     * Parses a dotted IPv4 address; returns null if the address failed to parse.
     */
    @JvmStatic
    fun parseNumericAddressNoThrow(address: String?): InetAddress? {
        address?: return null
        val trimed = address.trim()
        val parts = trimed.split("\\.".toRegex())
        if (parts.size != 4) {
            return null
        }

        val bytes = ByteArray(4)
        for (i in 0..3) {
            val v = runCatching { parts[i].toInt(10) }.getOrNull()
            if (v == null || v < 0 || v > 255) {
                return null
            }
            // Values 128 to 255 wrap to negative bytes, and getByAddress reads these as unsigned
            // bits, so 200 is stored as -56.
            bytes[i] = v.toByte()
        }

        return try {
            // getByAddress throws only for an illegal array length, and this array always has four
            // bytes.
            InetAddress.getByAddress(bytes)
        } catch (e: UnknownHostException) {
            null
        }
    }
}
