package app.bridge.task

/**
 * Runnable that forwards a status code for requestId, passed through unchanged.
 */
class StatusTask(private val requestId: String, private val status: Int, private val events: ActivityDisplayEvents) : Runnable {
    override fun run() {
        events.events.setStatus(requestId, status)
    }
}
