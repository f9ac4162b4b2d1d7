package app.bridge.task

/**
 * Runnable that forwards a cancel for requestId to the flow handler.
 */
class CancelTask(private val requestId: String, private val events: ActivityFlowEvents) : Runnable {
    override fun run() {
        events.events.cancel(requestId)
    }
}
