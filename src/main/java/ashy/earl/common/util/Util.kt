/*
 * A singleton of static helpers for an Android app: process and thread checks, package flags, free
 * disk space, reading and writing files and assets, hashing, and MAC address lookup. Reading flows
 * from readAssets or readAsString(path) through readAsBytes into readAsString(ByteArray), which
 * detects a byte order mark and picks the charset. State is shared through two fields: the main
 * thread, captured when the object is first initialized, and a process name cached under a lock.
 * The only call that needs the main looper is object initialization itself, so the first use must
 * run in a process that has one.
 */
package ashy.earl.common.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.os.StatFs
import android.text.TextUtils
import android.util.Base64

import ashy.earl.common.app.App

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.net.SocketException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object Util {

    /**
     * Reads /proc/<pid>/cmdline once and caches the result. The unlocked check skips locking after
     * the first success, and the second check inside the lock stops two threads from both reading
     * the file. On IOException nothing is cached, so later calls retry and return "unknow-<pid>".
     */
    @JvmStatic
    fun currentProcessName(): String {
        if (sProcessName != null) {
            return sProcessName!!
        }
        synchronized(Util::class) {
            if (sProcessName != null) {
                return sProcessName!!
            }
            val pid = android.os.Process.myPid()
            // Names longer than 200 bytes are cut to their first 200. If read returns -1 on an
            // empty file, the loop is skipped and the empty string is cached.
            val cmd = ByteArray(200)
            var fins: FileInputStream? = null
            try {
                fins = FileInputStream("/proc/$pid/cmdline")
                val len = fins!!.read(cmd)
                // cmdline is NUL-terminated; keep only the first entry
                var i = 0
                while (i < len) {
                    if (cmd[i] == 0x00.toByte()) {
                        break
                    }
                    i++
                }
                sProcessName = String(cmd, 0, i)
                return sProcessName!!
            } catch (ignore: IOException) {
            } finally {
                IoUtil.closeQuitly(fins)
            }
            return "unknow-$pid"
        }
    }

    @JvmStatic
    fun throwIfNotMainThread() {
        // Compares thread identity with the main looper's thread captured in sMainThread, so it
        // works the same from any caller.
        if (sMainThread !== Thread.currentThread()) {
            throw IllegalAccessError("This method must be access in Main thread, current is :" + Thread.currentThread())
        }
    }

    @JvmStatic
    fun throwIfMainThread() {
        if (Thread.currentThread() === sMainThread) {
            throw IllegalAccessError("This method must be invoked not in main thread!")
        }
    }

    /**
     * A package that isn't installed gives false rather than an exception.
     */
    @JvmStatic
    fun isDebuggable(context: Context, pkg: String): Boolean {
        try {
            val info = context.packageManager.getApplicationInfo(pkg, 0)
            return info.flags.and(ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
        return false
    }

    /**
     * Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
     * 4096000. Any failure, such as a missing path, returns -1.
     */
    @JvmStatic
    fun getAbailableSize(path: String): Long {
        var size: Long = -1
        try {
            val sf = StatFs(path)
            size = sf.availableBlocks * sf.blockSize.toLong()
        } catch (ignore: Throwable) {
        }
        return size
    }

    /**
     * The asset stream is closed in finally here, so it is passed to readAsString without asking
     * it to close.
     */
    @JvmStatic
    fun readAssets(name: String): String? {
        val amgr = App.getAppContext().assets
        var ins: InputStream? = null
        return try {
            ins = amgr.open(name)
            readAsString(ins)
        } catch (e: IOException) {
            null
        } finally {
            IoUtil.closeQuitly(ins)
        }

    }

    /**
     * Copies in 8096-byte chunks until read returns 0 or -1. An IOException mid-read ends the loop
     * and returns the bytes gathered so far, not null. Null is returned only for null input.
     */
    @JvmStatic
    fun readAsBytes(input: InputStream?, closeStream: Boolean = false): ByteArray? {
        if (input == null) {
            return null
        }
        var len: Int
        val buf = ByteArray(8096)
        val output = ByteArrayOutputStream()
        try {
            while (true) {
                len = input.read(buf)
                if (len <= 0) {
                    break
                }
                output.write(buf, 0, len)
            }
        } catch (e: IOException) {
        } finally {
            if (closeStream) {
                IoUtil.closeQuitly(input)
            }
        }
        return output.toByteArray()
    }

    /**
     * Returns null only when the file cannot be opened; read errors give partial bytes as
     * readAsBytes does.
     */
    @JvmStatic
    fun readAsBytes(path: String): ByteArray? {
        var fins: FileInputStream? = null
        try {
            fins = FileInputStream(path)
            return readAsBytes(fins, false)
        } catch (e: IOException) {
            return null
        } finally {
            IoUtil.closeQuitly(fins)
        }
    }

    @JvmStatic
    fun readAsString(input: InputStream?, closeStream: Boolean = false): String? {
        val bytes = readAsBytes(input, closeStream) ?: return null
        return readAsString(bytes)
    }

    @JvmStatic
    fun readAsString(path: String): String? {
        val bytes = readAsBytes(path) ?: return null
        return readAsString(bytes)
    }

    /**
     * Strips a recognized byte order mark and decodes the rest with its charset; without one, the
     * platform default charset is used. For example, EF BB BF 41 42 gives offset 3 and "AB".
     */
    @JvmStatic
    fun readAsString(bomBytes: ByteArray): String {
        val len = bomBytes.size
        if (len == 0) {
            return ""
        }
        var charset: Charset
        var offset: Int
        if (len > 3 && bomBytes[0] == 0xef.toByte() && bomBytes[1] == 0xbb.toByte() && bomBytes[2] == 0xbf.toByte()) {
            charset = Charset.forName("UTF-8")
            offset = 3
        } else if (len > 4 && bomBytes[0] == 0xff.toByte() && bomBytes[1] == 0xfe.toByte() && bomBytes[2] == 0x00.toByte() && bomBytes[3] == 0x00.toByte()) {
            charset = Charset.forName("UTF-32LE")
            offset = 4
        } else if (len > 2 && bomBytes[0] == 0xff.toByte() && bomBytes[1] == 0xfe.toByte()) {
            charset = Charset.forName("UTF-16LE")
            offset = 2
        } else if (len > 2 && bomBytes[0] == 0xfe.toByte() && bomBytes[1] == 0xff.toByte()) {
            charset = Charset.forName("UTF-16BE")
            offset = 2
        } else if (len > 4 && bomBytes[0] == 0x00.toByte() && bomBytes[1] == 0x00.toByte() && bomBytes[2] == 0xfe.toByte() && bomBytes[3] == 0xff.toByte()) {
            charset = Charset.forName("UTF-32BE")
            offset = 4
        } else {
            charset = Charset.defaultCharset()
            offset = 0
        }
        return String(bomBytes, offset, len - offset, charset)
    }

    /**
     * Creates any missing parent directories and the file, then overwrites the contents with the
     * UTF-8 bytes of content. Returns false if mkdirs or createNewFile fails or an IOException
     * occurs.
     */
    fun saveString(path: String, content: String): Boolean {
        val textBytes = content.toByteArray()
        var fous: FileOutputStream? = null
        try {
            val f = File(path)

            val parent = f.parentFile
            if (parent == null || parent.exists() || parent.mkdirs()) {
                if (f.exists() || f.createNewFile()) {
                    fous = FileOutputStream(path)
                    fous.write(textBytes)
                    return true
                }
            }

        } catch (e: IOException) {
            return false
        } finally {
            IoUtil.closeQuitly(fous)
        }
        return false
    }

    /**
     * Identical references, including two nulls, are equal. Otherwise a null a is unequal, and a
     * non-null a decides through its equals.
     */
    @JvmStatic
    fun equals(a: Any?, b: Any?): Boolean {
        return if (a === b) true else a != null && a == b
    }

    fun isEmpty(str: String?): Boolean {
        return str == null || str.isEmpty()
    }

    /**
     * Units step by powers of 1024 with two decimals, e.g. 1536 gives "1.50 kb". A fixed locale
     * keeps the decimal separator the same on every device.
     */
    @JvmStatic
    fun getHumanSize(size: Long): String {
        if (size < 1024) {
            return size.toString() + " bytes"
        } else if (size < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2f kb", size.toFloat() / 1024)
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2f mb", size.toFloat() / 1024 / 1024)
        } else if (size < 1024 * 1024.toLong() * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.2f gb", size.toFloat() / 1024 / 1024 / 1024)
        } else {
            // Big，too big !!!
            return "$size bytes"
        }
    }

    @JvmStatic
    @JvmOverloads
    fun md5(message: String, hexOrbase64: Boolean = true): String {
        return hashString(message, "MD5", hexOrbase64)
    }

    /**
     * Digests the UTF-8 bytes of message. The result is lowercase hex, two characters per byte
     * (MD5 gives 32), or Base64 without padding or line breaks. An unknown algorithm is rethrown
     * as RuntimeException.
     */
    @JvmStatic
    @JvmOverloads
    fun hashString(message: String, algorithm: String, hexOrbase64: Boolean = true): String {
        try {
            val hash = MessageDigest.getInstance(algorithm).digest(message.toByteArray(Charset.forName("UTF-8")))
            return if (hexOrbase64) {
                bytesToHexString(hash)
            } else {
                Base64.encodeToString(hash, Base64.DEFAULT or Base64.NO_PADDING or Base64.NO_WRAP)
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw RuntimeException(e)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }
    }

    @JvmStatic
    fun bytesToHexString(bytes: ByteArray): String {
        val hexString = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF maps negative bytes into 0..255, so -1 becomes "ff". A single
            // digit such as "a" for 10 gets the leading zero, giving "0a".
            val hex = Integer.toHexString(0xFF and b.toInt())
            if (hex.length == 1) {
                hexString.append('0')
            }
            hexString.append(hex)
        }
        return hexString.toString()
    }

    @JvmStatic
    fun getWifiMac(): String? {
        return getMacByName("wlan0")
    }

    /**
     * Matches interfaces by display name. Returns null for an empty name, no match, no hardware
     * address, or a SocketException.
     */
    @JvmStatic
    fun getMacByName(name: String): String? {
        if (TextUtils.isEmpty(name)) {
            return null
        }
        try {
            val eniList = NetworkInterface.getNetworkInterfaces()
            var eni: NetworkInterface
            while (eniList.hasMoreElements()) {
                eni = eniList.nextElement()
                if (name == eni.displayName) {
                    try {
                        val macBytes = eni.hardwareAddress
                        return convertMac(macBytes)
                    } catch (e: SocketException) {
                        e.printStackTrace()
                        return null
                    }

                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    private fun convertMac(mac: ByteArray?): String? {
        if (mac == null) {
            return null
        }
        val buf = StringBuilder()
        var b: Byte
        for (i in mac.indices) {
            b = mac[i]
            // Formatter prints a negative Byte as unsigned, so -1 becomes "FF". Bytes 02 and AB
            // build "02:AB:", and the trailing colon is removed below. An empty array gives "".
            buf.append(String.format("%02X:", b))
        }
        if (buf.isNotEmpty()) {
            buf.deleteCharAt(buf.length - 1)
        }
        return buf.toString()
    }

    /**
     * Returns the same value typed as non-null, so callers can check and assign in one step.
     */
    fun <T> throwIfNull(target: T?, name: String): T {
        if (target == null) {
            throw NullPointerException("$name should not be null!")
        }
        return target
    }

    /**
     * Captured when the object is first initialized; both thread checks compare against it.
     */
    private val sMainThread: Thread = Looper.getMainLooper().thread
    private var sProcessName: String? = null
}
