/*
 * Deserializes JSON whose "data" field maps keys to LookupNode lists.
 */
package com.dorsazo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LookupRst(
    @SerialName("data") val map: Map<String, List<LookupNode>>,
)
