/*
 * Serializable environment record of names and base URLs. It converts into EnvInfo.Env and adds
 * NTP servers chosen by its English name.
 */
package com.dorsazo.data

import kotlinx.serialization.Serializable

@Serializable
data class OldEnv(
    val name_en: String,
    val name_cn: String,
    val base_url: List<String>
) {
    fun ntpServers(): List<String> {
        // The match is exact and case-sensitive, and every other name gets the three-host list.
        return if (name_en == "wanda") {
            listOf("10.0.5.55", "10.0.5.56")
        } else {
            listOf("ts.vendor.example", "cn.pool.ntp.org", "pool.ntp.org")
        }
    }

    fun toEnv(): EnvInfo.Env {
        return EnvInfo.Env(name_en, name_cn, base_url, ntpServers())
    }
}
