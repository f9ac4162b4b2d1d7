package app.bridge.task

/**
 * Runnable that reports success for requestId to the display handler.
 */
class SuccessTask(private val requestId: String, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.success(requestId)
    }
}
