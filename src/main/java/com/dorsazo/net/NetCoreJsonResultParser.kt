/*
 * Adapts a lambda taking an org.json JSONObject into a JSONResultParser, so parse returns whatever
 * the lambda yields.
 */
package com.dorsazo.net

import org.json.JSONObject

class NetCoreJsonResultParser(
        private val parser: (JSONObject) -> Any?
) : ResultParser.JSONResultParser<Any?>() {
    override fun parse(json: JSONObject): Any? {
        return parser.invoke(json)
    }
}
