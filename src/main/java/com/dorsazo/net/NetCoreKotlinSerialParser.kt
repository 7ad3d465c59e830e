/*
 * Turns a DeserializationStrategy into a KotlinJsonResultParser. parse decodes the given
 * JsonObject with the lenient Json.nonstrict, and any decoding exception propagates to the caller.
 */
package com.dorsazo.net

import com.dorsazo.server.base.util.nonstrict
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

class NetCoreKotlinSerialParser(
    private val parser: DeserializationStrategy<Any?>
) : ResultParser.KotlinJsonResultParser<Any?>() {
    override fun parse(json: JsonObject): Any? {
        return Json.nonstrict.decodeFromJsonElement(parser, json)
    }
}
