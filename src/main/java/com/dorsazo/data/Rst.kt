/*
 * Holds a decoded result string with an error code, message and method, which default to zero or
 * empty.
 */
package com.dorsazo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Rst(
    val rst : String,

    @SerialName("error_code")
    val errorCode: Int = 0,

    @SerialName("error_msg")
    val errorMsg: String = "",

    @SerialName("req_method")
    val method: String = ""
)
