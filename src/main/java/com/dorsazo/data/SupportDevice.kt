/*
 * Holds a serializable device description whose string fields default to empty, reports whether
 * any of those strings is still empty, and converts the description into an EnvInfo.Device.
 */
package com.dorsazo.data

import kotlinx.serialization.Serializable

@Serializable
data class SupportDevice(
    val device_model: String = "",
    val did_obtain_method: String = "",
    val support_rotate: Boolean = false,
    val hardware_type: String = ""
) {
    fun isDefault(): Boolean {
        return device_model == "" || did_obtain_method == "" || hardware_type == ""
    }
    /**
     * A device_model of "normal_device" becomes "*", matching the other fixed positions.
     */
    fun toDevice(): EnvInfo.Device {
        return EnvInfo.Device(
            "*",
            if (device_model == "normal_device") "*" else device_model,
            "*",
            "*",
            "*",
            did_obtain_method
        )
    }
}
