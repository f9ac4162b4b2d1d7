package app.bridge.task

import app.bridge.MiniAppEvent

/**
 * Runnable that opens the mini app the event names.
 */
class OpenMiniAppTask(private val event: MiniAppEvent, private val events: ActivityCallbackEvents) : Runnable {
    /**
     * The event is handed over as is; its id is not checked here.
     */
    override fun run() {
        events.events.openMiniApp(event)
    }
}
