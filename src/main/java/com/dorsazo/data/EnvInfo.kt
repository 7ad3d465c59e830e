/*
 * EnvInfo holds a list of server environments and a list of device profiles, and parcels itself
 * and its nested Env and Device types with SafeParcelWriter and SafeParcelReader. Each
 * writeToParcel writes numbered fields between writeStart and writeEnd, and the matching CREATOR
 * reads headers until the recorded end, dispatching on those same numbers. myDevice chooses the
 * supported profile that best fits this phone's Build values. pullEnv returns an EnvInfo whose
 * chosen environment is moved to the front, sometimes with its base urls cleared.
 */
package com.dorsazo.data

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemProperties
import ashy.earl.common.safeparcel.SafeParcelReader
import ashy.earl.common.safeparcel.SafeParcelWriter
import ashy.earl.common.util.L
import com.dorsazo.server.base.KSafeParcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 环境信息: 区分要访问的服务器集群
 */
@Serializable
data class EnvInfo(
    @JvmField @SerialName("env_list") val envList: List<Env>,
    @SerialName("supported_devices") val supportDevices: List<Device>,
) : KSafeParcelable() {

    @Serializable
    data class Env(
        @JvmField @SerialName("name_en") val nameEn: String,
        @SerialName("name_cn") val nameCn: String,
        @JvmField @SerialName("base_urls") val baseUrls: List<String>,
        @SerialName("ntp_servers") val ntpServers: List<String>
    ) : KSafeParcelable() {
        /**
         * Computed on first access and then cached; nameCn is not part of it, so two Envs that
         * differ only in nameCn share a token.
         */
        val envToken: String by lazy { token(nameEn, baseUrls, ntpServers) }
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Field numbers 1 to 4 written here must stay in step with the cases in
            // createFromParcel below.
            val start = SafeParcelWriter.writeStart(dest)
            SafeParcelWriter.writeString(dest, 1, nameEn)
            SafeParcelWriter.writeString(dest, 2, nameCn)
            SafeParcelWriter.writeStringList(dest, 3, baseUrls)
            SafeParcelWriter.writeStringList(dest, 4, ntpServers)
            SafeParcelWriter.writeEnd(dest, start)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Env> = object : Parcelable.Creator<Env> {
                override fun newArray(size: Int): Array<Env?> = arrayOfNulls(size)

                override fun createFromParcel(from: Parcel): Env {
                    // These defaults stand when a field is absent from the parcel or its read
                    // returns null.
                    var nameEn = ""
                    var nameCn = ""
                    var baseUrls: List<String> = emptyList()
                    var ntpServers: List<String> = emptyList()
                    val end = SafeParcelReader.readStart(from)
                    while (from.dataPosition() < end) {
                        val header = SafeParcelReader.readSingleInt(from)
                        // Numbers with no case, such as fields added by a newer writer, are
                        // skipped rather than failing the read.
                        when (SafeParcelReader.halfOf(header)) {
                            1 -> nameEn = SafeParcelReader.readString(from, header) ?: ""
                            2 -> nameCn = SafeParcelReader.readString(from, header) ?: ""
                            3 -> baseUrls = SafeParcelReader.readStringList(from, header) ?: emptyList()
                            4 -> ntpServers = SafeParcelReader.readStringList(from, header) ?: emptyList()
                            else -> SafeParcelReader.skip(from, header)
                        }
                    }
                    // The loop must stop exactly at end; a field that ran past the recorded size
                    // throws here.
                    if (from.dataPosition() != end) throw SafeParcelReader.ReadException(end, from)
                    return Env(nameEn, nameCn, baseUrls, ntpServers)
                }
            }

            @JvmStatic
            fun token(nameEn: String, baseUrls: List<String>, ntpServers: List<String>): String {
                var input = ""
                input += "$baseUrls"
                input += "$ntpServers"
                // For nameEn "prod", baseUrls [a] and ntpServers [b], the hashed input is
                // "[a][b]", giving "prod-" plus its hashCode; a negative hash yields a double
                // dash, as in "prod--42".
                return "$nameEn-${input.hashCode()}"
            }
        }
    }

    @Serializable
    data class Device(
        val manufacturer: String,
        val model: String,
        val brand: String,
        val device: String,
        val name: String,
        @SerialName("did_from")
        val didFrom: String
    ) : KSafeParcelable() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Six string fields in declaration order, numbered 1 to 6, as createFromParcel
            // expects.
            val start = SafeParcelWriter.writeStart(dest)
            SafeParcelWriter.writeString(dest, 1, manufacturer)
            SafeParcelWriter.writeString(dest, 2, model)
            SafeParcelWriter.writeString(dest, 3, brand)
            SafeParcelWriter.writeString(dest, 4, device)
            SafeParcelWriter.writeString(dest, 5, name)
            SafeParcelWriter.writeString(dest, 6, didFrom)
            SafeParcelWriter.writeEnd(dest, start)
        }

        companion object {
            /** for not exact equals Build.*, use * to replace any string */
            const val ALL = "*"

            @JvmField
            val CREATOR: Parcelable.Creator<Device> = object : Parcelable.Creator<Device> {
                override fun newArray(size: Int): Array<Device?> = arrayOfNulls(size)

                override fun createFromParcel(from: Parcel): Device {
                    var manufacturer = ""
                    var model = ""
                    var brand = ""
                    var device = ""
                    var name = ""
                    var didFrom = ""
                    // Same read loop as Env: unknown numbers are skipped, missing or null strings
                    // become empty, and the end position is checked afterwards.
                    val end = SafeParcelReader.readStart(from)
                    while (from.dataPosition() < end) {
                        val header = SafeParcelReader.readSingleInt(from)
                        when (SafeParcelReader.halfOf(header)) {
                            1 -> manufacturer = SafeParcelReader.readString(from, header) ?: ""
                            2 -> model = SafeParcelReader.readString(from, header) ?: ""
                            3 -> brand = SafeParcelReader.readString(from, header) ?: ""
                            4 -> device = SafeParcelReader.readString(from, header) ?: ""
                            5 -> name = SafeParcelReader.readString(from, header) ?: ""
                            6 -> didFrom = SafeParcelReader.readString(from, header) ?: ""
                            else -> SafeParcelReader.skip(from, header)
                        }
                    }
                    if (from.dataPosition() != end) throw SafeParcelReader.ReadException(end, from)
                    return Device(manufacturer, model, brand, device, name, didFrom)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EnvInfo> = object : Parcelable.Creator<EnvInfo> {
            override fun newArray(size: Int): Array<EnvInfo?> = arrayOfNulls(size)

            override fun createFromParcel(from: Parcel): EnvInfo {
                var envList: List<Env> = emptyList()
                var supportDevices: List<Device> = emptyList()
                val end = SafeParcelReader.readStart(from)
                while (from.dataPosition() < end) {
                    val header = SafeParcelReader.readSingleInt(from)
                    when (SafeParcelReader.halfOf(header)) {
                        // Each nested element is rebuilt by the nested type's own CREATOR, so the
                        // numbering inside Env and Device is independent of the numbers used here.
                        1 -> envList = SafeParcelReader.readParcelableList(from, header, Env.CREATOR) ?: emptyList()
                        2 -> supportDevices =
                            SafeParcelReader.readParcelableList(from, header, Device.CREATOR) ?: emptyList()
                        else -> SafeParcelReader.skip(from, header)
                    }
                }
                if (from.dataPosition() != end) throw SafeParcelReader.ReadException(end, from)
                return EnvInfo(envList, supportDevices)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.writeStart(dest)
        // The lists are written with field numbers 1 and 2, matching createFromParcel above.
        SafeParcelWriter.writeParcelableList(dest, 1, envList, 0)
        SafeParcelWriter.writeParcelableList(dest, 2, supportDevices, 0)
        SafeParcelWriter.writeEnd(dest, start)
    }

    /**
     * Each of the five Build values must either equal the profile's field, adding 1 to its weight,
     * or meet Device.ALL in that field, adding nothing; any other mismatch rejects the profile.
     * didFrom is never compared.
     */
    fun myDevice(): Device {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val brand = Build.BRAND
        val deviceName = Build.DEVICE
        val name = Build.PRODUCT

        // Starting at -1 lets an all-wildcard profile, whose weight is 0, still be chosen.
        var maxWeight = -1
        var maxDevice: Device? = null
        supportDevices.forEach { device ->
            var weight = 0
            if (manufacturer == device.manufacturer) weight++
            else if (device.manufacturer != Device.ALL) return@forEach

            if (model == device.model) weight++
            else if (device.model != Device.ALL) return@forEach

            if (brand == device.brand) weight++
            else if (device.brand != Device.ALL) return@forEach

            if (deviceName == device.device) weight++
            else if (device.device != Device.ALL) return@forEach

            if (name == device.name) weight++
            else if (device.name != Device.ALL) return@forEach

            // keep the most specific match
            if (weight > maxWeight) {
                maxWeight = weight
                maxDevice = device
            }
        }
        // Throws if supportDevices is empty or no profile passes the filter.
        return maxDevice!!
    }

    /**
     * Finds the first Env whose nameEn equals env and builds a list with it first and the rest in
     * their old order, so for [a, b, c] and "c" the result is [c, a, b].
     */
    fun pullEnv(env: String): EnvInfo {
        var index = -1
        var i = 0
        val envCount = envList.size
        while (i < envCount) {
            if (envList[i].nameEn == env) {
                index = i
                break
            }
            i++
        }
        // When the name is missing or already first, the same instance comes back, and the
        // k8slocal rewrite below does not run.
        if (index == -1 || index == 0) return this
        val newEnvList = ArrayList<Env>(envList.size)
        newEnvList.add(0, envList[index].let {
            // Only an Env named "k8slocal" is changed; any other is moved as it is.
            if (it.nameEn != "k8slocal") return@let it
            // with an http lookup address, k8slocal drops its base urls
            val k8slocal = it
            val addr = SystemProperties.get("persist.sys.k8s_lookup")
            if (addr.isEmpty()) return@let k8slocal
            if (!addr.startsWith("http://")) return@let k8slocal
            // copy keeps the name, nameCn and ntpServers; because baseUrls is now empty, the
            // copy's envToken differs from the original's.
            return@let k8slocal.copy(baseUrls = emptyList())
                .also {
                    val msg = "k8s use lookup: $it"
                    // The copied Env is logged under the tag "NetCore" only when L.loggable allows
                    // level 6.
                    if (L.loggable("NetCore", 6)) L.e("NetCore", null, msg)
                }
        })
        // Every other entry, including later ones with the same name, follows in its original
        // order.
        envList.forEachIndexed { i, e -> if (i != index) newEnvList.add(e) }
        // The device list is passed through as is, so both EnvInfo objects refer to the same
        // supportDevices list.
        return EnvInfo(newEnvList, supportDevices)
    }
}
