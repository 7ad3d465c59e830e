@file:JvmName("JSONKt")

package com.dorsazo.server.base.util

import kotlinx.serialization.json.Json

private val NONSTRICT = Json {
    isLenient = true
    ignoreUnknownKeys = true
    allowSpecialFloatingPointValues = true
}

/**
 * The lenient parser the servers' answers are read with: unquoted strings pass and keys the data
 * classes don't know are skipped.
 */
val Json.Default.nonstrict: Json
    get() = NONSTRICT
