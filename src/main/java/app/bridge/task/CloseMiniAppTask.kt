package app.bridge.task

/**
 * Runnable that closes the mini app.
 */
class CloseMiniAppTask(private val events: ActivityCallbackEvents) : Runnable {
    /**
     * No request id is carried, so nothing here answers the page.
     */
    override fun run() {
        events.events.close()
    }
}
