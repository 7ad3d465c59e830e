package com.dorsazo.dns

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * DNS wire format (RFC 1035) for NormalDns: one A question out, the A and CNAME answers back.
 */
object DnsMessage {
    private const val FLAG_RESPONSE = 0x8000
    private const val FLAG_RECURSION_DESIRED = 0x0100
    private const val CLASS_IN = 1

    /**
     * A recursive query for the A records of domain, with the given id (0..65535).
     */
    @JvmStatic
    fun buildQuery(domain: String, id: Int): ByteArray {
        val out = ByteArrayOutputStream(domain.length + 18)
        out.writeShort(id)
        out.writeShort(FLAG_RECURSION_DESIRED)
        out.writeShort(1) // questions
        out.writeShort(0) // answers
        out.writeShort(0) // authorities
        out.writeShort(0) // additionals
        for (label in domain.trimEnd('.').split('.')) {
            val bytes = label.toByteArray(Charsets.US_ASCII)
            if (bytes.isEmpty() || bytes.size > 63) throw IllegalArgumentException("Bad domain: $domain")
            out.write(bytes.size)
            out.write(bytes)
        }
        out.write(0)
        out.writeShort(Record.TYPE_A)
        out.writeShort(CLASS_IN)
        return out.toByteArray()
    }

    /**
     * The answer records of a response to the query with id, stamped with the current time in
     * seconds. Null when the data is not a successful response to that query; data may be longer
     * than the message.
     */
    @JvmStatic
    @Throws(IDns.DnsException::class)
    fun parseResponse(data: ByteArray, id: Int, domain: String): List<Record>? {
        try {
            val buf = ByteBuffer.wrap(data)
            if (buf.short.toInt() and 0xffff != id) return null
            val flags = buf.short.toInt() and 0xffff
            // Not a response, or an error code (for example 3, no such name).
            if (flags and FLAG_RESPONSE == 0 || flags and 0x0f != 0) return null
            val questions = buf.short.toInt() and 0xffff
            val answers = buf.short.toInt() and 0xffff
            buf.short
            buf.short
            for (i in 0 until questions) {
                readName(buf)
                buf.position(buf.position() + 4)
            }
            val now = System.currentTimeMillis() / 1000
            val records = ArrayList<Record>()
            for (i in 0 until answers) {
                readName(buf)
                val type = buf.short.toInt() and 0xffff
                buf.short
                val ttl = buf.int
                val length = buf.short.toInt() and 0xffff
                val end = buf.position() + length
                when (type) {
                    Record.TYPE_A -> {
                        val ip = (0 until 4).joinToString(".") { (buf.get().toInt() and 0xff).toString() }
                        records.add(Record(ip, type, ttl, now))
                    }
                    Record.TYPE_CNAME -> records.add(Record(readName(buf), type, ttl, now))
                }
                buf.position(end)
            }
            return records
        } catch (e: RuntimeException) {
            throw IDns.DnsException("Bad response for $domain: $e")
        }
    }

    /**
     * Reads a name at the buffer's position, following compression pointers; the position ends
     * after the name's bytes in place.
     */
    private fun readName(buf: ByteBuffer): String {
        val labels = ArrayList<String>()
        var pos = buf.position()
        var endOfName = -1
        var jumps = 0
        while (true) {
            val len = buf.get(pos).toInt() and 0xff
            if (len == 0) {
                pos++
                break
            }
            if (len and 0xc0 == 0xc0) {
                if (++jumps > 32) throw IllegalStateException("Name pointer loop")
                if (endOfName < 0) endOfName = pos + 2
                pos = (len and 0x3f) shl 8 or (buf.get(pos + 1).toInt() and 0xff)
                continue
            }
            labels.add(String(buf.array(), pos + 1, len, Charsets.US_ASCII))
            pos += len + 1
        }
        buf.position(if (endOfName < 0) pos else endOfName)
        return labels.joinToString(".")
    }

    private fun ByteArrayOutputStream.writeShort(value: Int) {
        write(value shr 8 and 0xff)
        write(value and 0xff)
    }
}
