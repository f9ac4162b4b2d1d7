package app.bridge.task

/**
 * Runnable that puts data on the clipboard for requestId.
 */
class SetClipboardTask(private val requestId: String, private val data: String, private val events: ActivityFlowEvents) : Runnable {
    /**
     * data goes through unchanged; an empty string is passed like any other.
     */
    override fun run() {
        events.events.setClipboard(requestId, data)
    }
}
