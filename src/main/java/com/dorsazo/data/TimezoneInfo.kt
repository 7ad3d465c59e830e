/*
 * Holds a network token and a list of zone entries; get returns the first entry whose source
 * matches, or null if none does.
 */
package com.dorsazo.data

import kotlinx.serialization.Serializable

@Serializable
data class TimezoneInfo(val networkToken: String = "",
                        val zoneInfos: List<ZoneInfo> = emptyList()) {

    fun get(source: String): ZoneInfo? {
        return zoneInfos.find { it.source == source }
    }

    companion object {
        val EMPTY = TimezoneInfo()
    }
}
