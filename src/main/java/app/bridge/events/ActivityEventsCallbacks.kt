package app.bridge.events

import app.bridge.MiniAppEvent

/**
 * Mini app calls of the page: settings, account, closing and tracking.
 */
interface ActivityEventsCallbacks {
    fun sendSettings(requestId: String)
    fun sendInitData(requestId: String)
    fun sendLogout(requestId: String)
    fun showAccessSheet(requestId: String, message: String)
    fun close()
    fun openMiniApp(event: MiniAppEvent)
    /**
     * data is the page's raw payload string, because TrackTask forwards it without parsing.
     */
    fun trackEvent(requestId: String, data: String)
}
