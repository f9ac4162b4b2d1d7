/*
 * UI calls of the page; none takes a separate request id, and the alert carries its own inside
 * AlertParams.
 */
package app.bridge.events

import app.bridge.params.ActionSheetParams
import app.bridge.params.AlertParams
import app.bridge.params.NavigationBarParams
import app.bridge.params.TabBarParams

/**
 * Screen look and UI calls of the page.
 */
interface ActivityEventsGate {
    fun setTabBar(tabBar: TabBarParams)
    fun setNavigationBar(navigationBar: NavigationBarParams)
    /**
     * Receives SetActionButtonTask's isLight flag as is.
     */
    fun setActionButtonsVisible(visible: Boolean)
    fun setLoadingVisible(visible: Boolean)
    fun openQrScanner()
    fun showActionSheet(actionSheet: ActionSheetParams)
    fun showAlert(alert: AlertParams)
    fun showImages(images: List<String>)
    fun setRootColor(color: String)
}
