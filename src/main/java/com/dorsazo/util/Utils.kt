package com.dorsazo.util

fun String.trimJson(): String {
    val sb = StringBuilder()
    // Removes newlines and leading indentation only; trailing and inner spaces stay.
    this.split('\n').forEach { sb.append(it.trimStart()) }
    val rst = sb.toString()
    return rst
}

fun String.version(): Version = Version(this)
