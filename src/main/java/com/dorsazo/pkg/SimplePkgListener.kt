/*
 * Gives every PkgListener callback an empty body, so an open subclass overrides only the events it
 * needs.
 */
package com.dorsazo.pkg

import com.dorsazo.data.AppInfo
import com.dorsazo.data.UpgradeInfo
import com.dorsazo.data.WhiteList

open class SimplePkgListener : PkgListener {
    override fun onPkgChanged(@PkgClient.Type type: Int, appInfo: AppInfo, full: List<AppInfo>) {
    }
    override fun onUpdateChanged(@PkgClient.Type type: Int, upgradeInfo: UpgradeInfo, full: List<UpgradeInfo>) {
    }
    override fun onWhiteListChanged(list: WhiteList) {
    }
}
