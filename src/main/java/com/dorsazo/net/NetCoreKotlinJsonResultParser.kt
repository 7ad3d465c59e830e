/*
 * Adapts a lambda taking a kotlinx JsonObject into a KotlinJsonResultParser, so parse simply
 * returns the lambda's result.
 */
package com.dorsazo.net

import kotlinx.serialization.json.JsonObject

class NetCoreKotlinJsonResultParser(
    private val parser: (JsonObject) -> Any?
) : ResultParser.KotlinJsonResultParser<Any?>() {
    override fun parse(json: JsonObject): Any? {
        return parser.invoke(json)
    }
}
