package app.bridge.task

/**
 * Runnable that asks the flow handler for the clipboard text.
 */
class GetClipboardTask(private val requestId: String, private val events: ActivityFlowEvents) : Runnable {
    /**
     * requestId is passed as given; an empty one is not rejected.
     */
    override fun run() {
        events.events.getClipboard(requestId)
    }
}
