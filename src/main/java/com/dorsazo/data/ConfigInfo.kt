/*
 * Holds a version number and a map of raw string values, and travels through Parcels with the
 * safe-parcel writer and reader, which use matching field ids 1 and 2. It is also
 * kotlinx-serializable. A lookup by key parses the stored string as JSON on first access and keeps
 * the result in a per-instance cache that serialization skips.
 */
package com.dorsazo.data

import android.os.Parcel
import android.os.Parcelable

import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter

import com.dorsazo.server.base.KSafeParcelable

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import org.json.JSONException
import org.json.JSONObject

@Serializable
data class ConfigInfo(
    val version: Long = 0,
    val configs: Map<String, String> = emptyMap()
) : KSafeParcelable() {
    companion object {
        val EMPTY = ConfigInfo()

        @JvmField
        val CREATOR: Parcelable.Creator<ConfigInfo> = object : Parcelable.Creator<ConfigInfo> {
            override fun newArray(size: Int): Array<ConfigInfo?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): ConfigInfo {
                var version: Long = 0
                var configs: Map<String, String> = emptyMap()
                val end = SafeParcelReader.readStart(from)
                // Each field is prefixed by a header whose id tells which property it holds; unknown ids are skipped.
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    when (SafeParcelReader.halfOf(header)) {
                        1 -> version = SafeParcelReader.readLong(from, header)
                        // A null map read from the parcel becomes an empty map, so configs is
                        // never null.
                        2 -> configs = SafeParcelReader.readStringStringMap(from, header) ?: emptyMap()
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                // Reading must stop exactly at the end offset; overshooting it means the data is
                // malformed, so an exception is thrown.
                if (from.dataPosition() != end) {
                    throw SafeParcelReader.ReadException(end, from)
                }
                return ConfigInfo(version, configs)
            }
        }
    }

    // Cache of already parsed config values, keyed like configs.
    @Transient
    private val mConfigJsonMap: HashMap<String, JSONObject> = HashMap()

    /**
     * Returns null both for a missing key and for a value that is not valid JSON. A failed parse
     * is not cached, so it is retried on every call.
     */
    operator fun get(key: String): JSONObject? {
        mConfigJsonMap[key]?.let { return it }

        configs[key]?.let {
            return try {
                JSONObject(it).also { obj ->
                    mConfigJsonMap[key] = obj
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        return null
    }

    /**
     * Versions add and the right-hand map wins on duplicate keys: version 3 + 4 gives 7, and
     * {a:1,b:2} + {b:9} gives {a:1,b:9}. The new instance starts with an empty cache.
     */
    operator fun plus(other: ConfigInfo): ConfigInfo {
        return ConfigInfo(
            version = this.version + other.version,
            configs = HashMap(this.configs).apply { putAll(other.configs) })
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeStart and writeEnd bracket the fields to produce the end bound that
        // createFromParcel reads, and the ids must match that reader.
        val start = SafeParcelWriter.writeStart(dest)
        SafeParcelWriter.writeLong(dest, 1, version)
        SafeParcelWriter.writeStringStringMap(dest, 2, configs)
        SafeParcelWriter.writeEnd(dest, start)
    }
}
