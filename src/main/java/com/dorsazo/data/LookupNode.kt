/*
 * A JSON record for a node whose snake_case keys map to these properties, with an empty or zero
 * default for any key that is missing.
 */
package com.dorsazo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LookupNode(
    val name: String = "",
    @SerialName("node_id") val id: String = "",
    @SerialName("ip_addr") val ip: String = "",
    @SerialName("port") val port: Int = 0,
    @SerialName("base_url") val baseUrl: String = "",
    @SerialName("c_domain") val cDomain: String = "",
    @SerialName("c_host") val cHost: String = "",
    @SerialName("c_port") val cPort: Int = 0,
) {
    /**
     * The name parameter shadows the name property, so the returned node uses the caller's name.
     */
    fun toNode(name: String): Lookup.Node {
        return Lookup.Node(name, id, ip, port, baseUrl, cDomain, cHost, cPort)
    }
}
