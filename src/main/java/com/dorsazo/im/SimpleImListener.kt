/*
 * No-op ImListener base; subclasses override only the callbacks they need.
 */
package com.dorsazo.im

open class SimpleImListener : ImListener {

    override fun onStateChanged(state: Int) {}

    override fun onNewMsg(from: String, msg: String) {}
}
