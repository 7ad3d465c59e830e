/*
 * Reports progress of a switch started through PkgClient.switchEnv, naming the current step with a
 * STAGE_* string and an optional message; the ERROR_* strings name kinds of failure.
 */
package com.dorsazo.pkg

interface SwitchEnvListener {
    fun onSwitchProgress(env: String, stage: String, msg: String?)

    companion object {
        const val STAGE_REQUEST_API = "request-api"
        const val STAGE_DOWNLOADING = "downloading"
        const val STAGE_INSTALLING = "installing"
        const val STAGE_ERROR = "error"
        const val STAGE_CANCEL = "cancel"

        const val ERROR_UNKNOW = "unknow"
        const val ERROR_ROM_BROKEN = "rom-broken"
        const val ERROR_API = "api"
        const val ERROR_NETWORK = "network"
        const val ERROR_INSTALL = "install"
    }
}
