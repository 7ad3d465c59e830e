/*
 * Array extension returning a copy without every element equal to t.
 */
package ashy.earl.common.util

inline fun <reified T> Array<T>.delete(t: T): Array<T> {
    val ret = ArrayList<T>()
    for (it in this) {
        if (t != it)
            ret.add(it)
    }
    return ret.toTypedArray()
}
