/*
 * Receives package, upgrade and white-list changes; type is a PkgClient TYPE_* value, and full
 * carries the complete list on full-list changes.
 */
package com.dorsazo.pkg

import com.dorsazo.data.AppInfo
import com.dorsazo.data.UpgradeInfo
import com.dorsazo.data.WhiteList

interface PkgListener {
    fun onPkgChanged(@PkgClient.Type type: Int,
                     appInfo: AppInfo,
                     full: List<AppInfo>)
    fun onUpdateChanged(@PkgClient.Type type: Int,
                        upgradeInfo: UpgradeInfo,
                        full: List<UpgradeInfo>)
    fun onWhiteListChanged(list: WhiteList)
}
