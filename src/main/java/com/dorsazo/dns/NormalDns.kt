/*
 * Resolves a domain by sending one DNS query over UDP to the given server's port 53 and parsing
 * the reply with DnsMessage. A random request id ties the reply to its query. Only A records
 * become addresses, and the earliest of their expiries sets the result's expiry. Socket errors, a
 * missing reply and empty answers all end in DnsException.
 */
package com.dorsazo.dns

import android.os.SystemClock

import com.dorsazo.data.DnsInfo
import com.dorsazo.dns.IDns.DnsException

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.security.SecureRandom

import kotlin.random.Random
import kotlin.random.asKotlinRandom

class NormalDns(private val mServerIp: String): IDns {
    private val mAddress: InetAddress = InetAddress.getByName(mServerIp)
    private val mRandom: Random = SecureRandom().asKotlinRandom()

    /**
     * Synchronized because one random source is shared across calls; ids fall between 0 and 32766.
     */
    @Synchronized
    private fun nextId(): Int {
        return mRandom.nextInt(Short.MAX_VALUE.toInt())
    }

    @Throws(IDns.DnsException::class, IOException::class)
    override fun resolver(domain: String, timeout: Int): DnsInfo? {
        val reqId = nextId()
        val query = DnsMessage.buildQuery(domain, reqId)
        val resp = query.udpCommunicate(timeout)
        if (resp == null) {
            throw DnsException("No response!")
        }
        val records = DnsMessage.parseResponse(resp, reqId, domain)
        if (records == null || records.size == 0) {
            throw DnsException("No records")
        }
        val r = mutableListOf<String>()
        var minTimeOutStamp = Long.MAX_VALUE
        // CNAME and other record types are skipped. timeStamp is in seconds, so (timeStamp + ttl)
        // * 1000 is an expiry in wall-clock milliseconds.
        records.forEach {
            when (it.type) {
                Record.TYPE_A -> {
                    r.add(it.value)
                    val expire = (it.timeStamp + it.ttl) * 1000
                    if (expire < minTimeOutStamp) {
                        minTimeOutStamp = expire
                    }
                }
            }
        }
        // Example for the conversion below: expire 1,060,000, wall time now 1,030,000 and uptime
        // 5,000 give 35,000, the same 30 s remaining on the uptime clock.
        if(r.isEmpty()) {
            throw DnsException("No records")
        }
        // Convert the wall-clock expire time to the uptime clock
        return DnsInfo(domain, r, minTimeOutStamp - System.currentTimeMillis() + SystemClock.uptimeMillis())
    }

    @Throws(IDns.DnsException::class)
    private fun ByteArray.udpCommunicate(timeout: Int): ByteArray? {
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            val datagramPacket = DatagramPacket(this, this.size, mAddress, 53)
            socket.soTimeout = timeout
            socket.send(datagramPacket)
            // The buffer holds 1500 bytes, and the whole array is returned, with bytes past the
            // reply's length left zero.
            val packet = DatagramPacket(ByteArray(1500), 1500)
            socket.receive(packet)
            return packet.data
        } catch (e: IOException) {
            throw DnsException(e.message + "")
        } finally {
            socket?.close()
        }
    }

    override fun toString(): String {
        return "NormalDns[${mServerIp}]"
    }
}
