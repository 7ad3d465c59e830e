package com.dorsazo.util

class Version(val v: String) : Comparable<Version> {
    /**
     * Non-numeric components count as 0, so "1.x" parses as [1, 0].
     */
    private val version: IntArray = v.split(".").map { it.toIntOrNull() ?: 0 }.toIntArray()

    companion object {
        val EMPTY: Version = Version("0")
    }

    fun isEmpty(): Boolean {
        for (i in version) {
            if (i != 0) return false
        }
        return true
    }

    override fun compareTo(other: Version): Int {
        // The number of components decides first, then each component in order
        val length1 = this.version.size
        val length2 = other.version.size
        // "1.0.0" compares greater than "9.9" because it has more components.
        if (length1 != length2) return length1 - length2
        var index = 0
        for (c in version) {
            if (c != other.version[index]) {
                return c - other.version[index]
            }
            index++
        }
        return 0
    }
}
