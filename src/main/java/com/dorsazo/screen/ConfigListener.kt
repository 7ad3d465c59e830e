package com.dorsazo.screen

import com.dorsazo.data.ConfigInfo

/**
 * Receives config changes and the config's extra info from ScreenClient.
 */
interface ConfigListener {
    fun onConfigChanged(config: ConfigInfo)
    fun onConfigExtraInfo(key: String, info: String)
}
