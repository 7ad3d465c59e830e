package com.dorsazo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The lookup answer read for its delay ("red code") entries, such as FSRC.
 */
@Serializable
class RedCodeRst(
    @SerialName("data") val map: Map<String, List<RedCode>> = emptyMap(),
) {
    @Serializable
    data class RedCode(
        val red_code: Int = 0,
        val inter_tm: Int = 0,
        val inter_range: List<Int> = emptyList(),
    )
}
