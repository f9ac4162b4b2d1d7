package app.bridge.task

/**
 * Runnable that forwards a reset for requestId to the display handler.
 */
class ResetTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.reset(requestId)
    }
}
