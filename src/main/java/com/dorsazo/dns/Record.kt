/*
 * One parsed DNS answer: its text value, numeric type, TTL in seconds and a timestamp in seconds.
 */
package com.dorsazo.dns

data class Record(
    val value: String,
    val type: Int,
    val ttl: Int,
    /**
     * in seconds
     */
    val timeStamp: Long
) {
    companion object {
        const val TYPE_A = 1
        const val TYPE_CNAME = 5
        const val TTL_MIN_SECONDS = 60 * 10
    }
}
