package com.dorsazo.im

/**
 * Sees each incoming message before the listeners; returning true consumes it.
 */
interface ImMsgInterupter {
    fun handleMsg(from: String, msg: String): Boolean
}
