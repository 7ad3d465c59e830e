/*
 * Level-gated wrappers around L: each asks L.loggable about the tag at a fixed level and only then
 * forwards to the matching L method, passing the throwable before the message.
 */
package ashy.earl.common.util

// Levels: 2 verbose, 3 debug, 4 info, 5 warn, 6 error
inline fun logd(tag: String, msg: String, throwable: Throwable? = null) {
    if (L.loggable(tag, 3)) {
        L.d(tag, throwable, msg)
    }
}

inline fun logv(tag: String, msg: String, throwable: Throwable? = null) {
    if (L.loggable(tag, 2)) {
        L.v(tag, throwable, msg)
    }
}

inline fun logi(tag: String, msg: String, throwable: Throwable? = null) {
    if (L.loggable(tag, 4)) {
        L.i(tag, throwable, msg)
    }
}

inline fun logw(tag: String, msg: String, throwable: Throwable? = null) {
    if (L.loggable(tag, 5)) {
        L.w(tag, throwable, msg)
    }
}

inline fun loge(tag: String, msg: String, throwable: Throwable? = null) {
    if (L.loggable(tag, 6)) {
        L.e(tag, throwable, msg)
    }
}
