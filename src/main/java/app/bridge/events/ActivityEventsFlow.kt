/*
 * Device calls: vibration, clipboard write and read, and system info; all but vibrate carry the
 * page's request id.
 */
package app.bridge.events

import app.bridge.params.HapticFeedbackParams

/**
 * Device calls of the page.
 */
interface ActivityEventsFlow {
    fun vibrate(hapticFeedback: HapticFeedbackParams)
    fun setClipboard(requestId: String, data: String)
    fun getClipboard(requestId: String)
    fun getSystemInfo(requestId: String)
}
