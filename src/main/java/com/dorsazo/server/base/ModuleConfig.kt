/*
 * String constants that name modules, plus ModuleName as a marker annotation.
 */
package com.dorsazo.server.base

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class ModuleConfig {
    /**
     * With SOURCE retention, the annotation is dropped at compile time and cannot be seen through
     * reflection.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ModuleName

    companion object {
        const val MODULE_REPORT = "report"
        const val MODULE_NETCORE = "netcore"
        const val MODULE_DISPATCH = "dispatch"
        const val MODULE_DEBUG = "debug"
        const val MODULE_SCREEN = "screen"
        const val MODULE_PKG = "package"

        const val MODULE_IM = "im"
        const val SERVER = "server"
    }
}
