/*
 * Converts parsed environment data into EnvInfo, dropping supported devices that report themselves
 * as default.
 */
package com.dorsazo.data

import kotlinx.serialization.Serializable

@Serializable
data class Environment(
    val nodes: List<OldEnv>,
    val supported_devices: List<SupportDevice>
) {
    fun toEnv() = EnvInfo(
        nodes.map { it.toEnv() },
        supported_devices.filter { !it.isDefault() }.map { it.toDevice() }
    )
}
