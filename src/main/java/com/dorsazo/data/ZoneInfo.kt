package com.dorsazo.data

import kotlinx.serialization.Serializable

/**
 * One time zone answer of TimezoneInfo, named by the source that gave it.
 */
@Serializable
data class ZoneInfo(val source: String = "")
