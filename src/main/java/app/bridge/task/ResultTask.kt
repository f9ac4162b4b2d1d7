package app.bridge.task

/**
 * Runnable that reports a result with no data for requestId.
 */
class ResultTask(private val requestId: String, private val events: ActivityFlowEvents) : Runnable {
    override fun run() {
        events.events.result(requestId)
    }
}
