/*
 * Parses a dotted version string into integer components, where any part that isn't an integer
 * counts as 0, and orders versions component by component. isEmpty is true when every component is
 * 0.
 */
package com.dorsazo.util

class Version(val v: String) : Comparable<Version> {
    /**
     * For example, "2.x.5" gives [2, 0, 5].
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
        // Each component is compared in order; a missing component counts as 0
        val length1 = this.version.size
        val length2 = other.version.size
        // "1.0.0" compares less than "9.9", and "1.0" equals "1.0.0".
        var index = 0
        while (index < maxOf(length1, length2)) {
            val c = version.getOrElse(index) { 0 }
            val o = other.version.getOrElse(index) { 0 }
            if (c != o) {
                return c.compareTo(o)
            }
            index++
        }
        return 0
    }
}
