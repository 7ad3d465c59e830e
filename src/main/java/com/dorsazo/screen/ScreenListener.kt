/*
 * Receives screen info with its API string, and fetch state changes.
 */
package com.dorsazo.screen

import com.dorsazo.data.ScreenFetchState
import com.dorsazo.data.ScreenInfo

interface ScreenListener {
    fun onScreenInfoChanged(info: ScreenInfo, apiStr: String)
    fun onScreenFetchStateChanged(state: ScreenFetchState)
}
