/*
 * Holds a device's identity strings, passes them between processes in a tagged safe-parcel layout
 * with field ids 1 to 4, and lazily builds app metadata for API calls. The metadata comes from the
 * package manager, locale, time zone and default display. The writer and CREATOR must use the same
 * ids. Each lazy value is computed once per instance, on first access, and needs the app context
 * at that time.
 */
package com.dorsazo.data

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.view.WindowManager
import ashy.earl.common.app.App
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import com.dorsazo.server.base.KSafeParcelable
import kotlinx.serialization.Serializable
import java.util.Locale
import java.util.TimeZone

@Serializable
data class ClientInfo(@JvmField val mac: String, val did: String, val type: String,
                      val dType: String) : KSafeParcelable() {
    /**
     * Built by string template as one JSON object: version_code goes in as a bare number and the
     * rest as quoted strings, and the package name fills both boundleid and bundle_id.
     */
    val jsonForApi: String by lazy {
        val pkgName = App.getPkg()
        val pm = App.getAppContext().packageManager
        val pi = pm.getPackageInfo(pkgName, 0)
        // For example, a default locale of Chinese in Taiwan gives "zh-TW", which maps to
        // "zh-Hant". Any other tag, including "zh-HK", maps to "en".
        val langTag = Locale.getDefault().language + "-" + Locale.getDefault().country
        val lang = when (langTag) {
            "zh-CN" -> "zh-Hans"
            "zh-TW" -> "zh-Hant"
            else -> "en"
        }
        val wm = App.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The screen is reported as width by height of the default display, such as "1080x1920".
        val screenSize = wm.defaultDisplay

        """{"utype":"${Build.MANUFACTURER + "," + Build.DEVICE }", "dos":"Android OS", "dosv":"${Build.VERSION.RELEASE}", "model":"${Build.MODEL}", "boundleid":"${pkgName}", "bundle_id":"${pkgName}", "version":"${pi.versionName}", "version_code":${pi.versionCode}, "language":"$lang", "tmzone":"${TimeZone.getDefault().id}", "screen":"${screenSize.width}x${screenSize.height}" }"""
    }

    val version: String by lazy {
        val pkgName = App.getPkg()
        val pm = App.getAppContext().packageManager
        val pi = pm.getPackageInfo(pkgName, 0)
        // versionName may be null, in which case it becomes "".
        pi.versionName ?: ""
    }

    val versionCode: Int by lazy {
        val pkgName = App.getPkg()
        val pm = App.getAppContext().packageManager
        val pi = pm.getPackageInfo(pkgName, 0)
        pi.versionCode
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClientInfo> {
            override fun createFromParcel(source: Parcel): ClientInfo {
                val end = SafeParcelReader.readStart(source)
                var mac = ""
                var did = ""
                var type = ""
                var dType = ""
                // Each header h selects a field by its id until the reader reaches the end offset
                // that readStart returned.
                while (source.dataPosition() < end) {
                    val h = SafeParcelReader.readSingleInt(source)
                    // Unknown fields are skipped, missing strings fall back to ""
                    when (SafeParcelReader.halfOf(h)) {
                        1 -> mac = SafeParcelReader.readString(source, h) ?: ""
                        2 -> did = SafeParcelReader.readString(source, h) ?: ""
                        3 -> type = SafeParcelReader.readString(source, h) ?: ""
                        4 -> dType = SafeParcelReader.readString(source, h) ?: ""
                        else -> SafeParcelReader.skip(source, h)
                    }
                }
                // Stopping anywhere but exactly at end means a field ran past the block, so the
                // parcel is rejected.
                if (source.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, source)
                }
                return ClientInfo(mac, did, type, dType)
            }

            override fun newArray(size: Int): Array<ClientInfo?> {
                return Array(size, {null})
            }
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    inline override fun writeToParcel(dest: Parcel, flags: Int) {
        // The ids here must match those in createFromParcel, and writeEnd closes the block opened
        // at start.
        val start = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeString(dest, 1, mac)
        SafeParcelWriter.writeString(dest, 2, did)
        SafeParcelWriter.writeString(dest, 3, type)
        SafeParcelWriter.writeString(dest, 4, dType)
        SafeParcelWriter.writeEnd(dest, start)
    }
}
